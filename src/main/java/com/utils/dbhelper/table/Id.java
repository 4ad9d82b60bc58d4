/*
 * Marks a primary-key field; it adds nothing to Property, so only its type sets it apart.
 */
package com.utils.dbhelper.table;

import java.lang.reflect.Field;

/**
 * 主键属性
 *
 */
public class Id extends Property{

    public Id(Field field) {
        super(field);
    }
}
