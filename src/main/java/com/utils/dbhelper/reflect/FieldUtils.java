/*
 * Reads and writes entity fields by reflection, and maps a field to its column name, default value
 * and uniqueness flag from its annotations. Access failures become the unchecked DbException with
 * the original message, so callers need no checked handling. TableInfo keys its column maps with
 * getColumnByField.
 */
package com.utils.dbhelper.reflect;

import android.text.TextUtils;

import com.utils.dbhelper.annotation.Id;
import com.utils.dbhelper.annotation.ManyToOne;
import com.utils.dbhelper.annotation.Property;
import com.utils.dbhelper.annotation.Unique;
import com.utils.dbhelper.exception.DbException;

import java.lang.reflect.Field;

/**
 * 描述：字段反射工具
 */

public class FieldUtils {

    public static Object getFieldValue(Object entity, Field field) {
        try {
            // setAccessible lets private and package-private entity fields be read, such as the
            // package-private fields of the test entities.
            field.setAccessible(true);
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException("getFieldValue Exception:" + e.getMessage());
        }
    }

    /**
     * A row id arrives as a long; an int or Integer field takes it as an int.
     */
    public static void setFieldValue(Object entity, Field field, Object value) {
        Class<?> type = field.getType();
        // Only a Long is narrowed, and a Long going into a long field passes through unchanged;
        // intValue keeps the low 32 bits, so an id above Integer.MAX_VALUE wraps to a negative
        // int.
        if (value instanceof Long && (type == int.class || type == Integer.class)) {
            value = ((Long) value).intValue();
        }
        try {
            field.setAccessible(true);
            // Field.set with null on a primitive field throws IllegalArgumentException, which this
            // catch does not cover.
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException("setFieldValue Exception:" + e.getMessage());
        }
    }

    /**
     * The column named in @Id, @Property or @ManyToOne, else the field's name.
     */
    public static String getColumnByField(Field field) {
        String column = null;
        // The order of checks sets precedence: a field carrying both @Id and @Property takes its
        // column from @Id.
        if (field.isAnnotationPresent(Id.class)) {
            column = field.getAnnotation(Id.class).column();
        } else if (field.isAnnotationPresent(Property.class)) {
            column = field.getAnnotation(Property.class).column();
        } else if (field.isAnnotationPresent(ManyToOne.class)) {
            column = field.getAnnotation(ManyToOne.class).column();
        }
        return TextUtils.isEmpty(column) ? field.getName() : column;
    }

    public static String getPropertyDefaultValue(Field field) {
        Property property = field.getAnnotation(Property.class);
        // Null when @Property is absent; otherwise whatever the annotation holds, which for
        // User.role is guest.
        return property == null ? null : property.defaultValue();
    }

    public static boolean isUnique(Field field) {
        return field.isAnnotationPresent(Unique.class);
    }
}
