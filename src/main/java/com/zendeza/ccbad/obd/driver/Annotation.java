/*
 * Marker annotation kept at runtime so reflection can read a field's description and unit; both
 * are empty strings when omitted.
 */
package com.zendeza.ccbad.obd.driver;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类 名： Annotation 功能说明：驱动可获取数据类型注解
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
//定义注解目标属性值，代表注解模块可用于字段、局部变量
@Target(value = { ElementType.FIELD, ElementType.LOCAL_VARIABLE }) 
public @interface Annotation {
	public String unit() default "";
	public String desc() default "";
}
