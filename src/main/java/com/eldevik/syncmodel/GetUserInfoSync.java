/*
 * Pulls the user profile from the server in increments. The request sends the "userinfo_syn_time"
 * stored in SyncTimePref, which is 0 before the first sync. On errno "0", if the response has
 * "userinfo", its fields are copied into the shared UserInfo and committed, and then the new
 * syn_time is stored. On errno "2", is_session_expired is set to 1. The callback always follows,
 * with the errno, or with Httpcode.JsonException or Httpcode.VolleyError on failure.
 */
package com.eldevik.syncmodel;

import com.eldevik.library.sync.CookieRequest;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.http.Httpcode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoSync {
    private static final String URL = "http://bikeserver.example:8888/user/get_userinfo/";

    /**
     * Receives the outcome of every request built by this instance.
     */
    private GetUserInfoInterface mCallback;

    public GetUserInfoSync(GetUserInfoInterface mCallback) {
        this.mCallback = mCallback;
    }

    public interface GetUserInfoInterface {
        public void onGetUserInfoFinished(int code, String warnInfo);
    }

    /**
     * Get userInfo from server
     * @param context Context used to read the sync time preferences
     * @return the request to add to the request queue
     */
    public CookieRequest getGetUserInfoModel(final Context context) {
        String url = URL;
        final SharedPreferences syncTimePreferences = context.getSharedPreferences(
                "SyncTimePref", 0);
        // The key is separate from "cursor_syn_time" in the same preference file, so the profile
        // sync and the plan sync track their times independently.
        int synTime = syncTimePreferences.getInt("userinfo_syn_time", 0);

        Map<String, Object> params = new HashMap<>();
        params.put("syn_time", synTime);
        JSONObject jsonObj = new JSONObject(params);

        CookieRequest cookieRequest = new CookieRequest(Request.Method.POST, url, jsonObj
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String code = response.getString("errno");
                    if (code.equals("0")) {
                        // The context is passed on so that updateUserInfo can open the same
                        // preference file for the sync time.
                        updateUserInfo(context, response);
                    } else if (code.equals("2")) {
                        SharedPreferences.Editor editor = syncTimePreferences.edit();
                        editor.putInt("is_session_expired", 1);
                        editor.commit();
                    }
                    // Runs after any local update, so the callback sees the committed profile. For
                    // codes other than "0" and "2", nothing is changed locally.
                    mCallback.onGetUserInfoFinished(Integer.parseInt(code), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCallback.onGetUserInfoFinished(Httpcode.JsonException, "JSON解析错误");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCallback.onGetUserInfoFinished(Httpcode.VolleyError, "连接失败，请检查网络");
            }
        });

        return cookieRequest;
    }

    /**
     * Update userInfo in local database
     * @param context Context used to read the sync time preferences
     * @param result Json response from server
     * @throws JSONException Json exception
     */
    private void updateUserInfo(Context context, JSONObject result) throws JSONException {
        SharedPreferences preferences = context.getSharedPreferences(
                "SyncTimePref", 0);

        // Update local UserInfo
        if (result.has("userinfo")) {
            JSONObject userInfoJsonObj = result.getJSONObject("userinfo");

            // All six fields are read before any setter runs. A missing field throws JSONException
            // here and leaves UserInfo untouched.
            String nickname = userInfoJsonObj.getString("nickname");
            int sex = userInfoJsonObj.getInt("sex");
            int height = userInfoJsonObj.getInt("height");
            int weight = userInfoJsonObj.getInt("weight");
            String birthday = userInfoJsonObj.getString("birthday");
            String bindMac = userInfoJsonObj.getString("device_id");

            // This is the same singleton that SettingDataModel reads to build the settings rows.
            UserInfo userInfo = UserInfo.getUserinfo();

            userInfo.setNickname(nickname);
            userInfo.setHeight(height);
            userInfo.setWeight(weight);
            userInfo.setGender(sex);
            userInfo.setBindMac(bindMac);
            userInfo.setBirthday(birthday);
            // commit is called once, after all six setters.
            userInfo.commit();
        }

        // Update local sync time, only once the user info above is saved
        updateSyncTime(preferences, result);
    }

    /**
     * Overwrites the previous time, so the next request asks only from this point.
     */
    private void updateSyncTime(SharedPreferences preferences, JSONObject result) throws JSONException {
        SharedPreferences.Editor editor = preferences.edit();
        int synTime = result.getInt("syn_time");
        editor.putInt("userinfo_syn_time", synTime);
        editor.commit();
    }
}
