// Stand-in for the ActiveAndroid ORM (com.activeandroid): set-up and transactions on the app's
// database (see Cache).
package com.activeandroid;

import android.content.Context;

/**
 * ActiveAndroid itself also builds its model registry and opens the database in initialize.
 */
public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    /** Keeps the context; the database opens on first use, so an install before it is kept. */
    public static void initialize(Context context) {
        Cache.initialize(context);
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
