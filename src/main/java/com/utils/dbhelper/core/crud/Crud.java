/*
 * Base class for the DAO operations. Each operation is wrapped in an Action or SimpleAction and
 * runs inside a SQLite transaction, after the entity's table has been created or rebuilt if
 * needed. checkTable uses TableInfo flags to skip repeat checks: a missing table is created from
 * getCreatTableSQL, and a column set that differs from the model triggers a rename, recreate, copy
 * and drop. Failures clear those flags so the next call checks again. The insert, update, select
 * and delete helpers turn KeyValue lists into ContentValues and log each statement when debug is
 * on.
 */
package com.utils.dbhelper.core.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.utils.dbhelper.DBHelper;
import com.utils.dbhelper.table.Id;
import com.utils.dbhelper.table.KeyValue;
import com.utils.dbhelper.table.ManyToOne;
import com.utils.dbhelper.table.Property;
import com.utils.dbhelper.table.TableInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 描述：Crud基类
 */

public class Crud {

    /**
     * Unit of work with no result; getEntity gives the object or Class whose table must exist
     * before perform runs, and a null entity skips the work.
     */
    protected interface SimpleAction {
        void perform();

        Object getEntity();
    }

    /**
     * Unit of work returning T; getDefaultResult is what performAction returns when perform fails.
     */
    protected interface Action<T> {
        T perform();

        Object getEntity();

        T getDefaultResult();
    }

    /**
     * Holds the debug switch; the debug methods tolerate null here, but select reads it directly.
     */
    private DBHelper.DaoConfig config;

    protected SQLiteDatabase db;

    public Crud(SQLiteDatabase db, DBHelper.DaoConfig config) {
        this.db = db;
        this.config = config;
    }

    /**
     * Prints any failure and returns the action's default result, so callers get a plain false or
     * similar instead of an exception.
     */
    protected synchronized <T> T performAction(Action<T> action) {
        try {
            return performActionOrThrow(action);
        } catch (Exception e) {
            e.printStackTrace();
            return action.getDefaultResult();
        }
    }

    /**
     * Returns null without opening a transaction when there is no entity. Otherwise the table
     * check and perform share one transaction, so a failing perform also rolls back a table
     * creation or rebuild, and forgetTableChecks clears the cached flags that the rollback made
     * stale. Inside an outer transaction this one nests, and ending it without success makes the
     * outer one roll back as well.
     */
    protected synchronized <T> T performActionOrThrow(Action<T> action) throws Exception {
        if (action.getEntity() == null)
            return null;
        T result = action.getDefaultResult();
        try {
            beginTransaction();
            checkTable(action.getEntity());
            result = action.perform();
            setTransactionSuccessful();
        } catch (Exception e) {
            forgetTableChecks(action.getEntity());
            throw e;
        } finally {
            endTransaction();
        }
        return result;
    }

    protected void endTransaction() {
        db.endTransaction();
    }

    protected void setTransactionSuccessful() throws Exception {
        db.setTransactionSuccessful();
    }

