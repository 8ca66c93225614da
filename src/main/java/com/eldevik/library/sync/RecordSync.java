/*
 * Builds the single request that syncs ride summaries both ways. getSyncRecordPackageRequest
 * collects every local RecordPackage whose upload flag is 0 and sends them with the last stored
 * sync time. It returns the request without queuing it, so the caller must add it to a queue. On
 * errno 0 the listener marks exactly those sent rows uploaded, writes the server's returned
 * records into the local table, and then stores the server's new sync time. The callback always
 * gets either the errno or a library error code.
 */
package com.eldevik.library.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.sdk.http.Httpcode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the ride records (RecordPackage) with the server: sends those not uploaded yet
 * (recordPackageIsupload 0) and takes back every record changed since the last sync time.
 */
public class RecordSync {

    private static final String URL = "http://api.example:8888//bike/sync_records/";

    private RecordInterface mCallback;

    public interface RecordInterface {
        void onRecordSyncFinished(int code, String warnInfo);
    }

    public RecordSync(RecordInterface mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * The rows to mark are chosen when the request is built. A ride saved between building and the
     * response keeps flag 0 and goes out with the next sync.
     */
    public CookieRequest getSyncRecordPackageRequest(final Context context) {
        final SharedPreferences syncTimePreferences = context.getSharedPreferences(
                "SyncTimePref", Context.MODE_PRIVATE);
        // A missing preference yields 0, which is what the first sync sends.
        int synTime = syncTimePreferences.getInt("record_syn_time", 0);

        // Holds the same objects that are serialised into records, so the listener marks precisely
        // what was sent.
        final List<RecordPackage> uploadList = new ArrayList<>();
        JSONArray records = new JSONArray();
        try {
            for (RecordPackage recordPackage : RecordPackage.selectAllRecordPackages()) {
                if (recordPackage.getRecordPackageIsupload() == 0) {
                    uploadList.add(recordPackage);
                    records.put(toJson(recordPackage));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when records is empty, so the same call also pulls server changes when there
        // is nothing to push.
        JSONObject params = new JSONObject();
        try {
            params.put("syn_time", synTime);
            params.put("records", records);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new CookieRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int errno = response.getInt("errno");
                    if (errno == 0) {
                        // Rows are marked only on errno 0. On any other errno they stay 0 and are
                        // resent next time.
                        for (RecordPackage recordPackage : uploadList) {
                            recordPackage.setRecordPackageIsupload(1);
                            recordPackage.update();
                        }
                        // saveRecords runs before the time is stored. If a returned record fails
                        // to parse, the time is not advanced and the callback gets the JSON error
                        // code, so the same changes are requested again.
                        saveRecords(response.getJSONArray("records"));
                        SharedPreferences.Editor editor = syncTimePreferences.edit();
                        editor.putInt("record_syn_time", response.getInt("syn_time"));
                        // commit writes synchronously, so the new time is persisted before the
                        // callback runs.
                        editor.commit();
                    }
                    // Nonzero errno values reach the callback unchanged, with the number as text
                    // for the warning.
                    mCallback.onRecordSyncFinished(errno, "" + errno);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCallback.onRecordSyncFinished(Httpcode.JsonException, "JSON解析错误");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure nothing is marked and the stored sync time stays as it was.
                mCallback.onRecordSyncFinished(Httpcode.VolleyError, "连接失败，请检查网络");
            }
        });
    }

    /**
     * Uses the same keys that saveRecords reads back. is_oss_upload is only read from the server
     * and never sent.
     */
    private static JSONObject toJson(RecordPackage recordPackage) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("record_id", recordPackage.getRecordPackageId());
        record.put("date", recordPackage.getRecordPackageDate());
        record.put("distance", recordPackage.getRecordPackageDistance());
        record.put("duration", recordPackage.getRecordPackageDuration());
        record.put("heat", recordPackage.getRecordPackageHeat());
        record.put("heart", recordPackage.getRecordPackageHeart());
        record.put("cadence", recordPackage.getRecordPackageCadence());
        record.put("plan_name", recordPackage.getRecordPackagePlanname());
        record.put("speed_avg", recordPackage.getRecordPackageSpeedavg());
        return record;
    }

    /** Stores the records that came down as uploaded; a file already uploaded stays marked so. */
    private static void saveRecords(JSONArray records) throws JSONException {
        // Builds new objects rather than editing local ones, so every summary field comes from the
        // server. The local row is consulted only for its file flag.
        List<RecordPackage> recordPackageList = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            RecordPackage local = RecordPackage.selectByRecordPackageId(record.getInt("record_id"));
            RecordPackage recordPackage = new RecordPackage();
            recordPackage.setRecordPackageId(record.getInt("record_id"));
            recordPackage.setRecordPackageDate(record.getString("date"));
            recordPackage.setRecordPackageDistance(record.getInt("distance"));
            recordPackage.setRecordPackageDuration(record.getInt("duration"));
            recordPackage.setRecordPackageHeat(record.getInt("heat"));
            recordPackage.setRecordPackageHeart(record.getInt("heart"));
            recordPackage.setRecordPackageCadence(record.getInt("cadence"));
            recordPackage.setRecordPackagePlanname(record.getString("plan_name"));
            recordPackage.setRecordPackageSpeedavg(record.getInt("speed_avg"));
            // These rows already exist on the server, so they are marked to keep the next sync
            // from sending them back.
            recordPackage.setRecordPackageIsupload(1);
            // The file flag is an OR of server and local. For example, server 0 with local 1 gives
            // 1, server 1 with no local row gives 1, and only 0 with 0 gives 0.
            boolean fileUploaded = record.getInt("is_oss_upload") == 1
                    || (local != null && local.getRecordPackageIsossupload() == 1);
            recordPackage.setRecordPackageIsossupload(fileUploaded ? 1 : 0);
            recordPackageList.add(recordPackage);
        }
        // Rows are handed to the data layer in one call after every record has parsed, so one bad
        // record stops the whole batch from being stored.
        RecordPackage.updateList(recordPackageList);
    }
}
