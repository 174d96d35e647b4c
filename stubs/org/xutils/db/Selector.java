/*
 * Small working replacement for xUtils3's Selector (not served here): reads a table's rows.
 */
package org.xutils.db;

import org.xutils.ex.DbException;

import java.util.List;

public final class Selector<T> {
    private final DbManagerImpl db;
    private final Class<T> type;

    Selector(DbManagerImpl db, Class<T> type) {
        this.db = db;
        this.type = type;
    }

    /** Every row, or null while the table does not exist yet. */
    public List<T> findAll() throws DbException {
        return db.findAll(type);
    }
}
