/*
 * Runtime field annotation marking a one-to-many relation; manyColumn has no default, so every use
 * must give it.
 */
package com.utils.dbhelper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:一对多关系<br>
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany {
    String manyColumn();
}
