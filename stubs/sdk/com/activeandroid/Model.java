// Stand-in for the ActiveAndroid ORM (com.activeandroid): a row of the table its class maps to,
// keyed on its unique column(s) instead of an implicit Id column.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * Unlike ActiveAndroid's Model, there is no Id column or getId, and save returns no row id.
 */
public abstract class Model {
    public Model() {
    }

    /** Inserts the row; on a unique column with REPLACE an existing row with its key is replaced. */
    public final void save() {
        TableInfo info = Cache.getTableInfo(getClass());
        Cache.openDatabase().insertWithOnConflict(info.getTableName(), null, info.values(this), info.getConflict());
    }

    /** Deletes the stored row with this model's key. */
    public final void delete() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        db.execSQL("DELETE FROM " + info.getTableName() + " WHERE " + info.keyClause(), info.keyValues(this));
    }
}
