/*
 * Runtime field annotation for a plain column, with an optional default value and column name,
 * both defaulting to empty strings.
 */
package com.utils.dbhelper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:普通字段列<br>
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    String defaultValue() default "";

    String column() default "";
}
