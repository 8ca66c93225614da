/*
 * Publishes the running Application through a static getter once onCreate runs, initialises the
 * ActiveAndroid ORM, and lazily builds one Volley request queue shared by every sync class.
 */
package com.eldevik.library.sync;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApp extends Application {
    private static MyApp instance;
    private RequestQueue requestQueue;

    /**
     * Returns null until the platform has called onCreate, so callers must run after application
     * start.
     */
    public static MyApp get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
