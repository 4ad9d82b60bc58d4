/*
 * Holds a table's name and the column names read from its database structure, plus an altered flag
 * that callers set and read.
 */
package com.utils.dbhelper.table;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录从数据库表结构查询出来的一些信息
 */
public class AlterInfo {

    private String tableName;
    private String[] columns;
    /**
     * Starts false until setAltered is called.
     */
    private boolean altered;

    public AlterInfo(String tableName, String[] collums) {
        this.tableName = tableName;
        this.columns = collums;
    }

    // 辅助判断属性的列名是否存在用
    public Set<String> getColumns(){
        // Builds a new set on each call, so duplicate column names collapse and changes to the
        // returned set leave the stored array untouched; a null array throws NullPointerException
        // here.
        return new HashSet<>(Arrays.asList(columns));

    }

    public void setColumns(String[] collums) {
        this.columns = collums;
    }

    public boolean isAltered() {
        return altered;
    }

    public void setAltered(boolean altered) {
        this.altered = altered;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
