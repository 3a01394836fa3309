/*
 * Marks a field with an int id, default 0, kept at run time for reflection to read.
 */
package com.cyvorio.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface AttachViewId {

	public int value() default 0;
	
}
