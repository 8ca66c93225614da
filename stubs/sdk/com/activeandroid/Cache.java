// Stand-in for the ActiveAndroid ORM (com.activeandroid): the one open database, named by the
// manifest's AA_DB_NAME meta-data and kept where context.getDatabasePath puts it.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class Cache {
    private static Context sContext;
    private static SQLiteDatabase sDatabase;
    /** Model classes whose table was checked against the open database. */
    private static final Set<Class<?>> sChecked = new HashSet<>();

    private Cache() {
    }

    static synchronized void initialize(Context context) {
        if (sDatabase != null) {
            sDatabase.close();
        }
        sDatabase = null;
        sContext = context.getApplicationContext();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (sDatabase == null) {
            File file = sContext.getDatabasePath(databaseName());
            file.getParentFile().mkdirs();
            // The AA_DB_VERSION value and the migration scripts ActiveAndroid runs on an upgrade
            // play no part here; the file is opened as it is.
            sDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
            sDatabase.execSQL("PRAGMA foreign_keys=ON;");
            sChecked.clear();
        }
        return sDatabase;
    }

    /** The table of a model class, created or completed from its annotations on first use. */
    public static synchronized TableInfo getTableInfo(Class<?> type) {
        // ActiveAndroid only looks the class up in its registry here; creating the table or adding
        // its columns on first use happens only in this stub.
        TableInfo info = TableInfo.of(type);
        SQLiteDatabase db = openDatabase();
        if (!sChecked.contains(type)) {
            info.ensureTable(db);
            // a table made inside a transaction may still be rolled back: check again later
            if (!db.inTransaction()) {
                sChecked.add(type);
            }
        }
        return info;
    }

    private static String databaseName() {
        try {
            ApplicationInfo app = sContext.getPackageManager().getApplicationInfo(
                    sContext.getPackageName(), PackageManager.GET_META_DATA);
            if (app.metaData != null && app.metaData.getString("AA_DB_NAME") != null) {
                return app.metaData.getString("AA_DB_NAME");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through to the library's default name
        }
        return "Application.db";
    }
}
