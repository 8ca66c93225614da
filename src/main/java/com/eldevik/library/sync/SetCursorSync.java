/*
 * Uploads locally saved plan progress (cursor rows whose upload flag is 0) to the server and, once
 * the server accepts it, marks those rows as uploaded. The constructor picks the run or bike
 * endpoint. getUploadCursorRequest then snapshots the unsent rows, builds the JSON body with
 * getParams and returns a POST request; it is only built and returned here, not sent. On success
 * the listener stores the server's syn_time in SyncTimePref and sets the flag on each sent row
 * that hasn't changed since. Every outcome reaches the single callback.
 */
package com.eldevik.library.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.http.Httpcode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCursorSync {

    /**
     * Static, so it is shared by all instances: each constructor call overwrites it, and the most
     * recently built instance decides the endpoint for every later request.
     */
    private static String URL = "http://api.example:8888//run/set_plan_progress/";

    private UploadCursorInterface mCallback;

    /**
     * errno 0 means the server accepted the upload; other values are the server's code or an
     * Httpcode constant for a parse or network failure.
     */
    public interface UploadCursorInterface {
        void onUploadCursorFinished(int errno, String msg);
    }

    /**
     * A package name containing "run" selects the run endpoint; any other package name selects the
     * bike endpoint.
     */
    public SetCursorSync(UploadCursorInterface mCallback) {
        this.mCallback = mCallback;

        // 跑步和单车两个版本使用不同的地址
        if (FileUtils.getPackageName(MyApp.get()).contains("run"))
            URL = "http://api.example:8888//run/set_plan_progress/";
        else
            URL = "http://api.example:8888//bike/set_plan_progress/";
    }

    public CookieRequest getUploadCursorRequest(final Context context) {
        String url = URL;
        // Taken once, when the request is built; the listener reuses this same list to know which
        // rows were actually sent. An empty list still yields a request with an empty
        // plan_progresses array.
        final List<Cursor> cursorList = Cursor.selectByCursorIsupload(0);
        JSONObject params = new JSONObject(getParams(cursorList));

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String errno = response.getString("errno");
                    // The callback fires before any local state changes, and it gets the errno
                    // string itself as its message.
                    mCallback.onUploadCursorFinished(Integer.parseInt(errno), errno);
                    // 存储到本地
                    if (errno.equals("0")) {
                        // getInt throws JSONException if syn_time is missing, which lands in the
                        // catch below after the callback has already been called once.
                        updateSyncTime(context, response.getInt("syn_time"));
                        for (Cursor cursor : cursorList) {
                            // Progress saved while the request was out was not sent: it keeps its
                            // mark for the next upload.
                            Cursor stored = Cursor.selectByPlanId(cursor.getCursorPlanid());
                            // Example: a row sent with update time 100 that is saved again at 130
                            // before the reply no longer matches, so its flag stays 0. A row
                            // deleted in the meantime (null) is skipped.
                            if (stored != null && stored.getCursorUpdatetime() == cursor.getCursorUpdatetime()) {
                                stored.setCursorIsupload(1);
                                stored.update();
                            }
                        }
                    }
                } catch (JSONException e) {
                    mCallback.onUploadCursorFinished(Httpcode.JsonException, "JSON解析错误");
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing is stored on failure, so the rows keep flag 0 and the next call sends
                // them again.
                mCallback.onUploadCursorFinished(Httpcode.VolleyError, "连接失败，请检查网络");
            }
        };

        CookieRequest cRequest = new CookieRequest(Method.POST, url, params, listener,
                errorListener);
        return cRequest;
    }

    /**
     * Writes under cursor_syn_time; commit writes synchronously on whatever thread delivers the
     * response.
     */
    private void updateSyncTime(Context context, int syn_time) {
        // 本地更新syn_time
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "SyncTimePref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("cursor_syn_time", syn_time);
        editor.commit();
    }

    /**
     * Produces {"plan_progresses": [...]} with one entry per cursor, in list order, each holding
     * plan_id, plan_name, last_run_time, progress and progress_state.
     */
    private Map<String, Object> getParams(List<Cursor> cursorList) {
        List<Map<String, Object>> paramsList = new ArrayList<>();
        for (Cursor planCursor : cursorList) {
            Map<String, Object> planCursorMap = new HashMap<String, Object>();

            int plan_id = planCursor.getCursorPlanid();
            planCursorMap.put("plan_id", plan_id);
            List<PlanPackage> planPackages = PlanPackage.selectByShipPlan(plan_id);

            String plan_name = Plan.getPlanName(plan_id);
            planCursorMap.put("plan_name", plan_name);

            planCursorMap.put("last_run_time", planCursor.getCursorUpdatetime());
            // progress is the cursor's plan package order, and progress_state is its
            // has-current-package-finished value.
            planCursorMap.put("progress", planCursor.getCursorPlanpackageorder());
            planCursorMap.put("progress_state", planCursor.getCursorHascurrentplanpackagefinished());

            planPackages.clear();
            paramsList.add(planCursorMap);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("plan_progresses", paramsList);
        return params;
    }
}
