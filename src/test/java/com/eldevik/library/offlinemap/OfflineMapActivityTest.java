/*
 * Exercises the offline map screen with Robolectric's main looper advanced by hand through idle,
 * so download progress can be read at fixed points in time. tapCity expands a province group and
 * clicks one of its cities. cityRow forces a 1080x1920 layout, so the rows show the adapter's
 * latest data before one is read. The flat list position minus the first visible position turns a
 * group and child pair into an on-screen child index. Each test gets a fresh activity from open.
 */
package com.eldevik.library.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {
    /**
     * The controller is kept so the rotation test can recreate the activity.
     */
    private ActivityController<OfflineMapActivity> controller;
    private OfflineMapActivity activity;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(OfflineMapActivity.class).setup();
        activity = controller.get();
    }

    private void idle(long ms) {
        // idleFor runs every main-looper task due within the given span, so idle(0) runs only the
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the city at (group, child) of the grouped list and returns its row after the redraw. */
    private View tapCity(int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.main_expandablelistview);
        // The group is expanded and the looper drained first, because a child has no flat position
        // while its group is collapsed.
        list.expandGroup(group);
        idle(0);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The click goes through performItemClick with the row view and its flat position, so it
        // reaches the list's item click listener.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        return cityRow(group, child);
    }

    private View cityRow(int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.main_expandablelistview);
        // A forced measure and layout at a fixed 1080 by 1920 rebuilds the rows, so the returned
        // view reflects the adapter's current state.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Example: with only group 2 expanded and the list at the top, groups sit at flat
        // positions 0 to 2 and child 0 at 3, so getChildAt(3) is returned.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingCityDownloadsPausesResumesAndListsItAsDownloaded() {
        View row = tapCity(2, 0); // 广东省 / 广州市
        assertEquals("广州市", text(row, R.id.name));
        // 450 ms after the tap, the row shows 20%.
        idle(450);
        row = cityRow(2, 0);
        assertEquals("20%", text(row, R.id.download_progress_status));

        tapCity(2, 0); // pause
        // A full second while paused must leave the progress at 20% with the download icon
        // showing.
        idle(1000);
        row = cityRow(2, 0);
        assertEquals("20%", text(row, R.id.download_progress_status));
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_image).getVisibility());

        tapCity(2, 0); // resume
        // Three seconds after resuming, the city must read as downloaded.
        idle(3000);
        row = cityRow(2, 0);
        assertEquals("已下载", text(row, R.id.stateTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.stateTextView).getVisibility());

        // Switching to the downloaded tab must list exactly that one city, read back as an
        // OfflineMapCity.
        activity.findViewById(R.id.downloaded_list_radiobutton).performClick();
        idle(0);
        ListView downloaded = activity.findViewById(R.id.listview);
        assertEquals(1, downloaded.getAdapter().getCount());
        assertEquals("广州市", ((com.amap.api.maps.offlinemap.OfflineMapCity) downloaded.getAdapter().getItem(0)).getCity());
    }

    @Test
    public void searchFiltersTheCityList() {
        ((TextView) activity.findViewById(R.id.searchEditText)).setText("海");
        // The search must show its own list over the hidden grouped list, with two matches for 海.
        activity.findViewById(R.id.searchButton).performClick();
        ListView results = activity.findViewById(R.id.searchListView);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_expandablelistview).getVisibility());
        assertEquals(2, results.getAdapter().getCount());
    }

    @Test
    public void networkFailureShowsItsMessage() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping the first city of the first group must fail within 500
        // ms.
        shadowOf(manager).setActiveNetworkInfo(null);
        tapCity(0, 0);
        idle(500);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // the row offers to start again
        View row = cityRow(0, 0);
        // After the failure, the progress text is hidden and the download icon is visible again.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.download_progress_status).getVisibility());
        assertTrue(row.findViewById(R.id.download_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rotationBuildsTheScreenAgain() {
        // recreate destroys and rebuilds the activity as a rotation does, so the field must be
        // reassigned from controller.get.
        controller.recreate();
        activity = controller.get();
        idle(0);
        // The container must hold exactly one child after recreation. The rebuilt screen must
        // still download a city as before.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        assertEquals("广州市", text(tapCity(2, 0), R.id.name));
        idle(450);
        assertEquals("20%", text(cityRow(2, 0), R.id.download_progress_status));
    }
}
