/*
 * Keeps three Gson instances, built once at class load, and wraps every parse and write so that
 * malformed input or a reflection failure is logged and returned as null instead of thrown.
 * Callers therefore get null both for a failed parse and for JSON that is itself null, and cannot
 * tell the two apart.
 */
package com.zendeza.ccbad.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;

import java.lang.reflect.Type;

/**
 * Gson的共用入口。解析或生成出错时记日志并返回null。
 * <ul>
 * <li>fromJson/toJson：所有字段；</li>
 * <li>fromJsonExpose：所有字段，但遵守@Expose(deserialize = false)；</li>
 * <li>fromJsonOnlyExpose/toJsonOnlyExpose：只处理带@Expose的字段。</li>
 * </ul>
 */
public class GsonTool {

	private static final Gson GSON = new Gson();

	private static final Gson GSON_EXPOSE = new GsonBuilder()
			.addDeserializationExclusionStrategy(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					Expose expose = f.getAnnotation(Expose.class);
					return expose != null && !expose.deserialize();
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			}).create();

	private static final Gson GSON_ONLY_EXPOSE = new GsonBuilder()
			.excludeFieldsWithoutExposeAnnotation().create();

	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, cls);
		} catch (Exception e) {
			Log.e("error", "GsonTool.fromJson出错：" + json, e);
			return null;
		}
	}

	public static <T> T fromJson(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (Exception e) {
			Log.e("error", "GsonTool.fromJson出错：" + json, e);
			return null;
		}
	}

	/**
	 * Lets callers pass an anonymous TypeToken subclass for generic types such as a list of some
	 * element class, which a Class cannot express. It reuses the Type overload's error handling.
	 */
	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		return fromJson(json, typeToken.getType());
	}

	public static <T> T fromJsonExpose(String json, Class<T> cls) {
		try {
			return GSON_EXPOSE.fromJson(json, cls);
		} catch (Exception e) {
			Log.e("error", "GsonTool.fromJsonExpose出错：" + json, e);
			return null;
		}
	}

	public static <T> T fromJsonOnlyExpose(String json, Class<T> cls) {
		try {
			return GSON_ONLY_EXPOSE.fromJson(json, cls);
		} catch (Exception e) {
			Log.e("error", "GsonTool.fromJsonOnlyExpose出错：" + json, e);
			return null;
		}
	}

	public static String toJson(Object src) {
		try {
			return GSON.toJson(src);
		} catch (Exception e) {
			Log.e("error", "GsonTool.toJson出错", e);
			return null;
		}
	}

	/**
	 * The explicit type decides how src is written, for example a generic collection, or a value
	 * whose declared type is a supertype of its runtime class.
	 */
	public static String toJson(Object src, Type type) {
		try {
			return GSON.toJson(src, type);
		} catch (Exception e) {
			Log.e("error", "GsonTool.toJson出错", e);
			return null;
		}
	}

	public static String toJsonOnlyExpose(Object src) {
		try {
			return GSON_ONLY_EXPOSE.toJson(src);
		} catch (Exception e) {
			Log.e("error", "GsonTool.toJsonOnlyExpose出错", e);
			return null;
		}
	}
}
