/*
 * Maps an object's public fields to and from JSON by reflection. The constructor collects each
 * public field of the runtime class, inherited ones included, skipping final and transient ones,
 * into fieldMap keyed by name. deSerialize writes the current values into a JSON string, and
 * serialize assigns values from a JSON object or string to the fields whose names it contains.
 * Failures are logged, not thrown.
 */
package com.zendeza.ccbad;

import com.zendeza.ccbad.api.Log;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 此类才有反射机制，序列化对象的public 字段，可序列化如 Serializable
 * 子类如果不想被序列化时，请设置public 的字段的modifiers 为 final 或 transient
 * 
 */
public class BaseSerializer implements Closeable, Cloneable {
	/**
	 * Filled once per instance by the constructor; after close empties it, neither direction
	 * touches any field.
	 */
	private final transient HashMap<String, Field> fieldMap = new HashMap<String, Field>();

	public BaseSerializer() {
		initPublicFieldColl();
	}

	private void initPublicFieldColl() {
		try {
			Field[] fields = getClass().getFields();
			for (int i = 0; i < fields.length; i++) {
				String fieldName = fields[i].getName();
				int modifiers = fields[i].getModifiers();
				if (Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)) {
					continue;
				}
				// getFields can list a superclass field with the same name as a subclass field;
				// only the first one returned is kept.
				if (!fieldMap.containsKey(fieldName)) {
					fieldMap.put(fieldName, fields[i]);
				}
			}
		} catch (Exception e) {
			Log.e("error", "BaseSerializer.initPublicFieldColl", e);
		}
	}

	public String deSerialize() {
		JSONObject jObject = new JSONObject();
		try {
			for (String key : fieldMap.keySet()) {
				// One failing field ends the loop, so the JSON holds only fields written before
				// it.
				jObject.put(key, fieldMap.get(key).get(this));
			}
		} catch (Exception e) {
			Log.e("error", "BaseSerializer.deSerialize", e);
		}
		return jObject.toString();
	}

	public void serialize(String jsonString) {
		try {
			// Null or empty text leaves every field unchanged.
			if (jsonString != null && !jsonString.equals("")) {
				JSONObject jObject = new JSONObject(jsonString);
				serialize(jObject);
			}
		} catch (Exception e) {
			Log.e("error", "BaseSerializer.serialize", e);
		}
	}

	public void serialize(JSONObject jObject) {
		if (jObject != null) {
			try {
				for (String key : fieldMap.keySet()) {
					if(jObject.has(key)){
						// opt returns the raw JSON value, so a field whose type cannot take it,
						// such as an int field given a string, throws and stops the remaining
						// assignments.
						fieldMap.get(key).set(this, jObject.opt(key));
					}
				}
			} catch (Exception e) {
				Log.e("error", "BaseSerializer.serialize", e);
			}
		}
	}

	/**
	 * 克隆一个实例
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			// super.clone copies fields shallowly, so the clone shares this instance's fieldMap.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("error", "BaseSerializer.clone", e);
			// The fallback is a plain BaseSerializer with no subclass fields.
			obj = new BaseSerializer();
		}
		return obj;
	}

	@Override
	public void close() {
		try {
			if (fieldMap != null) {
				fieldMap.clear();
			}
		} catch (Exception e) {
			Log.e("error", "BaseSerializer.close", e);
		}
	}

}
