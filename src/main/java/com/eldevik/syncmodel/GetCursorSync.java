/*
 * Pulls plan progress from the server in increments. The request sends the last stored
 * "cursor_syn_time" from SyncTimePref, which is 0 before the first sync. On errno "0", the
 * returned syn_time is saved first, then each entry in plan_progresses is inserted or updated as a
 * Cursor row keyed by plan id. On errno "2", is_session_expired is set to 1. The callback then
 * always gets the errno, or Httpcode.JsonException or Httpcode.VolleyError on failure.
 */
package com.eldevik.syncmodel;

import com.eldevik.library.sync.CookieRequest;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.sdk.http.Httpcode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCursorSync {

    private static final String URL = "http://bikeserver.example:8888//bike/get_plan_progress/";

    /**
     * Receives the outcome of every request built by this instance.
     */
    private GetCursorInterface mCallback;

    public GetCursorSync(GetCursorInterface mCallback) {
        this.mCallback = mCallback;
    }

    public interface GetCursorInterface{
        public void onGetCursorFinished(int code, String warnInfo);
    }

    public CookieRequest getGetCursorRequest(final Context context) {
        String url = URL;

        final SharedPreferences syncTimePreferences = context.getSharedPreferences(
                "SyncTimePref", 0);
        // The default is 0 when the key is absent, so the first request asks with syn_time 0.
        int synTime = syncTimePreferences.getInt("cursor_syn_time", 0);

        Map<String, Object> params = new HashMap<>();
        params.put("syn_time", synTime);
        JSONObject jsonObj = new JSONObject(params);
        CookieRequest cookieRequest = new CookieRequest(Request.Method.POST,url, jsonObj
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String code = response.getString("errno");
                    if (code.equals("0")) {
                        // The new sync time is stored before the rows are written. A JSONException
                        // while reading the rows therefore leaves the time already advanced, and
                        // JsonException is reported.
                        updateSyncTime(syncTimePreferences, response);
                        updatePlanProgress(response);
                    } else if (code.equals("2")) {
                        SharedPreferences.Editor editor = syncTimePreferences.edit();
                        editor.putInt("is_session_expired", 1);
                        // commit writes synchronously, so the flag is on disk before the callback
                        // runs.
                        editor.commit();
                    }
                    // Every errno reaches the callback with empty text, including codes other than
                    // "0" and "2", which change nothing locally.
                    mCallback.onGetCursorFinished(Integer.parseInt(code), "");
                } catch (JSONException e) {
                    mCallback.onGetCursorFinished(Httpcode.JsonException, "JSON解析错误");
                    e.printStackTrace();
                }
            }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mCallback.onGetCursorFinished(Httpcode.VolleyError, "连接失败，请检查网络");
                }
            });
        return cookieRequest;
    }

    /**
     * Update the plan progress.

     * @param jsonObj The server response
     * @throws JSONException : JSON解析错误
     */
    private void updatePlanProgress(JSONObject jsonObj) throws JSONException {
        JSONArray cursorArray = jsonObj.getJSONArray("plan_progresses");
        for (int i = 0; i < cursorArray.length(); i++) {
            // 得到每个对象
            JSONObject cursorJsonObj = cursorArray.getJSONObject(i);
            Cursor cursor = new Cursor();
            // Each value is cast to Integer rather than read with getInt, so it must already be
            // parsed as an integer. A missing key throws JSONException.
            int planId = (Integer) cursorJsonObj.get("plan_id");
            int lastRunTime = (Integer) cursorJsonObj.get("last_run_time");
            int progress = (Integer) cursorJsonObj.get("progress");
            // The plan id serves both as the cursor's own id and as its plan id.
            cursor.setCursorId(planId);
            cursor.setCursorPlanid(planId);
            cursor.setCursorPlanpackageorder(progress);
            // Rows from the server are marked as uploaded (1) and as not having finished the
            // current package (0).
            cursor.setCursorHascurrentplanpackagefinished(0);
            cursor.setCursorIsupload(1);
            cursor.setCursorUpdatetime(lastRunTime);
            // A last_run_time of 0 marks the plan as not started. For example, 0 gives isstart 0
            // and 1500 gives isstart 1.
            if (lastRunTime == 0) {
                cursor.setCursorIsstart(0);
            } else {
                cursor.setCursorIsstart(1);
            }

            // Insert-or-update by plan id, so running the same response twice leaves one row per
            // plan.
            if (Cursor.selectByPlanId(planId) == null) {
                cursor.insert();
            }else {
                cursor.update();
            }
        }
    }

    /**
     * A missing syn_time throws JSONException. The progress rows are then not applied, and the
     * callback reports JsonException.
     */
    private void updateSyncTime(SharedPreferences preferences, JSONObject jsonObj) throws JSONException {
        SharedPreferences.Editor editor = preferences.edit();
        int synTime = jsonObj.getInt("syn_time");
        editor.putInt("cursor_syn_time", synTime);
        editor.commit();
    }
}
