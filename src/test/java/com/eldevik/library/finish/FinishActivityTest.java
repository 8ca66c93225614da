/*
 * Drives the ride summary screen over a ride that RideHost.writeRide puts in place, with
 * RideHost's server answering uploads. Each test opens the screen by intent, giving the ride's
 * start time as the file name and a from value. The value 1 marks a just-finished ride that is
 * saved or discarded, and 2 marks one opened from history that only goes back or shares. Saving
 * must send the record and then the file before the screen closes. Discarding must leave no file,
 * record or changed plan progress.
 */
package com.eldevik.library.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.eldevik.bike.R;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.runData.Plan;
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
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishActivityTest {
    /**
     * Start time in epoch seconds; it serves both as the ride's record id and, as a decimal
     * string, as its file name.
     */
    private static final int START = 1700000000;
    private RideHost host;

    @Before
    public void setUp() throws Exception {
        // A new RideHost per test, stopped in tearDown, so no server outlives its test.
        host = new RideHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private ActivityController<FinishActivity> open(int from) {
        Intent intent = new Intent(MyApp.get(), FinishActivity.class).putExtra("fileName", "" + START)
                .putExtra("from", from);
        // setup() takes the activity from create to visible; the idle then runs what it posted to
        // the main looper, so the views are filled before any assertion.
        ActivityController<FinishActivity> controller = Robolectric.buildActivity(FinishActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The area the map's first polygon encloses (shoelace), in square degrees: 0 for a bowtie. */
    private static double maskArea(Activity activity) {
        List<LatLng> points = ((MapView) activity.findViewById(R.id.map)).getMap().getPolygons().get(0).getPoints();
        double twice = 0;
        // Sums the cross products of consecutive vertices, wrapping the last back to the first
        // through the modulo. For the unit square (0,0),(1,0),(1,1),(0,1), the terms are 0, 1, 1
        // and 0, so the sum is 2 and the area is 1.
        for (int i = 0; i < points.size(); i++) {
            LatLng a = points.get(i), b = points.get((i + 1) % points.size());
            twice += a.longitude * b.latitude - b.longitude * a.latitude;
        }
        return Math.abs(twice / 2);
    }

    @Test
    public void finishedRideShowsItsPagesAndSavesThenCloses() throws Exception {
        RideHost.writeRide(START);
        FinishActivity activity = open(1).get();
        RideHost.screenshot(activity, "finish-route");
        assertEquals(130 * 129, maskArea(activity), 1e-6); // the grey mask covers its whole rectangle
        // A just-finished ride (from 1) hides the back button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.backImageView).getVisibility());
        View root = activity.findViewById(R.id.fragment_container);
        // writeRide's default ride is 2100 m over 720 s, the figures the server receives below.
        // That gives 2.1 km in 12 minutes, and 2.1 / 0.2 h = 10.5 km/h.
        assertEquals("2.1km", text(root, R.id.distanceTextView));
        assertEquals("00:12:00", text(root, R.id.durationTextView));
        assertEquals("10.5", text(root, R.id.paceTextView)); // km/h

        // Each page button swaps the page inside fragment_container; the idle lets that swap run
        // before views are looked up under root.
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
        // 2.1 km makes two kilometre rows. The second covers 1 km in 360 s, shown as 00:06:00 and
        // 10.00 km/h.
        assertEquals(2, kilometres.getCount());
        View secondKm = kilometres.getAdapter().getView(1, null, kilometres);
        assertEquals("10.00", text(secondKm, R.id.paceTextView));
        assertEquals("00:06:00", text(secondKm, R.id.durationTextView));

        // save: the record goes up, then its file; the screen closes only once both are done
        activity.findViewById(R.id.tickImageView).performClick();
        // Confirms the save dialog.
        RideHost.answerDialog(true);
        // The inner assertion runs on every poll. If the screen is finishing before the ride file
        // is on the server, the test fails at that moment rather than at the end.
        RideHost.waitUntil(() -> {
            assertTrue(!activity.isFinishing() || host.server.rideFile(RideHost.RIDER, START) != null);
            return activity.isFinishing();
        });
        // The server holds the 2100 m record and a file whose duration is 720 s, matching the
        // 2.1km and 00:12:00 shown on screen.
        assertEquals(2100, host.server.records(RideHost.RIDER).get(START).getInt("distance"));
        assertEquals(720, new JSONObject(host.server.rideFile(RideHost.RIDER, START))
                .getJSONObject("details").getInt("duration"));
        // After a save both upload flags of the local record end at 1.
        RecordPackage record = RecordPackage.selectByRecordPackageId(START);
        assertEquals(1, record.getRecordPackageIsupload());
        assertEquals(1, record.getRecordPackageIsossupload());
    }

    @Test
    public void discardedRideLeavesNoFileOrRecord() throws Exception {
        RideHost.writeRide(START);
        FinishActivity activity = open(1).get();
        activity.findViewById(R.id.tickImageView).performClick();
        // Declining closes the screen at once with no wait. The file, the stored record and any
        // server record must all be absent.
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
        // Opened from history (from 2), the screen hides the tick, so the ride cannot be saved
        // again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tickImageView).getVisibility());
        activity.findViewById(R.id.shareImageView1).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the same file name the finish screen was opened with.
        assertEquals("" + START, share.getStringExtra("fileName"));
        activity.findViewById(R.id.backImageView).performClick();
        assertTrue(activity.isFinishing());
        // Leaving a ride opened from history keeps both its file and its record.
        assertNotNull(FileUtils.readFile("" + START, activity));
        assertFalse(RecordPackage.selectAllRecordPackages().isEmpty());
    }

    @Test
    public void kilometreOfNoDurationGetsNoBar() throws Exception {
        RideHost.writeRide(START, "自由锻炼", 300, 0, 360);
        FinishActivity activity = open(2).get();
        activity.findViewById(R.id.main_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView kilometres = activity.findViewById(R.id.contentListView);
        View zeroKm = kilometres.getAdapter().getView(1, null, kilometres);
        // The second kilometre row of this ride has no duration, and its pace bar must be laid out
        // with width 0.
        assertEquals(0, zeroKm.findViewById(R.id.paceHorizontalBar).getLayoutParams().width);
    }

    @Test
    public void discardedPlanRideLeavesThePlanProgressAsItWas() throws Exception {
        // The plan's cursor sits at package order 3 and is already flagged as uploaded. Discarding
        // a ride of that plan must move neither the order nor the flag.
        Plan plan = new Plan();
        plan.setPlanId(1001);
        plan.setPlanName("健康基础");
        plan.insert();
        Cursor cursor = new Cursor();
        cursor.setCursorId(1001);
        cursor.setCursorPlanid(1001);
        cursor.setCursorPlanpackageorder(3);
        cursor.setCursorIsupload(1);
        cursor.insert();
        RideHost.writeRide(START, "健康基础", 300, 360);
        open(1).get().findViewById(R.id.tickImageView).performClick();
        RideHost.answerDialog(false);
        assertEquals(3, Cursor.selectByPlanId(1001).getCursorPlanpackageorder());
        assertEquals(1, Cursor.selectByPlanId(1001).getCursorIsupload());

        // with no progress before the ride, none is left after it
        Cursor.deleteAllCursors();
        // The ride is written again because the discard above removed its file.
        RideHost.writeRide(START, "健康基础", 300, 360);
        open(1).get().findViewById(R.id.tickImageView).performClick();
        RideHost.answerDialog(false);
        assertNull(Cursor.selectByPlanId(1001));
    }

    @Test
    public void graphRangesReadUnderADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY decimals format with a comma, as in 1040,3. The range must still
        // come out as 998 and 1040.3, which is 1040.26 shown to one decimal.
        Locale.setDefault(Locale.GERMANY);
        try {
            List<Double> altitude = Arrays.asList(998.0, 1040.26, 1012.5);
            LineGraphViewModel graph = new LineGraphViewModel(altitude, 600, LineGraphViewModel.ALTITUDE);
            assertEquals(998, graph.getDisplayedMinValue(), 1e-9);
            assertEquals(1040.3, graph.getDisplayedMaxValue(), 1e-9);
            // The page3finish LineGraphViewModel, built with the same arguments, must give the
            // same range.
            com.eldevik.process1start.page3finish.LineGraphViewModel other =
                    new com.eldevik.process1start.page3finish.LineGraphViewModel(altitude, 600, LineGraphViewModel.ALTITUDE);
            assertEquals(998, other.getDisplayedMinValue(), 1e-9);
            assertEquals(1040.3, other.getDisplayedMaxValue(), 1e-9);
        } finally {
            // Locale.setDefault is process-wide, so the finally block restores it even when an
            // assertion fails; later tests would otherwise run under the German locale.
            Locale.setDefault(locale);
        }
    }

    /**
     * Takes the save path through the other package's FinishActivity, reached by the back key
     * instead of the tick, on a device reporting no mobile network.
     */
    @Test
    public void otherFinishPageMasksItsMapAndSavesOnAWifiOnlyDevice() throws Exception {
        RideHost.writeRide(START);
        Intent intent = new Intent(MyApp.get(), com.eldevik.process1start.page3finish.FinishActivity.class)
                .putExtra("fileName", "" + START).putExtra("from", 1);
        Activity activity = Robolectric.buildActivity(com.eldevik.process1start.page3finish.FinishActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This screen's map mask must enclose the same area as the first screen's.
        assertEquals(130 * 129, maskArea(activity), 1e-6);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
        // The back key brings up the save dialog here, which the next line confirms.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        RideHost.answerDialog(true);
        // The screen closing marks the end of the save; by then the server must hold the 2100 m
        // record despite the missing mobile network.
        RideHost.waitUntil(activity::isFinishing);
        assertEquals(2100, host.server.records(RideHost.RIDER).get(START).getInt("distance"));
    }
}
