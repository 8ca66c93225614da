/*
 * Opens the share screen on a ride written by RideHost and follows each WeChat button through
 * WXAPIFactory, whose static lastReq holds the last request the screen sent. The friend button
 * must send a session-scene request with a thumbnail and lead to WXEntryActivity, which finishes
 * at once. The moments button sends a timeline request, and cancel finishes the share screen. A
 * RideHost is created before each test and stopped after it.
 */
package com.eldevik.library.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.eldevik.bike.R;
import com.eldevik.bike.wxapi.WXEntryActivity;
import com.eldevik.library.sync.MyApp;
import com.eldevik.ride.RideHost;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    /**
     * Start time of the written ride; as a string it is also the fileName extra the share screen
     * opens.
     */
    private static final int START = 1700000000;
    private RideHost host;

    @Before
    public void setUp() throws Exception {
        host = new RideHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void sharePictureGoesToWeChatWhichAnswersTheEntryActivity() throws Exception {
        RideHost.writeRide(START);
        Intent intent = new Intent(MyApp.get(), ShareActivity.class).putExtra("fileName", "" + START);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The share dialog is expected only once the main looper has run 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RideHost.screenshot(dialog.getWindow().getDecorView(), "share-dialog");

        // to a friend: WeChat gets the composed picture and answers through WXEntryActivity
        dialog.findViewById(R.id.wechat).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertNotNull(req.message.thumbData);
        RideHost.screenshot(req.message.mediaObject.image, "share-picture");
        // The answer is an intent started from the share activity; building WXEntryActivity on it
        // shows it handles the answer and finishes.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());

        // the timeline, once a second has passed; cancel closes the share screen
        Thread.sleep(1000);
        // The real one-second sleep is wall-clock time, not looper time, and it must pass before
        // the moments tap is honoured.
        dialog.findViewById(R.id.wechat_moments).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
        dialog.findViewById(R.id.ButtonCancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
