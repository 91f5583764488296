package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout, by resource name and type, that ViewUtil sets as an activity's content view.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentViewInject {
	String name() default "";

	/**
	 * With an empty name or type no layout is found, so both must be set.
	 */
	String defType() default "";
}
