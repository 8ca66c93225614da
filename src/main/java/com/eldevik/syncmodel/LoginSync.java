/*
 * Builds the login request, which sends username, password and a usertype as a JSON body. On errno
 * "0", the callback's dataLogin(username), loginToMain and onLoginFinished(0, "登录成功") are called
 * in that order. Any other errno calls only onLoginFinished, with that code and "登录失败". A missing
 * errno or a network failure reports Httpcode.JsonException or Httpcode.VolleyError, and the
 * returned request still has to be queued by the caller.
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

public class LoginSync {

    private final static String URL = "http://bikeserver.example:8888/user/login/";

    LoginModelInterface mCallback;

    public interface LoginModelInterface {
        public void dataLogin(String username);
        public void loginToMain();
        public void onLoginFinished(int code, String warnInfo);
    }

    public LoginSync(LoginModelInterface mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * username is final because the response listener uses it after this method returns.
     */
    public CookieRequest getLoginModel(final String username, String password) {
        String url = URL;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("password", password);
        // usertype is 0 when Httpcode.isCellPhoneNumber accepts the username and 1 for any other
        // username.
        if (Httpcode.isCellPhoneNumber(username)){ // username是手机号的时候
            map.put("usertype", 0);
        }
        else {
            map.put("usertype", 1);
        }
        JSONObject params = new JSONObject(map);
        CookieRequest result = new CookieRequest(
                        url, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String code = response.getString("errno");
                            // Success calls three callbacks in order, so dataLogin has run before
                            // the screen switches and before the result message.
                            if (code.equals("0")) {
                                mCallback.dataLogin(username);
                                mCallback.loginToMain();
                                mCallback.onLoginFinished(Integer.parseInt(code), "登录成功");
                            }
                            else {
                                // The server's code is passed through unchanged so the caller can
                                // tell failures apart.
                                mCallback.onLoginFinished(Integer.parseInt(code), "登录失败");
                            }
                        } catch (JSONException e) {
                            mCallback.onLoginFinished(Httpcode.JsonException, "JSON解析错误");
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCallback.onLoginFinished(Httpcode.VolleyError, "连接失败，请检查网络");
                    }
                });
        return result;
    }

}
