/*
 * Runs the reset-password flow end to end against the inherited test server. It asks for a code
 * for a known phone and reads the code the server recorded. It then sets a new password and checks
 * which password the server now accepts. The code button becoming disabled, and its text counting
 * down, are the signs that the request went out.
 */
package com.eldevik.library.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;

import com.eldevik.bike.R;
import com.eldevik.host.Accounts;
import com.eldevik.host.ServerTest;
import com.eldevik.library.login.forgetpassword.ForgetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest extends ServerTest {
    private static final String PHONE = "13700001111";

    @Test
    public void codeCountdownResetThenLoginWithNewPassword() {
        server.addAccount(PHONE, "forgot11");
        ActivityController<ForgetPasswordActivity> controller =
                Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        ForgetPasswordActivity screen = controller.get();
        Button getCode = screen.findViewById(R.id.getVerificationCodeButton);
        ((EditText) screen.findViewById(R.id.editTextUsername)).setText(PHONE);
        getCode.performClick();
        // The disabled button is waited for before the code is read from the server's record for
        // the phone.
        waitUntil(() -> !getCode.isEnabled());
        String code = server.codeSentTo(PHONE);
        assertNotNull(code);
        // The button text reaching 59 shows that the countdown started after the code was sent.
        waitUntil(() -> getCode.getText().toString().equals("59"));

        ((EditText) screen.findViewById(R.id.editTextVerificationCode)).setText(code);
        ((EditText) screen.findViewById(R.id.editTextPassword)).setText("remember22");
        screen.findViewById(R.id.resetPasswordButton).performClick();
        waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        controller.destroy();

        // Accounts.login returns 1 for the old password and 0 for the new one. After the reset,
        // only remember22 signs in.
        assertEquals(1, Accounts.login(PHONE, "forgot11"));
        assertEquals(0, Accounts.login(PHONE, "remember22"));
    }
}
