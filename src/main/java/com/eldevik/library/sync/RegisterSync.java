/*
 * Builds an unqueued registration request from a username, password and verification code; the
 * caller must add it to a request queue. usertype is 0 when Httpcode judges the username a cell
 * phone number and 1 otherwise. On errno "0" the listener calls dataregister, then registerToMain,
 * then onRegisterFinished with 0. Any other errno goes to onRegisterFinished with the parsed
 * number and Httpcode's text for it. Parse and network failures use the library's JSON and Volley
 * error codes.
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
 * 注册并登录：服务器在成功时设置session cookie
 */
public class RegisterSync {

    private final static String URL = "http://api.example:8888/user/register/";

    /**
     * The one receiver for all three callback methods, set once by the constructor.
     */
    registerInterface mCallback;

    public interface registerInterface {
        public void registerToMain();
        public void dataregister(String username);
        public void onRegisterFinished(int code, String warnInfo);
    }

    public RegisterSync(registerInterface mCallback) {
        this.mCallback = mCallback;
    }

    public CookieRequest getRegisterModel(final String username, String password, String verificationCode) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("password", password);
        map.put("usertype", Httpcode.isCellPhoneNumber(username) ? 0 : 1);
        map.put("verification_code", verificationCode);
        JSONObject params = new JSONObject(map);
        return new CookieRequest(Method.POST, URL, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Compared as text, so success requires errno to read exactly "0".
                    String code = response.getString("errno");
                    if (code.equals("0")) {
                        // The username is handed over before navigation, and navigation happens
                        // before the final status callback.
                        mCallback.dataregister(username);
                        mCallback.registerToMain();
                        mCallback.onRegisterFinished(0, "注册成功");
                    } else {
                        // The same errno text is used both as the numeric code and as the key for
                        // Httpcode's message.
                        mCallback.onRegisterFinished(Integer.parseInt(code), Httpcode.getCodeInfo(code));
                    }
                } catch (JSONException e) {
                    mCallback.onRegisterFinished(Httpcode.JsonException, "JSON解析错误");
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mCallback.onRegisterFinished(Httpcode.VolleyError, "连接失败，请检查网络");
            }
        });
    }
}
