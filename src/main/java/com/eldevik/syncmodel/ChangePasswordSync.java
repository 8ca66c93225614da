/*
 * Builds a Volley request that sends the old and new password as a JSON body to the
 * change-password endpoint. All outcomes go to ChangePasswordInterface. On a response, the errno
 * string is turned into a message by Httpcode.getCodeInfo and passed on as an int. A missing errno
 * reports Httpcode.JsonException, and a network failure reports Httpcode.VolleyError. Nothing is
 * sent here; the caller must add the returned request to a queue.
 */
package com.eldevik.syncmodel;

import com.eldevik.library.sync.CookieRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.http.Httpcode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordSync {

    private final static String URL = "http://bikeserver.example:8888/user/change_password/";

    /**
     * Set once by the constructor, this receives every outcome, including network errors.
     */
    ChangePasswordInterface  mCallback;

    public interface ChangePasswordInterface {
        public void onChangePasswordFinished(int code, String warnInfo);
    }

    public ChangePasswordSync(ChangePasswordInterface mCallback) {
        this.mCallback = mCallback;
    }

    public CookieRequest getChangePasswordModel(String oldPassword,
                                                         String newPassword) {

        String url = URL;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("old_password", oldPassword);
        map.put("new_password", newPassword);
        JSONObject params = new JSONObject(map);
        // The request is built from the URL, the JSON body and two listeners, with no explicit
        // method argument.
        CookieRequest jsonObjectRequest = new CookieRequest(url,
                        params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // errno is read as a string, both for the message lookup and for the
                            // int code. For example, "0" is passed as 0 with getCodeInfo("0") as
                            // the text.
                            String code = response.getString("errno");
                            String warnInfo = Httpcode.getCodeInfo(code);
                            ChangePasswordSync.this.mCallback.onChangePasswordFinished(Integer.parseInt(code), warnInfo);
                        } catch (JSONException e) {
                            ChangePasswordSync.this.mCallback.onChangePasswordFinished(Httpcode.JsonException, "JSON解析错误");
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String warnInfo = "修改密码失败，请检查网络";
                        mCallback.onChangePasswordFinished(Httpcode.VolleyError, warnInfo);
                    }
                });
        return jsonObjectRequest ;
    }
}
