// Stand-in for the ActiveAndroid ORM (com.activeandroid): a model class's table as its
// @Table/@Column annotations describe it (no implicit Id column; int and String fields).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();

    private final Class<?> mType;
    private final String mName;
    private final List<Field> mFields = new ArrayList<>();
    private final List<Field> mKeys = new ArrayList<>();
    private int mConflict = SQLiteDatabase.CONFLICT_NONE;

    static synchronized TableInfo of(Class<?> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    private TableInfo(Class<?> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mName = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                field.setAccessible(true);
                mFields.add(field);
                if (column.unique()) {
                    mKeys.add(field);
                    if (column.onUniqueConflict() == Column.ConflictAction.REPLACE) {
                        mConflict = SQLiteDatabase.CONFLICT_REPLACE;
                    }
                }
            }
        }
        // With no unique column, every column forms the key, so delete matches the whole row;
        // ActiveAndroid deletes by its Id column instead.
        if (mKeys.isEmpty()) {
            mKeys.addAll(mFields);
        }
    }

    public String getTableName() {
        return mName;
    }

    /** Creates the table when missing, or adds the columns it lacks (indexes only on creation). */
    void ensureTable(SQLiteDatabase db) {
        Set<String> present = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + mName + ")", null);
        while (cursor.moveToNext()) {
            present.add(cursor.getString(1).toLowerCase(Locale.US));
        }
        cursor.close();
        if (present.isEmpty()) {
            StringBuilder sql = new StringBuilder();
            for (Field field : mFields) {
                Column column = field.getAnnotation(Column.class);
                sql.append(sql.length() == 0 ? "" : ", ").append(column.name()).append(' ').append(type(field));
                if (column.unique()) {
                    sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
                }
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + mName + " (" + sql + ")");
            for (Field field : mFields) {
                Column column = field.getAnnotation(Column.class);
                if (column.index()) {
                    db.execSQL("CREATE INDEX IF NOT EXISTS " + column.name() + "Index" + mName
                            + " ON " + mName + "(" + column.name() + ")");
                }
            }
        } else {
            // Columns missing from an existing table are added here; ActiveAndroid adds none by
            // itself and leaves that to migration scripts.
            for (Field field : mFields) {
                String name = field.getAnnotation(Column.class).name();
                if (!present.contains(name.toLowerCase(Locale.US))) {
                    db.execSQL("ALTER TABLE " + mName + " ADD COLUMN " + name + " " + type(field));
                }
            }
        }
    }

    /**
     * Only int and String fields map to a column here; ActiveAndroid also stores long, boolean,
     * double and other types, and any type with a registered serializer.
     */
    private static String type(Field field) {
        if (field.getType() == int.class) {
            return "INTEGER";
        } else if (field.getType() == String.class) {
            return "TEXT";
        }
        throw new IllegalArgumentException("unsupported column type: " + field);
    }

    int getConflict() {
        return mConflict;
    }

    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mFields) {
                String name = field.getAnnotation(Column.class).name();
                if (field.getType() == int.class) {
                    values.put(name, field.getInt(model));
                } else {
                    values.put(name, (String) field.get(model));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** "k1 = ? AND k2 = ?" on the key columns, and their values (ints bound as integers). */
    String keyClause() {
        StringBuilder clause = new StringBuilder();
        for (Field field : mKeys) {
            clause.append(clause.length() == 0 ? "" : " AND ").append(field.getAnnotation(Column.class).name()).append(" = ?");
        }
        return clause.toString();
    }

    Object[] keyValues(Model model) {
        Object[] keys = new Object[mKeys.size()];
        try {
            for (int i = 0; i < keys.length; i++) {
                keys[i] = mKeys.get(i).get(model);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return keys;
    }

    /** A new model from the cursor's current row; only the columns the cursor has are set. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor) {
        try {
            Constructor<?> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = (T) constructor.newInstance();
            for (Field field : mFields) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (index < 0) {
                    continue;
                }
                if (field.getType() == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
