/*
 * Wraps a List field of a one-to-many relation and finds the class of its elements from the
 * field's generic declaration.
 */
package com.utils.dbhelper.table;

import com.utils.dbhelper.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 一对多的属性
 *
 */
public class OneToMany extends Property {
    public OneToMany(Field field) {
        super(field);
    }

    public Class<?> getOneClass() {
        // 只有List类型才能在内存中描述成关联关系
        if (!List.class.isAssignableFrom(getField().getType())) {
            throw new DbException("getOneToManyList Exception:" + getField().getName() + "'s type is not list");
        }
        Type type = getField().getGenericType();
        // For a field declared List<Order> the first type argument is Order; a raw List is not
        // parameterized and falls through to the exception below.
        if (type instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType) getField().getGenericType();
            // 得到泛型里的class类型对象
            return (Class<?>) pType.getActualTypeArguments()[0];
        }
        throw new DbException("getOneToManyList Exception:" + getField().getName() + "'s type is null");
    }
}
