/*
 * Uploads the local user profile when it isn't yet marked as uploaded. On success it records the
 * server's sync time and marks the profile uploaded. getSetUserInfoModel returns null when there
 * is nothing to send. Otherwise it returns a POST built from getParams, whose listener reports to
 * the callback first and then calls updateSharedPrefs. The sync time goes into SyncTimePref under
 * userinfo_syn_time, alongside the cursor_syn_time key used for plan progress.
 */
package com.eldevik.library.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.http.Httpcode;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserInfoSync {
    /**
     * 上传/更新用户信息的网络请求
     */
    private static final String URL = "http://api.example:8888/user/set_userinfo/";

    /**
     * errno 0 is success; otherwise it is the server's code or an Httpcode constant for a parse or
     * network failure.
     */
    public interface SetUserInfoInterface {
        void onSetUserInfoFinished(int errno, String msg);
    }

    private SetUserInfoInterface mCallback;

    public SetUserInfoSync(SetUserInfoInterface callback) {
        mCallback = callback;
    }

    /**
     * Returns null when the profile is already uploaded, so callers must check for null before
     * queueing the result.
     */
    public CookieRequest getSetUserInfoModel(final Context context) {
        final SharedPreferences userInfoPreferences = context.getSharedPreferences(
                    "UserinfoPref", Context.MODE_PRIVATE);
        // This same object is captured by the listener and is the one marked as uploaded on
        // success.
        final UserInfo userInfo = UserInfo.getUserinfo();
        // isupload 1 means the server already has the current profile.
        if (userInfo.getIsupload() == 1) {// 不需要提交
            return null;
        } else {
            String url = URL;

            JSONObject params = getParams(userInfo);
            CookieRequest cRequest = new CookieRequest(
                    Method.POST, url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String errno = response.getString("errno");
                                // Server replies always pass an empty message; only the parse and
                                // network error paths supply text.
                                mCallback.onSetUserInfoFinished(Integer.parseInt(errno), "");
                                // Only the exact string "0" counts as success; any other errno
                                // leaves the profile unmarked, so it is sent again next time.
                                if (errno.equals("0")) {
                                    // 本地更新syn_time
                                    SharedPreferences sharedPrefs = context
                                            .getSharedPreferences("SyncTimePref",
                                                    Context.MODE_PRIVATE);
                                    // 更新userinfoSyn_time
                                    updateSharedPrefs(sharedPrefs, userInfoPreferences,
                                            response.getInt("syn_time"), userInfo);
                                }
                            } catch (JSONException e) {
                                mCallback.onSetUserInfoFinished(Httpcode.JsonException, "JSON解析错误");
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The upload flag is left as is, so the next call builds the request
                            // again.
                            mCallback.onSetUserInfoFinished(Httpcode.VolleyError, "连接失败，请检查网络");
                        }
                    });
            return cRequest;
        }
    }

    /**
     * 更新同步时间，并将用户信息标记为已上传
     *
     * @param sharedPrefs
     * @param userInfoPreferences
     */
    private void updateSharedPrefs(SharedPreferences sharedPrefs,
            SharedPreferences userInfoPreferences, int synTime, UserInfo userInfo) {
        // 更新userinfoSyn_time
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The sync time is committed first, then the profile flag, so a stored sync time can exist
        // while the profile is still unmarked if the second write fails.
        editor.putInt("userinfo_syn_time", synTime);
        editor.commit();

        // 更新isupload

        userInfo.setIsupload(1);
        // Persists the flag through UserInfo's own commit, so later calls to getSetUserInfoModel
        // return null until the profile is marked unsent again.
        userInfo.commit();
    }

    /**
     * Builds {"userinfo": {nickname, height, weight, sex, birthday, device_id}}, sending gender as
     * sex and the bound MAC as device_id. With org.json, putting a null value removes the key, so
     * a null nickname or birthday is simply absent.
     */
    private JSONObject getParams(UserInfo userInfo) {
        String nickname = userInfo.getNickname();
        int gender = userInfo.getGender();
        int height = userInfo.getHeight();
        int weight = userInfo.getWeight();
        String device_id = userInfo.getBindMac();
        String birthday = userInfo.getBirthday();

        JSONObject userInfoMap = new JSONObject();
        try {
            userInfoMap.put("nickname", nickname);
            userInfoMap.put("height", height);
            userInfoMap.put("weight", weight);
            userInfoMap.put("sex", gender);
            userInfoMap.put("birthday", birthday);
            userInfoMap.put("device_id", device_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("userinfo", userInfoMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }
}
