/*
 * Fetches one stored ride file from the server by record id and writes its content locally under a
 * file named after that id. asyncDownload posts the id as a JSON body through the shared queue.
 * The response listener saves the file and reports success. A nonzero errno, a parse or I/O error,
 * and a network failure all end in onAsyncDownloadFailure with the same id, so each call reports
 * exactly one outcome.
 */
package com.eldevik.library.sync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.utils.FileUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a ride file by its record id and stores it under that id, where FinishActivity reads it.
 */
public class OssDownloadSync {

    private static final String URL = "http://api.example:8888//bike/download_record_file/";

    /**
     * Must be non-null when a response arrives, since both listeners call it without a check.
     */
    private OssDownloadInterface mCallback;

    public interface OssDownloadInterface {
        void onAsyncDownloadSuccess(int fileNameId);

        void onAsyncDownloadFailure(int fileNameId);
    }

    public OssDownloadSync(Context context, OssDownloadInterface mCallback) {
        this.mCallback = mCallback;
    }

    public void asyncDownload(final Context context, final int recordId) {
        JSONObject params = new JSONObject();
        try {
            params.put("record_id", recordId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CookieRequest request = new CookieRequest(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("errno") == 0) {
                                // The file name is the decimal record id, so record 42 is stored
                                // as "42". The return keeps the failure call below from also
                                // running.
                                FileUtils.saveToFile(response.getString("content"), "" + recordId, context);
                                mCallback.onAsyncDownloadSuccess(recordId);
                                return;
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        // Reached when errno is nonzero or when parsing or saving threw, so every
                        // non-success path reports failure once.
                        mCallback.onAsyncDownloadFailure(recordId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCallback.onAsyncDownloadFailure(recordId);
                    }
                });
        // Nothing is sent until the request is queued, and MyApp.get() must already return the
        // running app.
        MyApp.get().getRequestQueue().add(request);
    }
}
