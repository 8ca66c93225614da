/*
 * Drives the login, register and reset-password screens under Robolectric against the server
 * inherited from ServerTest, and checks that each bad input or server refusal ends in its own
 * toast. The two helpers are the only way the tests touch the screens: type sets an EditText's
 * text, and tapAndExpect clicks a view and then waits until the latest toast equals the expected
 * text. Each test builds its own activity, so no screen state passes from one test to the next.
 * Any server account a test relies on is added before its screen is opened.
 */
package com.eldevik.library.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.eldevik.bike.R;
import com.eldevik.host.ServerTest;
import com.eldevik.library.login.forgetpassword.ForgetPasswordActivity;
import com.eldevik.library.login.login.LoginActivity;
import com.eldevik.library.login.register.RegisterActivity;
import com.eldevik.library.sdk.http.Httpcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules under the account screens: input checks and the server's errno 11, 12, 13. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest extends ServerTest {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The test waits on the latest toast rather than acting right after the click, because a
     * screen may answer only once a server reply arrives. If a toast with the same text is already
     * the latest one, the wait is satisfied at once.
     */
    private static void tapAndExpect(android.app.Activity screen, int id, String toast) {
        screen.findViewById(id).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void validators() {
        // A phone number passes with 11 digits starting with 1. A leading 2, only ten digits, or a
        // trailing letter each make it fail.
        assertTrue(Httpcode.isCellPhoneNumber("13812345678"));
        assertFalse(Httpcode.isCellPhoneNumber("23812345678"));
        assertFalse(Httpcode.isCellPhoneNumber("1381234567"));
        assertFalse(Httpcode.isCellPhoneNumber("1381234567a"));
        assertTrue(Httpcode.isEmail("Rider.One@example.com"));
        assertFalse(Httpcode.isEmail("rider@example"));
        // A password passes with 6 to 20 letters or digits: abc123 has 6 and the next one has 20.
        // abc12 has 5 and the one after the 20-character case has 21, so both fail. abc 123 has 7
        // characters but fails because of the space.
        assertTrue(Httpcode.isPasswordValid("abc123"));
        assertTrue(Httpcode.isPasswordValid("a1234567890123456789"));
        assertFalse(Httpcode.isPasswordValid("abc12"));
        assertFalse(Httpcode.isPasswordValid("a12345678901234567890"));
        assertFalse(Httpcode.isPasswordValid("abc 123"));
    }

    @Test
    public void loginChecksItsInputBeforeSending() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each tap supplies one more field, so the toasts appear in the order the screen checks
        // them: empty account, then empty password, then account format.
        tapAndExpect(screen, R.id.loginButtonlogin, "请输入账号");
        type(screen, R.id.loginEditTextUsername, "rider");
        tapAndExpect(screen, R.id.loginButtonlogin, "请输入密码");
        type(screen, R.id.loginEditTextPassword, "abc123");
        // rider is neither an 11-digit phone number nor an email, so the account format check
        // refuses it.
        tapAndExpect(screen, R.id.loginButtonlogin, "账号格式错误");
        type(screen, R.id.loginEditTextUsername, "13812345678");
        // A valid phone number passes the account check, so the '!' in the password now triggers
        // the letters-or-digits toast.
        type(screen, R.id.loginEditTextPassword, "abc!23");
        tapAndExpect(screen, R.id.loginButtonlogin, "请输入六到二十个字母或数字");
    }

    @Test
    public void registerShowsBadInputNoNetworkRegisteredPhoneAndWrongCode() {
        // The phone is put on the server first, so the second code request is refused as an
        // already registered number.
        server.addAccount("13811112222", "taken111");
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity screen = controller.get();
        // With only ten digits the number fails the local format check.
        type(screen, R.id.registerEditTextUsername, "1381111222");
        tapAndExpect(screen, R.id.getVerificationCodeButton, "账号格式不正确");
        type(screen, R.id.registerEditTextUsername, "13811112222");
        tapAndExpect(screen, R.id.getVerificationCodeButton, "此手机号已注册");

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same code request for the registered phone now stops at the
        // connectivity toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapAndExpect(screen, R.id.getVerificationCodeButton, "网络未连接，请检查网络");

        // The active network stays null for the rest of this test. The register button's password
        // check and the wrong code 000000 still each produce their own toast.
        type(screen, R.id.registerEditTextUsername, "13811113333");
        type(screen, R.id.registerEditTextVerificationCode, "000000");
        type(screen, R.id.registerEditTextPassword, "short");
        tapAndExpect(screen, R.id.registerButtonRegister, "密码格式不正确");
        type(screen, R.id.registerEditTextPassword, "longer11");
        tapAndExpect(screen, R.id.registerButtonRegister, "验证码错误");
        // A refused registration must leave the register screen open.
        assertFalse(screen.isFinishing());
        controller.destroy();
    }

    @Test
    public void resetForUnknownUserUnlocksTheName() {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.editTextUsername, "nobody@example.com");
        tapAndExpect(screen, R.id.getVerificationCodeButton, "用户名不存在");
        // After the unknown-name refusal, both the name field and the code button must be enabled
        // again, and the server must record no code for that address.
        assertTrue(screen.findViewById(R.id.editTextUsername).isEnabled());
        assertTrue(screen.findViewById(R.id.getVerificationCodeButton).isEnabled());
        assertEquals(null, server.codeSentTo("nobody@example.com"));
    }
}
