/*
 * Sends one ride file's text to the server under its record id. When the server answers errno 0,
 * it marks the matching local RecordPackage as having its file uploaded, then reports success.
 * Network errors and any other errno report onAsyncUploadFailure with the id, and leave the local
 * flag unchanged so the file can be sent again.
 */
package com.eldevik.library.sync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.RecordPackage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a ride file (the JSON the ride wrote) under its record id. On success the record's OSS
 * flag is set, so it is not uploaded again.
 */
public class OssUploadSync {

    private static final String URL = "http://api.example:8888//bike/upload_record_file/";

    private OssUploadInterface mCallback;

    public interface OssUploadInterface {
        void onAsyncUploadSuccess(int recordId);

        void onAsyncUploadFailure(int recordId);
    }

    public OssUploadSync(Context context, OssUploadInterface mCallback) {
        this.mCallback = mCallback;
    }

    public void asyncUpload(Context context, final int recordId, String fileContent) {
        JSONObject params = new JSONObject();
        try {
            params.put("record_id", recordId);
            params.put("content", fileContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CookieRequest request = new CookieRequest(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt falls back to -1, so a body without errno fails just as
                        // {"errno":3} does.
                        if (response.optInt("errno", -1) != 0) {
                            mCallback.onAsyncUploadFailure(recordId);
                            return;
                        }
                        // The local row is looked up only after success. If it no longer exists,
                        // the flag update is skipped but success is still reported.
                        RecordPackage recordPackage = RecordPackage.selectByRecordPackageId(recordId);
                        if (recordPackage != null) {
                            // RecordSync.saveRecords reads this flag, so a file marked here stays
                            // marked after later record syncs.
                            recordPackage.setRecordPackageIsossupload(1);
                            recordPackage.update();
                        }
                        mCallback.onAsyncUploadSuccess(recordId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCallback.onAsyncUploadFailure(recordId);
                    }
                });
        MyApp.get().getRequestQueue().add(request);
    }
}
