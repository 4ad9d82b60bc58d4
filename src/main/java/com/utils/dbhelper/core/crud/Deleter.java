/*
 * Deletes rows for single entities, lists, an id, a where clause or a whole table, each through
 * Crud's transactional actions. A list runs its element deletes inside one outer transaction, so
 * any failure undoes them all.
 */
package com.utils.dbhelper.core.crud;

import android.database.sqlite.SQLiteDatabase;

import com.utils.dbhelper.DBHelper;
import com.utils.dbhelper.exception.DbException;
import com.utils.dbhelper.table.TableInfo;

import java.util.List;

/**
 * 描述：删除
 */

public class Deleter extends Crud {

    public Deleter(SQLiteDatabase db, DBHelper.DaoConfig config) {
        super(db, config);
    }

    /**
     * A List goes to the list overload. Otherwise the row is matched on the id column, with the id
     * bound as text; a null id throws DbException, which performAction turns into false, and only
     * exactly one deleted row counts as success.
     */
    public synchronized boolean delete(final Object entity) {
        if (List.class.isAssignableFrom(entity.getClass())) {
            return delete((List<Object>) entity);
        }
        return performAction(new Crud.Action<Boolean>() {

            @Override
            public Boolean perform() {
                TableInfo table = TableInfo.get(entity.getClass());
                Object idValue = table.getId().getValue(entity);
                if (idValue == null) {
                    throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
                }
                int deletedRow = delete(entity.getClass(), table.getId().getColumn() + " = ?", new String[]{String
                        .valueOf(idValue)});
                if (deletedRow == 1) {
                    return true;
                } else {
                    return false;
                }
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

    /**
     * Each element's delete nests its transaction in this one. The first false, including a row
     * that was not found, returns before setTransactionSuccessful, so earlier deletes roll back.
     * An empty list returns true.
     */
    public synchronized boolean delete(List<Object> entities) {
        try {
            beginTransaction();
            for (Object object : entities) {
                if (delete(object)) {
                    continue;
                }
                forgetTableChecks(entities);
                return false;
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            forgetTableChecks(entities);
            return false;
        } finally {
            endTransaction();
        }
        return true;
    }

    /**
     * Passing the Class as the entity creates the table first if it is missing. A null id is bound
     * as the text null, and the deleted count is discarded.
     */
    public synchronized void deleteById(final Class<?> clazz, final Object idValue) {
        performAction(new Crud.SimpleAction() {

            @Override
            public void perform() {
                TableInfo table = TableInfo.get(clazz);
                delete(clazz, table.getId().getColumn() + " = ?", new String[]{String.valueOf(idValue)});
            }

            @Override
            public Object getEntity() {
                return clazz;
            }
        });
    }

    public synchronized void deleteByWhere(final Class<?> clazz, final String whereClause, final String[] whereArgs) {
        performAction(new Crud.SimpleAction() {

            @Override
            public void perform() {
                debug(delete(clazz, whereClause, whereArgs) + "");
            }

            @Override
            public Object getEntity() {
                return clazz;
            }
        });
    }

    /**
     * A null where clause removes every row.
     */
    public synchronized void deleteAll(Class<?> clazz) {
        deleteByWhere(clazz, null, null);
    }
}
