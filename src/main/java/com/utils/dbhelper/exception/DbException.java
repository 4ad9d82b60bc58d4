/*
 * Unchecked exception carrying only a message, used to wrap reflective field-access failures.
 */
package com.utils.dbhelper.exception;

/**
 * Description:数据库操作异常<br>
 */

public class DbException extends RuntimeException {

    public DbException(String detailMessage) {
        super(detailMessage);
    }
}
