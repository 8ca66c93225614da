/*
 * Seeds rides either locally through ride() or on the server through rideFromAnotherPhone. Opens
 * HistoryActivity through the signed-in app (openTab) or directly by controller. Waits for the
 * sync dialog of the first resume to close before reading totals, chart bars or list rows. Several
 * tests hold the server's monitor so a file download stays pending while the list is rebuilt, then
 * check that the tap still opens the right ride. BaseActivity.isActive and the cached nickname are
 * static, so setUp and tearDown reset them.
 */
package com.eldevik.library.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.android.volley.Request;
import com.eldevik.bike.MainActivity;
import com.eldevik.bike.R;
import com.eldevik.host.AppHost;
import com.eldevik.library.BaseActivity;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.finish.FinishActivityModel;
import com.eldevik.library.running.KilometerListItem;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.OssDownloadSync;
import com.eldevik.process3history.page1history.HistoryActivity;
import com.eldevik.ride.RideHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The history tab over rides stored as the ride screens store them, synced with the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HistoryTabTest {
    private RideHost host;
    private String nickname;

    @Before
    public void setUp() throws Exception {
        BaseActivity.isActive = 0; // a fresh app process: the first resume asks for a sync
        host = new RideHost();
        // Kept so tearDown can put back the cached profile's nickname after a test changes it.
        nickname = UserInfo.getUserinfo().getNickname();
    }

    @After
    public void tearDown() {
        host.stop();
        UserInfo.getUserinfo().setNickname(nickname); // the profile cache outlives the test
    }

    /** Start time (epoch seconds) of a ride at that hour, local time. */
    private static int start(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based. Milliseconds left over from getInstance are dropped by the
        // division, giving whole epoch seconds that serve as both record id and file name.
        calendar.set(year, month - 1, day, hour, 0, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /** A ride as RunningActivityModel leaves it: its file (FinishActivityModel) and its record. */
    private static int ride(int startTime, int distance, int duration, int heat) throws Exception {
        List<Double> values = new ArrayList<>(Arrays.asList(20.0, 21.0));
        // The file is saved under the start time as its name, the name the finish screen is later
        // opened with.
        new FinishActivityModel(Arrays.asList(new LatLng(34.2, 108.9), new LatLng(34.21, 108.9)), values, values,
                values, values, new ArrayList<KilometerListItem>(), distance, heat, duration, "自由骑行", 0,
                startTime, null).saveToFile("" + startTime, MyApp.get());
        Calendar calendar = Calendar.getInstance();
        // startTime * 1000L widens to long before multiplying; an int product would overflow for
        // present-day times.
        calendar.setTimeInMillis(startTime * 1000L);
        RecordPackage recordPackage = new RecordPackage();
        // Built from the local calendar and unpadded, as in 2024-3-6, the same form the list shows
        // as its day titles.
        recordPackage.setRecordPackageDate(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1)
                + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        recordPackage.setRecordPackageDistance(distance);
        recordPackage.setRecordPackageDuration(duration);
        recordPackage.setRecordPackageHeat(heat);
        recordPackage.setRecordPackageId(startTime);
        recordPackage.setRecordPackagePlanname("自由骑行");
        // Integer division, so duration must be nonzero; 4000 m over 400 s stores 10.
        recordPackage.setRecordPackageSpeedavg(distance / duration);
        recordPackage.update();
        return startTime;
    }

    /** Starts the app signed in, opens its history tab and waits until the tab's sync dialog has closed. */
    private static HistoryActivity openTab() {
        // isLogin is set before launch, as SignedIn does after its login; the history tab is then
        // chosen through MainActivity's static radio group.
        MyApp.get().getSharedPreferences("AccountPref", Context.MODE_PRIVATE).edit().putInt("isLogin", 1).commit();
        AppHost app = new AppHost(null);
        app.launch();
        MainActivity.radioGroup.findViewById(R.id.main_history).performClick();
        app.settle();
        // settle lets the tab switch finish, so the top activity is the HistoryActivity.
        HistoryActivity tab = (HistoryActivity) app.top();
        // The first resume shows a sync dialog. Waiting for it to close, then idling one more
        // second, runs the chart's first scroll before the views are read.
        RideHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return tab;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void post(String path, JSONObject body) {
        boolean[] done = {false};
        // done turns true on either answer, so a failed post also ends the wait instead of timing
        // out; the response itself is not checked.
        MyApp.get().getRequestQueue().add(new CookieRequest(Request.Method.POST, "http://api.example:8888/" + path,
                body, response -> done[0] = true, error -> done[0] = true));
        RideHost.waitUntil(() -> done[0]);
    }

    /** A ride another phone of the same rider uploaded: its record and its file. */
    private static void rideFromAnotherPhone(int startTime, String date, int distance) throws Exception {
        // Sends the record through the sync call with syn_time 0, then its file content in a
        // second post, so the phone under test holds neither. speed_avg is the integer distance /
        // 600, giving 5 for 3000 m.
        post("bike/sync_records/", new JSONObject().put("syn_time", 0).put("records", new JSONArray().put(
                new JSONObject().put("record_id", startTime).put("date", date).put("distance", distance)
                        .put("duration", 600).put("heat", 90000).put("heart", 0).put("cadence", 0)
                        .put("plan_name", "速度训练").put("speed_avg", distance / 600))));
        post("bike/upload_record_file/", new JSONObject().put("record_id", startTime).put("content",
                new JSONObject().put("details", new JSONObject().put("duration", 600)).toString()));
    }

    @Test
    public void totalsCountEveryStoredRide() throws Exception {
        UserInfo.getUserinfo().setNickname("小明");
        ride(start(2024, 3, 4, 8), 5230, 1800, 245600);
        ride(start(2024, 3, 4, 18), 1500, 1925, 4400);
        ride(start(2024, 3, 6, 8), 3000, 600, 50000);

        HistoryActivity tab = openTab();
        screenshot(tab, "tab");
        // Distance 5230+1500+3000 = 9730 m shows as 9.73km, and time 1800+1925+600 = 4325 s shows
        // as 01:12:05. Heat 245600+4400+50000 = 300000 shows as 300.0kcal, and rides on the 4th
        // and 6th make two days.
        assertEquals("9.73km", text(tab, R.id.totalDistanceTextView));
        assertEquals("01:12:05", text(tab, R.id.totalTrainingTimeTextView));
        assertEquals("300.0kcal", text(tab, R.id.totalCalorieTextView));
        assertEquals("2天", text(tab, R.id.dayCountTextView));
        assertEquals("小明", text(tab, R.id.nicknameTextView));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.no_history_layout).getVisibility());
    }

    @Test
    public void barChartShowsTheBarItSettlesOn() throws Exception {
        ride(start(2024, 3, 4, 8), 1000, 100, 10000);
        ride(start(2024, 3, 6, 8), 2000, 200, 20000);
        ride(start(2024, 3, 11, 8), 4000, 400, 40000);
        HistoryActivity tab = openTab();
        BarChartHorizontalScrollView scrollView = tab.findViewById(R.id.horizontalScrollView);

        tab.findViewById(R.id.weekButton).performClick();
        scrollView.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling 30 px past one bar interval settles on the second week, the 11th. 400 s shows
        // as 00:06:40, 4000 m as 4 and heat 40000 as 40.
        scrollView.scrollTo(BarChartView.BAR_INTERVAL + 30, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:06:40", text(tab, R.id.recordTrainingTimeTextView));
        assertEquals("4", text(tab, R.id.recordDistanceTextView));
        assertEquals("40", text(tab, R.id.recordCalorieTextView));
        screenshot(tab, "week");
        scrollView.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Back at 0 the first week sums the 4th and 6th: 100+200 = 300 s and 1000+2000 = 3000 m.
        assertEquals("00:05:00", text(tab, R.id.recordTrainingTimeTextView));
        assertEquals("3", text(tab, R.id.recordDistanceTextView));

        tab.findViewById(R.id.monthButton).performClick();
        // All three rides fall in one month, giving a single month bar, while day grouping gives
        // each ride its own bar.
        assertEquals(1, ((BarChartView) tab.findViewById(R.id.barChartView)).getBarList().size());
        tab.findViewById(R.id.dayButton).performClick();
        assertEquals(3, ((BarChartView) tab.findViewById(R.id.barChartView)).getBarList().size());
    }

    @Test
    public void aChosenGroupingShowsItsTotalsAndOutlastsANewRide() throws Exception {
        ride(start(2024, 3, 4, 8), 1000, 100, 10000);
        ride(start(2024, 3, 6, 8), 2000, 200, 20000);
        // Opened by controller rather than openTab, so the same tab can later be paused and
        // resumed.
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity tab = controller.get();
        RideHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((BarChartHorizontalScrollView) tab.findViewById(R.id.horizontalScrollView)).scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(tab, R.id.recordDistanceTextView)); // the 4th

        tab.findViewById(R.id.weekButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(tab, R.id.recordDistanceTextView)); // its week

        BarChartView chart = tab.findViewById(R.id.barChartView);
        // The new ride's start is put 60 s past the chart's getLastModifyTime value. After pause
        // and resume the chart must keep the chosen week grouping, so the new ride adds a second
        // week bar.
        ride(chart.getLastModifyTime() + 60, 4000, 400, 40000);
        controller.pause().resume();
        assertEquals(2, chart.getBarList().size()); // still weeks: that one and this one
    }

    @Test
    public void aFlingRunsOutBeforeTheChartSnaps() throws Exception {
        for (int day = 1; day <= 8; day++) {
            // Eight daily rides, the 1st to the 8th, give eight day bars, enough width for a long
            // fling.
            HistoryRulesTest.ride(2024, 3, day, 1000, 100, 10000);
        }
        HistoryActivity tab = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RideHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past its first scroll to the end
        BarChartHorizontalScrollView scrollView = tab.findViewById(R.id.horizontalScrollView);
        scrollView.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A fast fling followed by ACTION_UP ends the touch while the fling is still moving.
        scrollView.fling(8000);
        scrollView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        for (int frame = 0; frame < 180; frame++) { // 3 s of 60 Hz frames; each draw moves the fling on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            scrollView.computeScroll();
        }
        // The fling must carry past five bar intervals, and the view must then rest on a whole
        // number of intervals, so the snap comes after the fling rather than in place of it.
        assertTrue(scrollView.getScrollX() > 5 * BarChartView.BAR_INTERVAL);
        assertEquals(0, scrollView.getScrollX() % BarChartView.BAR_INTERVAL);
    }

    @Test
    public void aRecreatedTabHoldsOneChart() throws Exception {
        ride(start(2024, 3, 4, 8), 1000, 100, 10000);
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        RideHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        controller.recreate(); // e.g. the phone turned
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation fragment_container must hold a single child, not the restored chart
        // plus a newly added one.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void listGroupsRidesByDayNewestFirst() throws Exception {
        ride(start(2024, 3, 4, 8), 1000, 100, 10000);
        ride(start(2024, 3, 6, 8), 2000, 200, 20000);
        ride(start(2024, 3, 6, 18), 4000, 400, 40000);
        HistoryActivity tab = openTab();

        tab.findViewById(R.id.historyListFragmentButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(tab, "list");
        ListView days = tab.findViewById(R.id.contentListView);
        // The rides fall on two days, listed newest first: the 6th with two rides, then the 4th.
        // Within the 6th, the 18:00 ride comes first, and its 4000 m and 400 s show as 4.00km and
        // 00:06:40.
        assertEquals(2, days.getCount());
        View newest = days.getChildAt(0);
        assertEquals("2024-3-6", ((TextView) newest.findViewById(R.id.weekTitle)).getText().toString());
        ListView newestRides = newest.findViewById(R.id.historyDetailDayListView);
        assertEquals(2, newestRides.getCount());
        View evening = newestRides.getAdapter().getView(0, null, newestRides);
        assertEquals("4.00km", ((TextView) evening.findViewById(R.id.distanceTextView)).getText().toString());
        assertEquals("00:06:40", ((TextView) evening.findViewById(R.id.durationTextView)).getText().toString());
        assertEquals("2024-3-4", ((TextView) days.getChildAt(1).findViewById(R.id.weekTitle)).getText().toString());

        tab.findViewById(R.id.barChartFragmentButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tab.findViewById(R.id.barChartView));
    }

    /**
     * Switches to the list page and taps the first ride of the newest day; with one stored ride,
     * that is the ride itself.
     */
    private static void tapFirstRide(HistoryActivity tab) {
        tab.findViewById(R.id.historyListFragmentButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rides = ((ListView) tab.findViewById(R.id.contentListView)).getChildAt(0)
                .findViewById(R.id.historyDetailDayListView);
        rides.performItemClick(rides.getChildAt(0), 0, 0);
    }

    @Test
    public void tappingARideOpensItsFinishScreen() throws Exception {
        int id = ride(start(2024, 3, 4, 8), 1000, 100, 10000);
        HistoryActivity tab = openTab();
        tapFirstRide(tab);
        // The started finish screen is looked for only after 200 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("" + id, intent.getStringExtra("fileName"));
        // from 2 is the history mode that FinishActivityTest checks offers only back and share.
        assertEquals(2, intent.getIntExtra("from", 0));
    }

    @Test
    public void aRideWithoutItsFileIsDownloadedThenOpened() throws Exception {
        int id = start(2024, 3, 4, 8);
        rideFromAnotherPhone(id, "2024-3-4", 3000);
        HistoryActivity tab = openTab();
        // The tab's sync brought the record down but not the file, so readFile gives null until
        // the ride is tapped.
        assertEquals(null, FileUtils.readFile("" + id, tab));

        tapFirstRide(tab);
        // Tapping a ride whose file is missing shows a download dialog. Once it closes, the file
        // must be stored and the finish screen started for that id.
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        RideHost.waitUntil(() -> !download.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(FileUtils.readFile("" + id, tab));
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("" + id, intent.getStringExtra("fileName"));
    }

    @Test
    public void aDownloadEndingAfterTheListWasRebuiltStillOpensTheRide() throws Exception {
        int id = start(2024, 3, 4, 8);
        rideFromAnotherPhone(id, "2024-3-4", 3000);
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity tab = controller.get();
        RideHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Dialog download;
        // While this block holds the server's monitor the download gets no answer, so the pause
        // and resume rebuild the list first; the ride must still open once the answer arrives.
        synchronized (host.server) { // the file is slow to come
            tapFirstRide(tab);
            download = ShadowDialog.getLatestDialog();
            controller.pause().resume(); // meanwhile the screen goes off and on: the list is rebuilt
        }
        RideHost.waitUntil(() -> !download.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("" + id, shadowOf(tab).getNextStartedActivity().getStringExtra("fileName"));
    }

    @Test
    public void theOtherHistoryListsDownloadEndingAfterARebuildStillOpensTheRide() throws Exception {
        int id = start(2024, 3, 4, 8);
        rideFromAnotherPhone(id, "2024-3-4", 3000);
        HistoryActivity tab = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RideHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The bare ListView only serves as parent for the adapter's day view; the process3history
        // adapter and model are built by hand instead of through the tab.
        ListView days = new ListView(tab);
        Dialog download;
        synchronized (host.server) { // the file is slow to come
            View day = new com.eldevik.process3history.page1history.HistoryAdapter(tab,
                    new com.eldevik.process3history.page1history.HistoryModel(tab)).getView(0, null, days);
            ((ListView) day.findViewById(R.id.historyDetailDayListView)).performItemClick(null, 0, 0);
            download = ShadowDialog.getLatestDialog();
            // A second adapter built while the download is pending plays the rebuilt list; the
            // first tap must still open its ride.
            new com.eldevik.process3history.page1history.HistoryAdapter(tab,
                    new com.eldevik.process3history.page1history.HistoryModel(tab)); // the list is rebuilt
        }
        RideHost.waitUntil(() -> !download.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("" + id, shadowOf(tab).getNextStartedActivity().getStringExtra("fileName"));
    }

    @Test
    public void aDownloadTheListFragmentsWaitOnOpensThatRide() throws Exception {
        int id = start(2024, 3, 4, 8);
        rideFromAnotherPhone(id, "2024-3-4", 3000);
        HistoryActivity tab = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RideHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Both HistoryListFragment classes are checked the same way. Each is added with no
        // container and commitNow, then receives a download of the ride as the
        // OssDownloadInterface it answers; it must start the finish screen for that id.
        for (android.app.Fragment list : new android.app.Fragment[] {new HistoryListFragment(),
                new com.eldevik.process3history.page1history.HistoryListFragment()}) {
            tab.getFragmentManager().beginTransaction().add(list, null).commitNow();
            new OssDownloadSync(tab, (OssDownloadSync.OssDownloadInterface) list).asyncDownload(tab, id);
            // peek leaves the intent in place for getNextStartedActivity to take, so the second
            // fragment starts from an empty queue.
            RideHost.waitUntil(() -> shadowOf(tab).peekNextStartedActivity() != null);
            assertEquals("" + id, shadowOf(tab).getNextStartedActivity().getStringExtra("fileName"));
        }
    }

    @Test
    public void enteringTheTabSyncsRecordsBothWaysThenUploadsFiles() throws Exception {
        int mine = ride(start(2024, 3, 4, 8), 1000, 100, 10000);
        int other = start(2024, 3, 5, 8);
        rideFromAnotherPhone(other, "2024-3-5", 3000);

        HistoryActivity tab = openTab();
        // isActive at 1 with the refresh flag cleared shows the first resume's sync has run to its
        // end.
        assertTrue(BaseActivity.isActive == 1 && !BaseActivity.isHistoryRefreshingNeeded);
        assertEquals(3000, RecordPackage.selectByRecordPackageId(other).getRecordPackageDistance());
        // The total counts the local 1000 m and the downloaded 3000 m: 4.00km.
        assertEquals("4.00km", text(tab, R.id.totalDistanceTextView));
        assertEquals(1000, host.server.records(RideHost.RIDER).get(mine).getInt("distance"));
        // The file upload follows the record sync, so it is waited for separately; it ends with
        // the file-upload flag at 1 and the file on the server.
        RideHost.waitUntil(() -> RecordPackage.selectByRecordPackageId(mine).getRecordPackageIsossupload() == 1);
        assertNotNull(host.server.rideFile(RideHost.RIDER, mine));
        assertEquals(1, RecordPackage.selectByRecordPackageId(mine).getRecordPackageIsupload());
    }

    @Test
    public void emptyPhoneShowsTheEmptyStateUntilRidesComeDown() throws Exception {
        rideFromAnotherPhone(start(2024, 3, 5, 8), "2024-3-5", 3000);
        // Only created, not resumed, so no sync has run yet and the phone holds no ride. Resuming
        // then brings the other phone's ride down, which hides the empty state and counts 1天.
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).create();
        HistoryActivity tab = controller.get();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_history_layout).getVisibility());
        controller.start().resume().visible();
        RideHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.no_history_layout).getVisibility());
        assertEquals("1天", text(tab, R.id.dayCountTextView));
    }

    @Test
    public void failedRecordSyncStillClosesTheDialog() throws Exception {
        ride(start(2024, 3, 4, 8), 1000, 100, 10000);
        // The server is stopped before the tab opens, so the record sync fails. The dialog must
        // still close, the local 1000 m still shows as 1.00km, the upload flag stays 0 and the
        // refresh flag is cleared anyway.
        host.stop();
        HistoryActivity tab = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ProgressDialog sync = (ProgressDialog) ShadowDialog.getLatestDialog();
        RideHost.waitUntil(() -> !sync.isShowing());
        assertEquals("1.00km", text(tab, R.id.totalDistanceTextView));
        assertEquals(0, RecordPackage.selectByRecordPackageId(start(2024, 3, 4, 8)).getRecordPackageIsupload());
        assertFalse(BaseActivity.isHistoryRefreshingNeeded);
    }

    private static void screenshot(Activity activity, String name) {
        // Idles the main looper first so anything still posted runs before the capture.
        shadowOf(Looper.getMainLooper()).idle();
        RideHost.screenshot(activity, "history-" + name);
    }
}
