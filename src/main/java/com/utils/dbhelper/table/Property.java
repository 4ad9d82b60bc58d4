/*
 * Wraps one reflected field and passes value access and column metadata to FieldUtils, so every
 * relation subclass shares these accessors.
 */
package com.utils.dbhelper.table;

import com.utils.dbhelper.reflect.FieldUtils;

import java.lang.reflect.Field;

/**
 * 记录单个类属性信息的类
 *
 */
public class Property {

    private Field field;

    public Property(Field field) {
        this.field = field;
    }

    public void setValue(Object receiver, Object value) {
        FieldUtils.setFieldValue(receiver, field, value);
    }

    /**
     * The cast is unchecked, so a wrong T shows up as ClassCastException where the caller assigns
     * the result.
     */
    public <T> T getValue(Object obj){
        return (T)FieldUtils.getFieldValue(obj, field);
    }

    public String getColumn() {
        return FieldUtils.getColumnByField(field);
    }

    public String getDefaultValue() {
        return FieldUtils.getPropertyDefaultValue(field);
    }

    public boolean isUnique() {
        return FieldUtils.isUnique(field);
    }

    /**
     * Declared type, not the runtime value's type; a List field gives List, which is why OneToMany
     * reads the generic type.
     */
    public Class<?> getDataType() {
        return field.getType();
    }

    public Field getField() {
        return this.field;
    }
}
