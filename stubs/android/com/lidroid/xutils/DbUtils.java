/*
 * Replacement for xUtils 2's com.lidroid.xutils.DbUtils: stores plain entity
 * objects in SQLite. An entity's table is named after its class's full name
 * with '.' replaced by '_', created on the first save; its columns are the
 * non-static, non-transient fields of simple types (other fields are skipped),
 * the primary key being the field "_id" (numbered by SQLite) if the class has
 * one, else the field "id". One instance per database file.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> OPEN = new HashMap<>();
    private final SQLiteDatabase db;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        File file = context.getDatabasePath(dbName);
        DbUtils utils = OPEN.get(file.getPath());
        if (utils == null || !utils.db.isOpen()) {
            file.getParentFile().mkdirs();
            utils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            OPEN.put(file.getPath(), utils);
        }
        int old = utils.db.getVersion();
        if (old != version) {
            // With no listener, an existing database keeps its tables in this stub, whereas xUtils
            // drops all tables on a version change when no upgrade listener is given.
            if (old != 0 && listener != null) {
                listener.onUpgrade(utils, old, version);
            }
            utils.db.setVersion(version);
        }
        return utils;
    }

    public synchronized boolean tableIsExist(Class<?> entityType) throws DbException {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table(entityType)})) {
            return c.moveToFirst();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void execNonQuery(String sql) throws DbException {
        try {
            db.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        save(entities, false);
    }

    /** Inserts the entities, replacing rows with the same id. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        save(entities, true);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        WhereBuilder where = selector.where;
        return query(selector.entityType, where == null ? null : where.clause, where == null ? null : where.args);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null);
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        if (tableIsExist(entityType)) {
            try {
                db.delete(table(entityType), where == null ? null : where.clause, where == null ? null : where.args);
            } catch (RuntimeException e) {
                throw new DbException(e);
            }
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS \"" + table(entityType) + "\"");
    }

    private static String table(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private synchronized void save(List<?> entities, boolean replace) throws DbException {
        if (entities == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                StringBuilder create = new StringBuilder();
                ContentValues values = new ContentValues();
                List<Field> fields = columns(entity.getClass());
                String key = fields.stream().anyMatch(f -> f.getName().equals("_id")) ? "_id" : "id";
                for (Field f : fields) {
                    create.append(create.length() == 0 ? "" : ", ").append('"').append(f.getName()).append("\" ")
                            .append(sqlType(f.getType())).append(f.getName().equals(key) ? " PRIMARY KEY" : "");
                    // The _id value is never written, so each save gets a new SQLite row number
                    // and saveOrUpdateAll cannot update a row by its _id, whereas xUtils updates
                    // the row whose auto-increment id is already set.
                    if (!f.getName().equals("_id")) {
                        values.putObject(f.getName(), f.get(entity));
                    }
                }
                String table = table(entity.getClass());
                db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (" + create + ")");
                if (replace) {
                    db.replaceOrThrow(table, null, values);
                } else {
                    db.insertOrThrow(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> List<T> query(Class<?> entityType, String where, String[] args) throws DbException {
        List<T> list = new ArrayList<>();
        // A table that does not exist gives an empty list in this stub, whereas xUtils's findAll
        // gives null.
        if (!tableIsExist(entityType)) {
            return list;
        }
        List<Field> fields = columns(entityType);
        try (Cursor c = db.query("\"" + table(entityType) + "\"", null, where, args, null, null, null)) {
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(entity, value(c, i, f.getType()));
                    }
                }
                list.add((T) entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    private static Object value(Cursor c, int i, Class<?> t) {
        if (t == String.class) {
            return c.getString(i);
        }
        if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        }
        if (t == long.class || t == Long.class) {
            return c.getLong(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        }
        if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getDouble(i);
    }
}
