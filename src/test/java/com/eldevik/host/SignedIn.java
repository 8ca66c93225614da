/*
 * Sets the app up as a returning user finds it. The account is put on the replacement server and
 * can be given a stored profile. It is then logged in through Accounts and the isLogin preference
 * is set to 1; only after that is the app launched through AppHost.
 */
package com.eldevik.host;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.eldevik.library.sync.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/** The app as a logged-in user finds it: the session kept from a login, then started from its launcher. */
public class SignedIn {
    /** @param nickname a profile the user's other phone put on the server, or null for none */
    public static AppHost launch(ReplacementServer server, String username, String nickname) {
        server.addAccount(username, "secret77");
        if (nickname != null) {
            // The profile is written while holding the server's monitor, the same lock other tests
            // take to hold back the server's answers.
            synchronized (server) {
                ReplacementServer.Account account = server.accounts.get(username);
                try {
                    account.userinfo = new JSONObject().put("nickname", nickname).put("sex", 1)
                            .put("height", 175).put("weight", 70).put("birthday", "1990-05-01")
                            .put("device_id", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                // The sync time is set only together with the profile; with a null nickname the
                // account stays as addAccount made it.
                account.userinfoSynTime = 1;
            }
        }
        // Accounts.login must return 0 here; any other result fails before the preference is
        // written or the app is launched.
        assertEquals(0, Accounts.login(username, "secret77"));
        MyApp.get().getSharedPreferences("AccountPref", Context.MODE_PRIVATE).edit()
                .putInt("isLogin", 1).commit();
        AppHost host = new AppHost(null);
        host.launch();
        return host;
    }
}
