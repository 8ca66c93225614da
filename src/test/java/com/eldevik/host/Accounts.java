/*
 * Logs in synchronously for tests. It queues LoginSync's request on the app's shared queue, then
 * blocks in ServerTest.waitUntil until onLoginFinished stores a code. The navigation and username
 * callbacks are left empty, so only the errno comes back to the caller.
 */
package com.eldevik.host;

import com.eldevik.library.sync.MyApp;
import com.eldevik.syncmodel.LoginSync;

/** Logs in through the app's own LoginSync and returns the errno the server gave. */
public class Accounts {
    public static int login(String username, String password) {
        // A one-element array lets the anonymous callback write the result; Integer.MIN_VALUE
        // means no answer has arrived yet.
        int[] result = {Integer.MIN_VALUE};
        MyApp.get().getRequestQueue().add(new LoginSync(new LoginSync.LoginModelInterface() {
            public void dataLogin(String name) {
            }

            public void loginToMain() {
            }

            public void onLoginFinished(int code, String warnInfo) {
                result[0] = code;
            }
        }).getLoginModel(username, password));
        ServerTest.waitUntil(() -> result[0] != Integer.MIN_VALUE);
        return result[0];
    }
}
