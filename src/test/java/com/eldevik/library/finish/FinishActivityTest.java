package com.eldevik.library.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.eldevik.bike.R;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.running.KilometerListItem;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.share.ShareActivity;
import com.eldevik.library.sync.MyApp;
import com.eldevik.ride.RideHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishActivityTest {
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

    private ActivityController<FinishActivity> open(int from) {
        Intent intent = new Intent(MyApp.get(), FinishActivity.class).putExtra("fileName", "" + START)
                .putExtra("from", from);
        ActivityController<FinishActivity> controller = Robolectric.buildActivity(FinishActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedRideShowsItsPagesAndSavesThenCloses() throws Exception {
        RideHost.writeRide(START);
        FinishActivity activity = open(1).get();
        RideHost.screenshot(activity, "finish-route");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.backImageView).getVisibility());
        View root = activity.findViewById(R.id.fragment_container);
        assertEquals("2.1km", text(root, R.id.distanceTextView));
        assertEquals("00:12:00", text(root, R.id.durationTextView));
        assertEquals("10.5", text(root, R.id.paceTextView)); // km/h

        activity.findViewById(R.id.main_plan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RideHost.screenshot(activity, "finish-graphs");
        assertNotNull(root.findViewById(R.id.stepFrequencyLineGraphView));

        activity.findViewById(R.id.main_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RideHost.screenshot(activity, "finish-details");
        assertEquals("2.1 km", text(root, R.id.totalDistanceTextView));
        assertEquals("10.5 km/h", text(root, R.id.averagePaceTextView));
        assertEquals("速度", text(root, R.id.paceNameTextView));

        activity.findViewById(R.id.main_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RideHost.screenshot(activity, "finish-kilometres");
        ListView kilometres = root.findViewById(R.id.contentListView);
        assertEquals(2, kilometres.getCount());
        View secondKm = kilometres.getAdapter().getView(1, null, kilometres);
        assertEquals("10.00", text(secondKm, R.id.paceTextView));
        assertEquals("00:06:00", text(secondKm, R.id.durationTextView));

        // save: the record goes up, then its file; the screen closes only once both are done
        activity.findViewById(R.id.tickImageView).performClick();
        RideHost.answerDialog(true);
        RideHost.waitUntil(() -> {
            assertTrue(!activity.isFinishing() || host.server.rideFile(RideHost.RIDER, START) != null);
            return activity.isFinishing();
        });
        assertEquals(2100, host.server.records(RideHost.RIDER).get(START).getInt("distance"));
        assertEquals(720, new JSONObject(host.server.rideFile(RideHost.RIDER, START))
                .getJSONObject("details").getInt("duration"));
        RecordPackage record = RecordPackage.selectByRecordPackageId(START);
        assertEquals(1, record.getRecordPackageIsupload());
        assertEquals(1, record.getRecordPackageIsossupload());
    }

    @Test
    public void discardedRideLeavesNoFileOrRecord() throws Exception {
        RideHost.writeRide(START);
        FinishActivity activity = open(1).get();
        activity.findViewById(R.id.tickImageView).performClick();
        RideHost.answerDialog(false);
        assertTrue(activity.isFinishing());
        assertNull(FileUtils.readFile("" + START, activity));
        assertNull(RecordPackage.selectByRecordPackageId(START));
        assertTrue(host.server.records(RideHost.RIDER).isEmpty());
    }

    @Test
    public void rideFromHistoryOnlyGoesBackOrShares() throws Exception {
        RideHost.writeRide(START);
        FinishActivity activity = open(2).get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tickImageView).getVisibility());
        activity.findViewById(R.id.shareImageView1).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("" + START, share.getStringExtra("fileName"));
        activity.findViewById(R.id.backImageView).performClick();
        assertTrue(activity.isFinishing());
        assertNotNull(FileUtils.readFile("" + START, activity));
        assertFalse(RecordPackage.selectAllRecordPackages().isEmpty());
    }
}