    protected void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Failures are printed and dropped, so the caller cannot tell success from failure.
     */
    protected synchronized void performAction(SimpleAction action) {
        try {
            performActionOrThrow(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected synchronized void performActionOrThrow(SimpleAction action) throws Exception {
        if (action.getEntity() == null)
            return;
        try {
            beginTransaction();
            checkTable(action.getEntity());
            action.perform();
            setTransactionSuccessful();
        } catch (Exception e) {
            forgetTableChecks(action.getEntity());
            throw e;
        } finally {
            endTransaction();
        }
    }

    /**
     * Accepts an instance or a Class, as deleteById passes the class itself. The check runs under
     * the TableInfo's monitor; a table found missing is created and not also altered.
     */
    private void checkTable(Object entity) {
        Class<?> clazz = entity.getClass();
        if (entity instanceof Class) {
            clazz = (Class<?>) entity;
        }
        TableInfo table = TableInfo.get(clazz);
        synchronized (table) {
            if (!tableIsExist(table)) {
                String sql = getCreatTableSQL(clazz);
                debug(sql);
                db.execSQL(sql);
            } else if (shouldAltertable(table)) {
                alterColumnForTable(table, clazz);
            }
        }
    }

    /**
     * The rollback also undoes a creation or upgrade made in the transaction, so the table is
     * checked again on its next use. For a List, that is each element's table.
     */
    protected void forgetTableChecks(Object entity) {
        if (entity instanceof List) {
            for (Object object : (List<?>) entity) {
                if (object != null)
                    forgetTableChecks(object);
            }
            return;
        }
        TableInfo table = TableInfo.get(entity instanceof Class ? (Class<?>) entity : entity.getClass());
        table.setTableChecked(false);
        if (table.getAlterInfo() != null) {
            table.getAlterInfo().setAltered(false);
        }
    }

    /**
     * The rename must come first: the CREATE uses IF NOT EXISTS and would do nothing while the old
     * name is still taken. The same column list is used for INSERT and SELECT, so it must name
     * columns present in both tables; an empty list skips the copy. Dropping the renamed table and
     * setting the altered flag keep the rebuild from repeating.
     */
    private void alterColumnForTable(TableInfo table, Class<?> clazz) {
        execSQL(String.format("ALTER TABLE %1$s RENAME TO %2$s ;", table.getTableName(), table.getAlterInfo()
                .getTableName()));
        execSQL(getCreatTableSQL(clazz));
        String columns = table.getIntersectColumNamesForAlter();
        if (!TextUtils.isEmpty(columns)) {
            execSQL(String.format("INSERT INTO %1$s (%2$s) SELECT %3$s FROM %4$s;", table.getTableName(), columns,
                    columns, table.getAlterInfo().getTableName()));
        }
        execSQL(String.format("DROP TABLE %1$s", table.getAlterInfo().getTableName()));
        table.setTableAltered();
    }

    /**
     * A cached checked flag answers without a query. Otherwise only a sqlite_master count above
     * zero sets the flag; any error reports false, and checkTable then falls back to CREATE TABLE
     * IF NOT EXISTS.
     */
    private boolean tableIsExist(TableInfo table) {
        if (table.isTableChecked())
            return true;
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='" + table.getTableName() + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return false;
            }
            if (!cursor.moveToNext())
                return false;
            int count = cursor.getInt(0);
            if (count <= 0) {
                return false;
            }
            table.setTableChecked(true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
    }

    /**
     * Returns false once the table has been rebuilt, or on any error. The query reads at most one
     * row, only to learn the column names, which the cursor reports even for an empty table;
     * differing names are stored in TableInfo for alterColumnForTable.
     */
    private synchronized boolean shouldAltertable(TableInfo table) {
        if (table.isTableAltered())
            return false;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %1$s limit 0,1", table.getTableName());
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return false;
            }
            if (isTableColumChanged(table, cursor)) {
                table.setCurrentTableCulomnsForAlter(cursor.getColumnNames());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        return false;
    }

    /**
     * Compares names as sets, so order is ignored but case is not. The log lists the surplus side:
     * database (id, name, age) against model (id, name) logs remove [age]; with equal sizes,
     * database (id, age) against model (id, email) logs add [email].
     */
    private boolean isTableColumChanged(TableInfo table, Cursor cursor) {
        Set<String> dbColumNames = new HashSet<String>(Arrays.asList(cursor.getColumnNames()));
        Set<String> tbColumNames = table.getColumNames();
        boolean changed = !dbColumNames.equals(tbColumNames);
        if (!changed) {
            return false;
        }
        String msg = "";
        if (dbColumNames.size() > tbColumNames.size()) {
            dbColumNames.removeAll(tbColumNames);
            msg = "remove cloums: " + dbColumNames;
        } else {
            tbColumNames.removeAll(dbColumNames);
            msg = "add cloums: " + tbColumNames;
        }
        Log.e("DBHelper", "table: \"" + table.getTableName() + "\" columns changed" + "\n" + msg);
        return true;
    }

    protected void debug(String msg) {
        if (config != null && config.isDebug()) {
            Log.d("dbHelper Debug ", ">>>>>>  " + msg);
        }
    }

    /**
     * Always builds the message, but logs it only when debug is on; the where arguments follow the
     * clause.
     */
    protected void debug(String curd, String table, List<KeyValue> keyValues, String whereClause, String[] whereArgs) {
        StringBuilder sb = new StringBuilder(curd);
        sb.append(" table: ");
        sb.append(table);
        if (keyValues != null && !keyValues.isEmpty()) {
            sb.append(" value: ");
            sb.append(Arrays.toString(keyValues.toArray()));
        }
        if (!TextUtils.isEmpty(whereClause)) {
            sb.append(" where: ");
            sb.append(whereClause);
            sb.append(Arrays.toString(whereArgs));
        }
        if (config != null && config.isDebug()) {
            Log.d("dbHelper Debug ", ">>>>>>  " + sb.toString());
        }
    }

    protected void logError(String sql) {
        Log.e("dbHelper error", ">>>>>>  " + sql);
    }

    // -----------------------execute SQL begin---------------------------//
    protected synchronized void execSQL(String sql) {
        debug(sql);
        db.execSQL(sql);
    }

    protected synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        debug(sql + " " + ((selectionArgs != null && selectionArgs.length > 0) ? Arrays.toString(selectionArgs) : ""));
        return db.rawQuery(sql, selectionArgs);
    }

    // -----------------------execute SQL end---------------------------//

    // -----------------------operate table begin---------------------------//
    protected synchronized int update(Class<?> clazz, List<KeyValue> keyValues, String whereClause, String[] whereArgs) {
        if (keyValues == null || keyValues.isEmpty())
            return 0;
        String table = TableInfo.get(clazz).getTableName();
        debug("update set", table, keyValues, whereClause, whereArgs);
        return db.update(table, getContentValues(keyValues), whereClause, whereArgs);
    }

    /**
     * A null or empty list returns 0 without inserting; insertOrThrow returns the new row id and
     * throws SQLException on failure.
     */
    protected synchronized long insert(Class<?> clazz, List<KeyValue> keyValues) throws SQLException {
        if (keyValues == null || keyValues.isEmpty())
            return 0L;
        String table = TableInfo.get(clazz).getTableName();
        debug("insert into", table, keyValues, null, null);
        return db.insertOrThrow(table, null, getContentValues(keyValues));
    }

    /**
     * The built SQL is logged only in debug mode. The cursor is returned open, and the caller must
     * close it.
     */
    protected synchronized Cursor select(Class<?> clazz, boolean distinct, String[] columns, String selection,
                                         String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        String table = TableInfo.get(clazz).getTableName();
        if (config.isDebug()) {
            String msg = SQLiteQueryBuilder
                    .buildQueryString(distinct, table, columns, selection, groupBy, having, orderBy, limit);
            if (selectionArgs != null && selectionArgs.length > 0)
                msg += " " + Arrays.toString(selectionArgs);
            debug(msg);
        }
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * A null where clause deletes every row of the table.
     */
    protected synchronized int delete(Class<?> clazz, String whereClause, String[] whereArgs) {
        String table = TableInfo.get(clazz).getTableName();
        debug("delete from", table, null, whereClause, whereArgs);
        return db.delete(table, whereClause, whereArgs);
    }

    private synchronized ContentValues getContentValues(List<KeyValue> keyValues) {
        ContentValues cv = new ContentValues();
        if (keyValues == null || keyValues.isEmpty()) {
            Log.w(getClass().getName(), "List<KeyValue> is empty or ContentValues is empty!");
            return cv;
        }
        for (KeyValue kv : keyValues) {
            putToContentValues(cv, kv);
        }
        return cv;
    }

    /**
     * Each non-null value is stored as its toString text, e.g. Integer 5 becomes "5"; null becomes
     * SQL NULL, not the text null.
     */
    private void putToContentValues(ContentValues cv, KeyValue kv) {
        Object value = kv.getValue();
        if (value == null) {
            cv.putNull(kv.getKey());
        } else {
            cv.put(kv.getKey(), value.toString());
        }
    }

    // -----------------------operate table end---------------------------//

    // -----------------------helper method begin---------------------------//
    protected KeyValue property2KeyValue(Property property, Object entity) {
        KeyValue kv = null;
        String pcolumn = property.getColumn();
        Object value = property.getValue(entity);
        if (value != null) {
            kv = new KeyValue(pcolumn, value);
        } else if (property.getDefaultValue() != null && property.getDefaultValue().trim().length() != 0) {
            kv = new KeyValue(pcolumn, property.getDefaultValue());
        }
        return kv;
    }

    /**
     * Stores the related object's id under the foreign column, e.g. an owner whose id is 7 gives
     * the pair (column, 7); a missing related object or id gives null.
     */
    protected KeyValue manyToOne2KeyValue(ManyToOne many, Object entity) {
        KeyValue kv = null;
        String manycolumn = many.getColumn();
        Object manyobject = many.getValue(entity);

        if (manyobject != null) {
            Object manyvalue = TableInfo.get(manyobject.getClass()).getId().getValue(manyobject);
            if (manycolumn != null && manyvalue != null) {
                kv = new KeyValue(manycolumn, manyvalue);
            }
        }
        return kv;
    }

    /**
     * Builds key=value for SQL text. Strings and dates are single-quoted with inner quotes
     * doubled, e.g. name and O'Brien give name='O''Brien'; other values go in unquoted, e.g.
     * age=5, and null gives key=null.
     */
    protected String getPropertyStrSql(String key, Object value) {
        StringBuffer sbSQL = new StringBuffer(key).append("=");
        if (value instanceof String || value instanceof Date || value instanceof java.sql.Date) {
            // 转义单引号，避免拼接出的语句被篡改
            sbSQL.append("'").append(String.valueOf(value).replace("'", "''")).append("'");
        } else {
            sbSQL.append(value);
        }
        return sbSQL.toString();
    }

    /**
     * An int or Integer id becomes an auto-increment INTEGER PRIMARY KEY, any other id type TEXT
     * PRIMARY KEY. Property and ManyToOne columns get no declared type, only an optional DEFAULT
     * and UNIQUE.
     */
    public String getCreatTableSQL(Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        StringBuffer strSQL = new StringBuffer();
        strSQL.append("CREATE TABLE IF NOT EXISTS ");
        strSQL.append(table.getTableName());
        strSQL.append(" ( ");
        Id id = table.getId();
        Class<?> primaryClazz = id.getDataType();
        if (primaryClazz == int.class || primaryClazz == Integer.class) {
            strSQL.append("\"").append(id.getColumn()).append("\"    ").append("INTEGER PRIMARY KEY AUTOINCREMENT,");
        } else {
            strSQL.append("\"").append(id.getColumn()).append("\"    ").append("TEXT PRIMARY KEY,");
        }
        Collection<Property> propertys = table.propertyMap.values();
        for (Property property : propertys) {
            strSQL.append(" \"").append(property.getColumn());
            strSQL.append("\" ");
            if (property.getDefaultValue() != null && property.getDefaultValue().length() > 0) {
                strSQL.append("DEFAULT \"").append(property.getDefaultValue());
                strSQL.append("\" ");
            }
            if (property.isUnique())
                strSQL.append(" UNIQUE ");
            strSQL.append(",");
        }

        Collection<ManyToOne> manyToOnes = table.manyToOneMap.values();
        for (ManyToOne manyToOne : manyToOnes) {
            strSQL.append("\"").append(manyToOne.getColumn()).append("\",");
        }
        // Every column piece ends in a comma, so the final one is dropped before the closing
        // parenthesis; with no property or ManyToOne columns, the id's own comma is the one
        // removed.
        strSQL.deleteCharAt(strSQL.length() - 1);
        strSQL.append(" )");
        return strSQL.toString();
    }

// -----------------------helper method end---------------------------//
}
