package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A view found by resource name, with the names of the handler's public methods to call on a
 * click (View) or an item click (AdapterView, View, int, long).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/**
	 * An empty name matches no resource, so the field is skipped.
	 */
	String name() default "";

	String defType() default "id";

	/**
	 * An empty method name means no listener is set.
	 */
	String onClick() default "";

	String itemClick() default "";
}
