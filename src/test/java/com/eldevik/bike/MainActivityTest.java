/*
 * Robolectric tests of the main screen, each launched with a signed-in account against the test
 * server from ServerTest. The first checks that launching goes from the welcome screen to
 * StartActivity, that the downloaded nickname reaches UserInfo, and that an update check logged
 * output under its tag. The second taps every bottom-bar tab and checks which activity is on top
 * afterwards.
 */
package com.eldevik.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldevik.host.AppHost;
import com.eldevik.host.ServerTest;
import com.eldevik.host.SignedIn;
import com.eldevik.library.data.UserInfo;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process2plan.page0mode.ModeActivity;
import com.eldevik.process3history.page1history.HistoryActivity;
import com.eldevik.process4setting.page1setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    @Test
    public void loggedInStartDownloadsTheProfileAndOpensTheMainScreen() {
        // The nickname passed here is what the server returns as the profile, and it is checked
        // against UserInfo below.
        AppHost host = SignedIn.launch(server, "13800003333", "Lin");

        assertEquals("[WelcomeActivity, StartActivity]", host.screens().toString());
        assertEquals("Lin", UserInfo.getUserinfo().getNickname());
        assertFalse(ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
    }

    @Test
    public void bottomBarSwitchesTabs() {
        // A null nickname is enough here, since this test checks only navigation.
        AppHost host = SignedIn.launch(server, "13800004444", null);
        Activity start = host.top();
        assertTrue(start instanceof StartActivity);
        tap(host, R.id.main_plan);
        assertTrue(host.top() instanceof ModeActivity);
        tap(host, R.id.main_history);
        assertTrue(host.top() instanceof HistoryActivity);
        tap(host, R.id.main_set);
        assertTrue(host.top() instanceof SettingActivity);
        tap(host, R.id.main_sport);
        // Going back to the sport tab must bring back the same StartActivity instance, not a new
        // one.
        assertSame(start, host.top());
    }

    static void tap(AppHost host, int tabId) {
        // Reaches the tab bar through MainActivity's static radioGroup, so a MainActivity must
        // already exist. host.settle() runs before the caller's assertions.
        MainActivity.radioGroup.findViewById(tabId).performClick();
        host.settle();
    }
}
