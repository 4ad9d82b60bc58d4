/*
 * Column name and value pair with no setters; toString gives key=value, the form seen in debug
 * logs as text=loud.
 */
package com.utils.dbhelper.table;

/**
 * 列名与值
 *
 */
public class KeyValue {

    private String key;
    private Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
