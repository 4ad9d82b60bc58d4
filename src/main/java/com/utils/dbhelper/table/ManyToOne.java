/*
 * Wraps a field holding one related object, whose class is the field's declared type.
 */
package com.utils.dbhelper.table;

import java.lang.reflect.Field;

/**
 * 多对一的对象属性
 *
 */
public class ManyToOne extends Property {

    public ManyToOne(Field field) {
        super(field);
    }

    // 直接复用父类的字段类型
    public Class<?> getManyClass() {
        return getDataType();
    }
}
