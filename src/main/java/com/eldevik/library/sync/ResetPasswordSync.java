/*
 * Builds an unqueued password-reset request. It sends the username, the new password under the key
 * password, a usertype derived as in registration (0 for a cell phone number, 1 otherwise), and
 * the verification code. Every server answer, success included, is passed to
 * onResetPasswordFinished as the parsed errno plus Httpcode's text, so callers check for 0
 * themselves. Unparsable bodies and network errors report the library's JSON and Volley error
 * codes.
 */
package com.eldevik.library.sync;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.http.Httpcode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用验证码重置密码（未登录时使用）
 */
public class ResetPasswordSync {

    private final static String URL = "http://api.example:8888/user/reset_password/";

    /**
     * The only receiver of the result; set once by the constructor.
     */
    ResetPasswordInterface mCallback;

    public interface ResetPasswordInterface {
        public void onResetPasswordFinished(int code, String warnInfo);
    }

    public ResetPasswordSync(ResetPasswordInterface mCallback) {
        this.mCallback = mCallback;
    }

    public CookieRequest getResetPasswordModel(String username, String newPassword, String verificationCode) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        // The new password travels under the same key registration uses for the initial password.
        map.put("password", newPassword);
        map.put("usertype", Httpcode.isCellPhoneNumber(username) ? 0 : 1);
        map.put("verification_code", verificationCode);
        JSONObject params = new JSONObject(map);
        return new CookieRequest(Method.POST, URL, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String code = response.getString("errno");
                    // There is no success branch: errno 0 is reported through this same call, with
                    // Httpcode's text for 0.
                    mCallback.onResetPasswordFinished(Integer.parseInt(code), Httpcode.getCodeInfo(code));
                } catch (JSONException e) {
                    mCallback.onResetPasswordFinished(Httpcode.JsonException, "JSON解析错误");
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mCallback.onResetPasswordFinished(Httpcode.VolleyError, "连接失败，请检查网络");
            }
        });
    }
}
