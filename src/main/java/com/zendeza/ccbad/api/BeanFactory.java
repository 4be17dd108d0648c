/*
 * Finds an interface's implementation by reading a class name from a system property, creating it
 * through its no-argument constructor and caching that one instance per interface.
 */
package com.zendeza.ccbad.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接口实现查找：实现类名取自系统属性"sys.ccb.api_impl_class.&lt;接口全名&gt;"（MainActivity设置），
 * 每个接口只创建一个实例并缓存。
 */
public class BeanFactory {

	private static final String IMPL_CLASS_PROPERTY_PREFIX = "sys.ccb.api_impl_class.";

	private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<Class<?>, Object>();

	/**
	 * 属性未设置、类不存在、不是该接口的实现或没有无参构造时抛IllegalStateException。
	 */
	public static <T> T getBean(Class<T> cls) {
		Object bean = BEANS.get(cls);
		if (bean == null) {
			// Double-checked: the lock is taken only on a cache miss, and the second get keeps two
			// threads from creating two instances for the same interface.
			synchronized (BEANS) {
				bean = BEANS.get(cls);
				if (bean == null) {
					String implName = System.getProperty(IMPL_CLASS_PROPERTY_PREFIX + cls.getName());
					if (implName == null) {
						throw new IllegalStateException("未设置" + cls.getName() + "的实现类");
					}
					try {
						bean = cls.cast(Class.forName(implName).newInstance());
					} catch (Exception e) {
						throw new IllegalStateException("创建" + implName + "出错", e);
					}
					BEANS.put(cls, bean);
				}
			}
		}
		return cls.cast(bean);
	}
}
