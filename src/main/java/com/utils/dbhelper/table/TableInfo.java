/*
 * Builds, once per entity class, the table name, the id field, and column-keyed maps of plain and
 * many-to-one fields. get caches each instance for the whole process, so tableChecked and the
 * alter state outlive any single database. For a schema upgrade, setCurrentTableCulomnsForAlter
 * records the stored columns, getIntersectColumNamesForAlter yields the columns both tables share,
 * and setTableAltered marks the work done. The last two need the first call before them.
 */
package com.utils.dbhelper.table;

import android.text.TextUtils;

import com.utils.dbhelper.annotation.OneToMany;
import com.utils.dbhelper.annotation.Table;
import com.utils.dbhelper.annotation.Transient;
import com.utils.dbhelper.reflect.FieldUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 一个实体类对应的表信息
 *
 */
public class TableInfo {

    // One instance per class for the whole process; Crud locks on it and keeps its checks here.
    private static final Map<Class<?>, TableInfo> tableInfoMap = new HashMap<>();

    private String tableName;
    private Id id;
    /**
     * Set by callers once the table has been found or created; nothing in this class ever resets
     * it.
     */
    private boolean tableChecked;
    /**
     * Null until setCurrentTableCulomnsForAlter runs, and getIntersectColumNamesForAlter and
     * setTableAltered dereference it.
     */
    private AlterInfo alterInfo;

    // 以列名为键
    public final Map<String, Property> propertyMap = new LinkedHashMap<>();
    /**
     * Keyed by the column name from getColumnByField, so two fields naming the same column leave
     * only the later one.
     */
    public final Map<String, ManyToOne> manyToOneMap = new LinkedHashMap<>();

    private TableInfo(Class<?> clazz) {
        // The class must carry @Table; without it getAnnotation returns null and construction
        // fails.
        tableName = clazz.getAnnotation(Table.class).name();
        for (Field field : clazz.getDeclaredFields()) {
            // Static, @Transient and @OneToMany fields get no column; in User that leaves out note
            // and history.
            if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Transient.class)
                    || field.isAnnotationPresent(OneToMany.class)) {
                continue;
            }
            if (field.isAnnotationPresent(com.utils.dbhelper.annotation.Id.class)) {
                // With several @Id fields the last one seen wins; with none, id stays null, and
                // getColumNames dereferences it.
                id = new Id(field);
            } else if (field.isAnnotationPresent(com.utils.dbhelper.annotation.ManyToOne.class)) {
                manyToOneMap.put(FieldUtils.getColumnByField(field), new ManyToOne(field));
            } else {
                // Every other field becomes a plain column, annotated or not; Dept.name becomes
                // column name.
                propertyMap.put(FieldUtils.getColumnByField(field), new Property(field));
            }
        }
    }

    /**
     * synchronized guards the shared HashMap, so two threads never build two instances for one
     * class.
     */
    public static synchronized TableInfo get(Class<?> clazz) {
        TableInfo table = tableInfoMap.get(clazz);
        if (table == null) {
            table = new TableInfo(clazz);
            tableInfoMap.put(clazz, table);
        }
        return table;
    }

    public String getTableName() {
        return tableName;
    }

    public Id getId() {
        return id;
    }

    /**
     * A new set on every call, the id column included, so callers may change it.
     */
    public Set<String> getColumNames() {
        Set<String> columns = new LinkedHashSet<>();
        // The id comes first, then plain columns, then foreign keys; for User that is _id, then
        // name and user_role, then dept_id.
        columns.add(id.getColumn());
        columns.addAll(propertyMap.keySet());
        columns.addAll(manyToOneMap.keySet());
        return columns;
    }

    public boolean isTableChecked() {
        return tableChecked;
    }

    public void setTableChecked(boolean tableChecked) {
        this.tableChecked = tableChecked;
    }

    /**
     * Keeps the stored table's columns under the name that the old table is renamed to.
     */
    public void setCurrentTableCulomnsForAlter(String[] columns) {
        alterInfo = new AlterInfo(tableName + "_temp", columns);
    }

    public AlterInfo getAlterInfo() {
        return alterInfo;
    }

    // 新旧表都有的列，以逗号分隔
    public String getIntersectColumNamesForAlter() {
        Set<String> columns = getColumNames();
        // retainAll keeps only entity columns that the stored table also has; with stored id,
        // name, age and entity id, name, email, it leaves id,name, so age is dropped and email
        // starts empty.
        columns.retainAll(alterInfo.getColumns());
        return TextUtils.join(",", columns);
    }

    public void setTableAltered() {
        alterInfo.setAltered(true);
    }

    public boolean isTableAltered() {
        // Stays false while no alter has been recorded, because alterInfo is null until then.
        return alterInfo != null && alterInfo.isAltered();
    }
}
