/*
 * Runs a first launch from an empty app through welcome, guide and login to the start screen
 * against the ServerTest server, with AppHost tracking the stack of screens and the host time
 * passed. The welcome screen must create Bike.db at once and stay up between 0.9 and 1.1 s before
 * the guide replaces it. After login the welcome screen opens again and hands on to StartActivity,
 * and AccountPref's isLogin becomes 1.
 */
package com.eldevik.process0login.page1welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.eldevik.bike.MainActivity;
import com.eldevik.bike.R;
import com.eldevik.host.AppHost;
import com.eldevik.host.ServerTest;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.login.login.LoginActivity;
import com.eldevik.process1start.page1start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends ServerTest {

    @Test
    public void firstStartInstallsTheDatabaseShowsTheGuideAfterASecondAndLoginOpensTheMainScreen() {
        server.addAccount("13800001111", "secret77");
        AppHost host = new AppHost(null);
        host.launch();
        assertTrue(host.top() instanceof WelcomeActivity);
        assertTrue(host.top().getDatabasePath("Bike.db").exists());
        // 900 ms is still under the welcome delay; 200 ms more crosses it, which bounds the delay
        // between 0.9 and 1.1 s.
        host.pass(Duration.ofMillis(900));
        assertTrue(host.top() instanceof WelcomeActivity);
        host.pass(Duration.ofMillis(200));
        GuideActivity guide = (GuideActivity) host.top();

        ViewPager pager = guide.findViewById(R.id.viewpager);
        // Jumps to page 4 without animation; the pager holds several pages as children, so only
        // the start view that is visible is clicked.
        pager.setCurrentItem(4, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.start);
            if (start.getVisibility() == View.VISIBLE) start.performClick();
        }
        guide.findViewById(R.id.loginButton).performClick();
        host.settle();
        LoginActivity login = (LoginActivity) host.top();
        ((EditText) login.findViewById(R.id.loginEditTextUsername)).setText("13800001111");
        ((EditText) login.findViewById(R.id.loginEditTextPassword)).setText("secret77");
        login.findViewById(R.id.loginButtonlogin).performClick();
        // Login answers from the server asynchronously, so until waits up to 10 s for
        // StartActivity.
        host.until(() -> host.top() instanceof StartActivity, Duration.ofSeconds(10));

        assertEquals("[WelcomeActivity, GuideActivity, LoginActivity, WelcomeActivity, StartActivity]",
                host.screens().toString());
        assertEquals(1, host.top().getSharedPreferences("AccountPref", Context.MODE_PRIVATE)
                .getInt("isLogin", 0));
    }
}
