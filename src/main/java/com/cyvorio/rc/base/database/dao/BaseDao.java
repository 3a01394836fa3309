/*
 * Maps a model class to an SQLite table by reflection. The constructor creates the table if it is
 * absent, with an _ID key plus one column per storable field, and toValues and fromCursor convert
 * between objects and rows. The insert, update, delete and query methods wrap SQLiteDatabase
 * calls. Subclasses pass the shared database from appDatabase, their model class and a table name.
 * They add their own queries with where strings that use the capitalised field names, such as
 * "CLASSID = ?".
 */
package com.cyvorio.rc.base.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solsabex.framework.utils.BaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of model objects: one column for each public field of the model (its name in capitals),
 * created when the table is first opened. Values always go to SQLite as parameters. All tables
 * live in the app's database, "app.db".
 */
public abstract class BaseDao<T> {

    private static SQLiteDatabase appDatabase;

    /** The app's database, opened on first use. */
    protected static synchronized SQLiteDatabase appDatabase() {
        // A handle that was closed is replaced by a fresh one, so callers never receive a closed
        // database. synchronized keeps two threads from opening it at once.
        if (appDatabase == null || !appDatabase.isOpen()) {
            appDatabase = BaseApp.getAppContext().openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null);
        }
        return appDatabase;
    }

    protected final SQLiteDatabase db;
    private final Class<T> modelClass;
    private final String tableName;

    protected BaseDao(SQLiteDatabase db, Class<T> modelClass, String tableName) {
        this.db = db;
        this.modelClass = modelClass;
        this.tableName = tableName;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (_ID INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns()) {
            // For ClassInfo this yields columns such as CLASSID TEXT and STUDENTCOUNT INTEGER.
            sql.append(", ").append(f.getName().toUpperCase()).append(' ').append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
    }

    private List<Field> columns() {
        List<Field> list = new ArrayList<Field>();
        for (Field f : modelClass.getFields()) {
            int m = f.getModifiers();
            // Only public instance fields that are not final and have a type that sqlType maps are
            // stored. getFields also brings in public fields of superclasses. Any other type, such
            // as a List, is left out.
            if (!Modifier.isStatic(m) && !Modifier.isFinal(m) && sqlType(f.getType()) != null) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Returns null for unsupported types, which is how columns() filters them out.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == double.class) {
            return "REAL";
        }
        return null;
    }

    protected ContentValues toValues(T item) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns()) {
                String key = f.getName().toUpperCase();
                Class<?> t = f.getType();
                if (t == String.class) {
                    values.put(key, (String) f.get(item));
                } else if (t == int.class) {
                    values.put(key, f.getInt(item));
                } else if (t == long.class) {
                    values.put(key, f.getLong(item));
                } else if (t == boolean.class) {
                    // Booleans are stored as 1 or 0, and fromCursor reads any non-zero value back
                    // as true.
                    values.put(key, f.getBoolean(item) ? 1 : 0);
                } else if (t == float.class) {
                    values.put(key, f.getFloat(item));
                } else {
                    // Only double can reach this branch, since columns() admits no other type.
                    values.put(key, f.getDouble(item));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    protected T fromCursor(Cursor cursor) {
        try {
            // Needs a public no-argument constructor. Any failure here or below surfaces as an
            // IllegalStateException.
            T item = modelClass.newInstance();
            for (Field f : columns()) {
                int i = cursor.getColumnIndex(f.getName().toUpperCase());
                // A column absent from the result or holding NULL leaves the field at its default,
                // null or zero.
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(item, cursor.getString(i));
                } else if (t == int.class) {
                    f.setInt(item, cursor.getInt(i));
                } else if (t == long.class) {
                    f.setLong(item, cursor.getLong(i));
                } else if (t == boolean.class) {
                    f.setBoolean(item, cursor.getInt(i) != 0);
                } else if (t == float.class) {
                    f.setFloat(item, cursor.getFloat(i));
                } else {
                    f.setDouble(item, cursor.getDouble(i));
                }
            }
            return item;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public long insert(T item) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert(tableName, null, toValues(item));
    }

    public void insert(List<T> items) {
        if (items == null) {
            return;
        }
        // All rows go in one transaction. An exception ends it without setTransactionSuccessful,
        // so none of the batch is kept.
        db.beginTransaction();
        try {
            for (T item : items) {
                insert(item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** @return the number of rows changed */
    public long update(T item, String where, String[] whereArgs) {
        return db.update(tableName, toValues(item), where, whereArgs);
    }

    public int delete(String where, String[] whereArgs) {
        return db.delete(tableName, where, whereArgs);
    }

    public List<T> query(String where, String[] whereArgs, String orderBy) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.query(tableName, null, where, whereArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            // The cursor is closed even when a row fails to convert.
            cursor.close();
        }
        return list;
    }

    public T queryItem(String where, String[] whereArgs) {
        List<T> list = query(where, whereArgs, null);
        // No ordering is given, so with several matches the row returned is whichever one SQLite
        // yields first.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> findAll() {
        return query(null, null, null);
    }
}
