/*
 * Asks the server to send a verification code to a username and reports the outcome to a callback.
 * On success it also tells the caller to start its resend countdown. getVerificationCodeModel
 * builds the body with getParams and returns a plain JsonObjectRequest for the caller to queue.
 */
package com.eldevik.library.sync;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.sdk.http.Httpcode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeSync {
    private static final String URL = "http://api.example:8888/user/get_verification_key/";

    /**
     * startCountdown is called only after a successful reply, and always after
     * onGetVerificationCodeFinished.
     */
    public interface VerificationCodeInterface {
        void onGetVerificationCodeFinished(int errno, String msg);
        void startCountdown();
    }

    VerificationCodeInterface mCallback;
    public VerificationCodeSync(VerificationCodeInterface callback) {
        mCallback = callback;
    }

    /**
     * isRegister is forwarded unchanged as is_register.
     */
    public JsonObjectRequest getVerificationCodeModel(String username, int isRegister) {
        String url = URL;
        JSONObject params = new JSONObject(getParams(username, isRegister));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String errno = response.getString("errno");
                    // The message is the text Httpcode maps to this errno, so the caller can show
                    // it directly.
                    String errno_info = Httpcode.getCodeInfo(errno);
                    mCallback.onGetVerificationCodeFinished(Integer.parseInt(errno), errno_info);
                    // Compared as a string, so only the exact value "0" starts the countdown.
                    if (errno.equals("0")) {
                        // 开始CountDown倒计时
                        mCallback.startCountdown();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCallback.onGetVerificationCodeFinished(Httpcode.JsonException, "JSON解析错误");
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // No countdown on network failure, so the user can retry at once.
                String errno_info = "验证码发送失败,请检查网络";
                mCallback.onGetVerificationCodeFinished(Httpcode.VolleyError, errno_info);
            }
        });
        return jsonObjectRequest;

    }

    private Map<String, Object> getParams(String userName, int isRegister) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", userName);
        // usertype is 0 when Httpcode.isCellPhoneNumber accepts the username, and 1 for any other
        // username.
        if (Httpcode.isCellPhoneNumber(userName)) {
            map.put("usertype", 0);
        } else {
            map.put("usertype", 1);
        }
        map.put("is_register", isRegister);

        return map;
    }

}
