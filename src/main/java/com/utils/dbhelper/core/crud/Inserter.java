/*
 * Inserts entities as rows. getSaveKeyValueListByEntity turns an entity into column values, and
 * saveOrThrow runs the insert in a Crud transaction and copies a generated integer id back. The
 * list overload wraps the element saves in one outer transaction. save and saveAll print failures
 * and return false instead of throwing.
 */
package com.utils.dbhelper.core.crud;

import android.database.sqlite.SQLiteDatabase;

import com.utils.dbhelper.DBHelper;
import com.utils.dbhelper.table.KeyValue;
import com.utils.dbhelper.table.ManyToOne;
import com.utils.dbhelper.table.Property;
import com.utils.dbhelper.table.TableInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 描述：添加
 */

public class Inserter extends Crud {

    public Inserter(SQLiteDatabase db, DBHelper.DaoConfig config) {
        super(db, config);
    }

    /**
     * A List is saved element by element. The generated row id is written back into an int or
     * Integer id field. String ids are inserted as given.
     */
    public synchronized boolean saveOrThrow(final Object entity) throws Exception {
        if (List.class.isAssignableFrom(entity.getClass())) {
            return saveOrThrow((List<Object>) entity);
        }
        return performActionOrThrow(new Crud.Action<Boolean>() {

            @Override
            public Boolean perform() {
                TableInfo table = TableInfo.get(entity.getClass());
                long id = insert(entity.getClass(), getSaveKeyValueListByEntity(entity));
                if (id == -1)
                    return false;
                Class<?> idType = table.getId().getDataType();
                if (idType == int.class || idType == Integer.class) {
                    // The new row id, e.g. 12, is written into the object, so a later
                    // delete(entity) finds this row.
                    table.getId().setValue(entity, id);
                }
                return true;
            }

            @Override
            public Object getEntity() {
                return entity;
            }

            @Override
            public Boolean getDefaultResult() {
                return false;
            }
        });
    }

    public synchronized boolean save(Object entity) {
        try {
            return saveOrThrow(entity);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Elements nest their transactions in this one. A false from any element returns before
     * setTransactionSuccessful, so endTransaction rolls back every earlier insert, though ids
     * already copied into those objects stay set. An empty list returns true.
     */
    public synchronized boolean saveOrThrow(List<Object> entitys) throws Exception {
        try {
            beginTransaction();
            for (Object object : entitys) {
                if (saveOrThrow(object)) {
                    continue;
                }
                return false;
            }
            setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            forgetTableChecks(entitys);
            throw e;
        } finally {
            endTransaction();
        }
    }

    public synchronized boolean saveAll(List<Object> entitys) {
        try {
            return saveOrThrow(entitys);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Collects the columns for one insert. Example: int id 0, name "a" and age null with no
     * default give only name=a, since the integer id is left to AUTOINCREMENT and null values
     * without a default are skipped.
     */
    private List<KeyValue> getSaveKeyValueListByEntity(Object entity) {
        List<KeyValue> keyValueList = new ArrayList<KeyValue>();
        TableInfo table = TableInfo.get(entity.getClass());
        Object idvalue = table.getId().getValue(entity);
        // 主键：只写入字符串主键，整型主键由数据库自增
        if (idvalue instanceof String) {
            KeyValue kv = new KeyValue(table.getId().getColumn(), idvalue);
            keyValueList.add(kv);
        }
        // Property
        Collection<Property> propertys = table.propertyMap.values();

        for (Property property : propertys) {
            KeyValue kv = property2KeyValue(property, entity);
            if (kv != null) {
                keyValueList.add(kv);
            }
        }
        // ManyToOne
        Collection<ManyToOne> manyToOnes = table.manyToOneMap.values();
        // A ManyToOne stores the related object's id and is skipped when that object or its id is
        // null.
        for (ManyToOne many : manyToOnes) {
            KeyValue kv = manyToOne2KeyValue(many, entity);
            if (kv != null) {
                keyValueList.add(kv);
            }
        }
        return keyValueList;
    }

}
