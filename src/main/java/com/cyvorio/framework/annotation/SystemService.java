/*
 * Marks a field with a String name, kept at run time so reflection can read it.
 */
package com.cyvorio.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface SystemService {
    String value() default "";
}
