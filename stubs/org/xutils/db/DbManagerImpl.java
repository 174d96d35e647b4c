/*
 * Small working replacement for xUtils3's database part (not served here), over
 * android.database.sqlite. A class's table (@Table) holds its @Column fields; it is created by
 * the first save. Values always go in as parameters. One instance per database name.
 */
package org.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DbManagerImpl implements DbManager {
    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private final DaoConfig config;
    private final Object app = x.app();
    private SQLiteDatabase database;

    private DbManagerImpl(DaoConfig config) {
        this.config = config;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(x.app(), config.getDbName(), null, config.getDbVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                database = db;
                if (DbManagerImpl.this.config.getDbUpgradeListener() != null) {
                    DbManagerImpl.this.config.getDbUpgradeListener().onUpgrade(DbManagerImpl.this, oldVersion, newVersion);
                }
            }
        };
        database = helper.getWritableDatabase();
        if (config.getDbOpenListener() != null) {
            config.getDbOpenListener().onDbOpened(this);
        }
    }

    public static synchronized DbManager getInstance(DaoConfig config) {
        DbManagerImpl db = INSTANCES.get(config.getDbName());
        // A new application (a new test) or a closed database gets a fresh manager.
        if (db == null || db.app != x.app() || !db.database.isOpen()) {
            db = new DbManagerImpl(config);
            INSTANCES.put(config.getDbName(), db);
        }
        return db;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public synchronized void save(Object entity) throws DbException {
        // A List passed here is taken as one entity with no columns, so the CREATE TABLE fails
        // with a DbException; xUtils3's save stores each element of a List.
        TableInfo table = TableInfo.of(entity.getClass());
        try {
            createTableIfNotExists(table);
            ContentValues values = new ContentValues();
            for (ColumnInfo c : table.columns) {
                if (!c.autoId) {
                    put(values, c.name, c.field.get(entity));
                }
            }
            long rowId = database.insertOrThrow(quote(table.name), null, values);
            if (table.id != null) {
                table.id.field.set(entity, (int) rowId);
            }
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, entityType);
    }

    synchronized <T> List<T> findAll(Class<T> type) throws DbException {
        TableInfo table = TableInfo.of(type);
        if (!tableExists(table)) {
            return null;
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database.query(quote(table.name), null, null, null, null, null, null)) {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (ColumnInfo c : table.columns) {
                    int i = cursor.getColumnIndex(c.name);
                    if (i >= 0 && !cursor.isNull(i)) {
                        c.field.set(entity, read(cursor, i, c.field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }

    @Override
    public synchronized void delete(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        try {
            if (tableExists(table)) {
                database.delete(quote(table.name), null, null);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public synchronized int delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        try {
            return tableExists(table) ? database.delete(quote(table.name), where.getSql(), where.getArgs()) : 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public synchronized int update(Class<?> entityType, WhereBuilder where, KeyValue... pairs) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        try {
            if (!tableExists(table)) {
                return 0;
            }
            ContentValues values = new ContentValues();
            for (KeyValue pair : pairs) {
                if (table.column(pair.key) == null) {
                    throw new DbException("no column " + pair.key + " in " + table.name);
                }
                put(values, pair.key, pair.value);
            }
            return database.update(quote(table.name), values, where.getSql(), where.getArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(TableInfo table) {
        try (Cursor c = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table.name})) {
            return c.moveToFirst();
        }
    }

    private void createTableIfNotExists(TableInfo table) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            ColumnInfo c = table.columns.get(i);
            sql.append(i > 0 ? ", " : "").append(quote(c.name)).append(' ').append(sqlType(c.field.getType()));
            if (c.autoId) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        database.execSQL(sql.append(')').toString());
    }

    /**
     * Only int and String fields can be columns here, and anything else gives a DbException;
     * xUtils3 also maps types such as long, boolean, double and Date.
     */
    private static String sqlType(Class<?> type) throws DbException {
        if (type == int.class) {
            return "INTEGER";
        } else if (type == String.class) {
            return "TEXT";
        }
        throw new DbException("column type not supported: " + type.getName());
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else {
            values.put(name, value.toString());
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == int.class) {
            return cursor.getInt(i);
        }
        return cursor.getString(i);
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "") + "\"";
    }

    private static final class ColumnInfo {
        final String name;
        final Field field;
        final boolean autoId;

        ColumnInfo(String name, Field field, boolean autoId) {
            this.name = name;
            this.field = field;
            this.autoId = autoId;
        }
    }

    private static final class TableInfo {
        private static final Map<Class<?>, TableInfo> CACHE = new HashMap<>();
        final String name;
        final List<ColumnInfo> columns = new ArrayList<>();
        ColumnInfo id;

        private TableInfo(Class<?> type) {
            Table t = type.getAnnotation(Table.class);
            name = t != null ? t.name() : type.getSimpleName();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Column column = f.getAnnotation(Column.class);
                    if (column == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    ColumnInfo info = new ColumnInfo(column.name(), f, column.isId());
                    columns.add(info);
                    if (column.isId()) {
                        id = info;
                    }
                }
            }
        }

        static synchronized TableInfo of(Class<?> type) {
            TableInfo info = CACHE.get(type);
            if (info == null) {
                info = new TableInfo(type);
                CACHE.put(type, info);
            }
            return info;
        }

        ColumnInfo column(String name) {
            for (ColumnInfo c : columns) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
            return null;
        }
    }
}
