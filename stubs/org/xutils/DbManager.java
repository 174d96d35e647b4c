/*
 * Small working replacement for xUtils3's database part (org.xutils:xutils is not served here),
 * over android.database.sqlite: the calls that the app makes, with its configuration.
 */
package org.xutils;

import android.database.sqlite.SQLiteDatabase;

import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Declares only getDatabase, save, selector, both delete forms and the WhereBuilder update;
 * xUtils3's DbManager also extends Closeable and offers calls such as saveOrUpdate, findById and
 * dropTable.
 */
public interface DbManager {
    SQLiteDatabase getDatabase();

    /** Inserts the entity (creating its table first if needed); an auto id is set back on it. */
    void save(Object entity) throws DbException;

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    void delete(Class<?> entityType) throws DbException;

    int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException;

    int update(Class<?> entityType, WhereBuilder whereBuilder, KeyValue... nameValuePairs) throws DbException;

    interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    /**
     * Holds only name, version and the two listeners; xUtils3's DaoConfig also takes a database
     * directory and a transaction switch.
     */
    class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbOpenListener dbOpenListener;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener listener) {
            this.dbOpenListener = listener;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener listener) {
            this.dbUpgradeListener = listener;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DbOpenListener getDbOpenListener() {
            return dbOpenListener;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }
    }
}
