// Stand-in for the ActiveAndroid ORM (com.activeandroid): the where/orderBy/limit part of a
// Select or Delete, run by execute().
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mArgs = new Object[0];
    private String mOrderBy;
    private String mLimit;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = String.valueOf(limit);
        return this;
    }

    /** The rows as models (a new, mutable list, never null); a Delete returns an empty list. */
    public <T extends Model> List<T> execute() {
        TableInfo info = Cache.getTableInfo(mType);
        SQLiteDatabase db = Cache.openDatabase();
        List<T> result = new ArrayList<>();
        String where = mWhere == null ? "" : " WHERE " + mWhere;
        if (mDelete) {
            db.execSQL("DELETE FROM " + info.getTableName() + where, mArgs);
            // ActiveAndroid returns null for a Delete here and also notifies content observers of
            // the change.
            return result;
        }
        String sql = "SELECT * FROM " + info.getTableName() + where
                + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy)
                + (mLimit == null ? "" : " LIMIT " + mLimit);
        Cursor cursor = db.rawQueryWithFactory((database, driver, table, query) -> {
            bind(query);
            return new SQLiteCursor(driver, table, query);
        }, sql, null, null);
        try {
            while (cursor.moveToNext()) {
                result.add(info.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Binds the where arguments, integers as integers (columns without affinity compare them so). */
    private void bind(SQLiteQuery query) {
        for (int i = 0; i < mArgs.length; i++) {
            if (mArgs[i] == null) {
                query.bindNull(i + 1);
            } else if (mArgs[i] instanceof Integer || mArgs[i] instanceof Long) {
                query.bindLong(i + 1, ((Number) mArgs[i]).longValue());
            } else {
                query.bindString(i + 1, String.valueOf(mArgs[i]));
            }
        }
    }
}
