/*
 * Runtime field annotation marking the identifier field, with an optional column name that
 * defaults to an empty string.
 */
package com.utils.dbhelper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:唯一标识<br>
 */

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    String column() default "";
}
