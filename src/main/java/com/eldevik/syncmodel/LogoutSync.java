/*
 * Builds a GET request to the logout endpoint with no body. Any successful response, whatever it
 * contains, reports code 0 with the text "0". Only a Volley error reports Httpcode.VolleyError,
 * with a network failure message. The caller must add the request to a queue.
 */
package com.eldevik.syncmodel;

import com.eldevik.library.sync.CookieRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.http.Httpcode;

import org.json.JSONObject;

public class LogoutSync {

    private final static String URL = "http://bikeserver.example:8888/user/logout/";

    LogoutModelInterface mCallback;

    public interface LogoutModelInterface {
        public void onLogoutFinished(int code, String warnInfo);
    }

    public LogoutSync(LogoutModelInterface mCallback) {
        this.mCallback = mCallback;
    }

    public CookieRequest getLogoutModel() {
        String url = URL;
        CookieRequest result = new CookieRequest(Request.Method.GET,
                        url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response body is never read, so any reply counts as a successful
                        // logout.
                        int code = 0;
                        // The text is the code itself turned into a string, "0", not a message for
                        // the user.
                        mCallback.onLogoutFinished(code, Integer.toString(code));
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String warnInfo = "连接失败，请检查网络";
                        mCallback.onLogoutFinished(Httpcode.VolleyError, warnInfo);
                    }
                });
        return result;
    }


}
