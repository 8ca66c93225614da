/*
 * Two hooks carry the cookie: parseNetworkResponse writes it when a response arrives and
 * getHeaders reads it when a request is sent. Both use the same preference file and key, so any
 * CookieRequest picks up what an earlier one stored.
 */
package com.eldevik.library.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request that keeps the session cookie the server sets (in "CookiePref", so it outlives a
 * restart) and sends it back with every request.
 */
public class CookieRequest extends JsonObjectRequest {
    private static final String COOKIE_PREF = "CookiePref";
    private static final String SESSION_COOKIE = "sessionCookie";

    public CookieRequest(int method, String url, JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public CookieRequest(String url, JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copies the base headers into a new map, since Volley's default is an empty map that does
        // not accept put.
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        String cookie = getCookiePref().getString(SESSION_COOKIE, null);
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                // Keeps only the name=value part before the first semicolon, so "sid=ab12; Path=/"
                // is stored as "sid=ab12"; a later matching header overwrites it, and commit
                // writes it before parsing goes on.
                getCookiePref().edit().putString(SESSION_COOKIE, header.getValue().split(";")[0]).commit();
            }
        }
        return super.parseNetworkResponse(response);
    }

    private static SharedPreferences getCookiePref() {
        // Reads through MyApp.get() each time, so no Context has to be passed in.
        return MyApp.get().getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE);
    }
}
