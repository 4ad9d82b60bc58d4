/*
 * Runtime field annotation marking a many-to-one reference, with an optional column name that
 * defaults to empty.
 */
package com.utils.dbhelper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:多对一关系<br>
 */

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToOne {
    String column() default "";
}
