/*
 * Signs in twice against the inherited test server. A wrong password must leave the screen open
 * with the failure toast. The right password must finish the screen and leave the account and a
 * session cookie in SharedPreferences.
 */
package com.eldevik.library.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.eldevik.bike.R;
import com.eldevik.host.ServerTest;
import com.eldevik.library.login.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    @Test
    public void wrongPasswordFailsThenLoginStoresAccountAndReturns() {
        server.addAccount("rider@example.com", "secret77");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.loginEditTextUsername)).setText("rider@example.com");
        ((EditText) screen.findViewById(R.id.loginEditTextPassword)).setText("secret78");
        // secret78 differs from the stored secret77 only in its last character, so only the
        // password is wrong.
        screen.findViewById(R.id.loginButtonlogin).performClick();
        waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.loginEditTextPassword)).setText("secret77");
        screen.findViewById(R.id.loginButtonlogin).performClick();
        // The second time, the test waits on finishing rather than on a toast. The failure toast
        // stays the latest one until the success toast replaces it.
        waitUntil(screen::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // 0 equals Activity.RESULT_CANCELED, the result code the test requires when the screen
        // returns.
        assertEquals(0, shadowOf(screen).getResultCode());
        // The signed-in account must be stored under the key account in UserinfoPref.
        assertEquals("rider@example.com", screen.getSharedPreferences("UserinfoPref",
                Context.MODE_PRIVATE).getString("account", null));
        // the session cookie is kept in preferences, so it outlives a restart
        assertTrue(screen.getSharedPreferences("CookiePref", Context.MODE_PRIVATE)
                .getString("sessionCookie", "").startsWith("sessionid="));
    }
}
