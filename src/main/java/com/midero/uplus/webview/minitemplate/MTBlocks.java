/*
 * Declares a runtime annotation that names template blocks. It can be placed on types,
 * constructors, parameters and other annotations, and its list is empty by default.
 */
package com.midero.uplus.webview.minitemplate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.CONSTRUCTOR,ElementType.PARAMETER,ElementType.ANNOTATION_TYPE,ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface MTBlocks {
	String[] value() default {};
}
