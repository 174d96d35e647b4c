/*
 * Small working replacement for xUtils3's DbException (not served here): a database failure.
 */
package org.xutils.ex;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
