package com.eldevik.library.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.eldevik.bike.R;
import com.eldevik.host.ServerTest;
import com.eldevik.library.login.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTest {
    private static final String PHONE = "13912345678";

    @Test
    public void codeCountdownThenRegisteredAndLoggedIn() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity screen = controller.get();
        Button getCode = screen.findViewById(R.id.getVerificationCodeButton);
        ((EditText) screen.findViewById(R.id.registerEditTextUsername)).setText(PHONE);
        getCode.performClick();
        waitUntil(() -> !getCode.isEnabled());
        String code = server.codeSentTo(PHONE);
        assertNotNull(code);
        waitUntil(() -> getCode.getText().toString().equals("59"));
        assertFalse(screen.findViewById(R.id.registerEditTextUsername).isEnabled());

        ((EditText) screen.findViewById(R.id.registerEditTextVerificationCode)).setText(code);
        ((EditText) screen.findViewById(R.id.registerEditTextPassword)).setText("bike2024");
        screen.findViewById(R.id.registerButtonRegister).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, screen.getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE)
                .getString("account", null));
        assertNotNull(screen.getSharedPreferences("CookiePref", Context.MODE_PRIVATE)
                .getString("sessionCookie", null));
        controller.destroy();
    }
}
