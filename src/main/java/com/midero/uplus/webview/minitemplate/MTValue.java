/*
 * Marks a field as a runtime-readable template variable. The annotation gives the field's variable
 * name and says whether it is a plain value or an object whose own fields are injected. It also
 * carries a flag that tolerates a key the template lacks.
 */
package com.midero.uplus.webview.minitemplate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface MTValue {
	/**
	 * 模板变量类型
	 * 
	 */
	enum MTValueType {

		VALUE, // 普通模板变量
		OBJ        //注释变量。  比如key=objA, 那么objA的成员变量也会像普通变量一样 注入到MiniTemplator中的key1,key2,key3..中
	}
	String name() default "";
	MTValueType type() default MTValueType.VALUE;
	/**
	 * 如果在模板中没有找到key。则不报错
	 */
	boolean ignoreIfNotExist() default true;
}
