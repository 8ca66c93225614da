/*
 * Covers registration from a cold start and the register screen's countdown thread. The first test
 * drives AppHost through the welcome, guide and register screens, using the code the server
 * recorded for the phone. The app must end on StartActivity with the account stored. The second
 * test reads the private hHandler field and requires its looper thread to stop once the screen is
 * destroyed.
 */
package com.eldevik.library.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldevik.bike.R;
import com.eldevik.host.AppHost;
import com.eldevik.host.ServerTest;
import com.eldevik.library.login.register.RegisterActivity;
import com.eldevik.process1start.page1start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTest {
    private static final String PHONE = "13912345678";

    @Test
    public void firstStartRegistersWithTheTextedCodeAndOpensTheMainScreen() {
        AppHost host = new AppHost(null);
        host.launch();
        // 1100 ms of host time lets the welcome screen move on to the guide before the pager is
        // looked up.
        host.pass(Duration.ofMillis(1100));
        ViewPager pager = host.top().findViewById(R.id.viewpager);
        // Index 4 is the last of the guide's five pages.
        pager.setCurrentItem(4, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.start);
            if (start.getVisibility() == View.VISIBLE) start.performClick();
        }
        host.top().findViewById(R.id.registerButton).performClick();
        // settle lets the register screen become the top screen before it is cast.
        host.settle();
        RegisterActivity screen = (RegisterActivity) host.top();
        Button getCode = screen.findViewById(R.id.getVerificationCodeButton);
        ((EditText) screen.findViewById(R.id.registerEditTextUsername)).setText(PHONE);
        getCode.performClick();
        // The wait is capped at 5 seconds of host time. Reaching 59 means the countdown has
        // started, and both the phone field and the code button must be disabled while it runs.
        host.until(() -> getCode.getText().toString().equals("59"), Duration.ofSeconds(5));
        assertFalse(getCode.isEnabled());
        assertFalse(screen.findViewById(R.id.registerEditTextUsername).isEnabled());
        String code = server.codeSentTo(PHONE);
        assertNotNull(code);

        ((EditText) screen.findViewById(R.id.registerEditTextVerificationCode)).setText(code);
        ((EditText) screen.findViewById(R.id.registerEditTextPassword)).setText("bike2024");
        screen.findViewById(R.id.registerButtonRegister).performClick();
        host.until(() -> host.top() instanceof StartActivity, Duration.ofSeconds(10));
        // The list records every screen shown, in order. A second WelcomeActivity after
        // RegisterActivity means registering goes back through the welcome screen before
        // StartActivity.
        assertEquals("[WelcomeActivity, GuideActivity, RegisterActivity, WelcomeActivity, StartActivity]",
                host.screens().toString());
        assertEquals(PHONE, screen.getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE)
                .getString("account", null));
        // the welcome screen's profile download ran in the session registering opened
        assertEquals(0, screen.getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE)
                .getInt("is_session_expired", 0));
        host.close();
    }

    @Test
    public void closingTheScreenEndsItsCountdownThread() throws InterruptedException {
        ActivityController<RegisterActivity> controller =
                Robolectric.buildActivity(RegisterActivity.class).setup();
        // ReflectionHelpers reads the private field by its name, so renaming hHandler breaks this
        // test.
        Handler countdown = ReflectionHelpers.getField(controller.get(), "hHandler");
        Thread thread = countdown.getLooper().getThread();
        controller.destroy();
        // join waits up to 2000 ms, then isAlive tells whether the thread ended within that time.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
