/*
 * Exercises the settings tab of a signed-in app against the replacement server. It covers editing
 * each profile row through its dialog, uploads, binding and unbinding a device, the sub-pages, an
 * expired session and logout. Most tests call open, which launches the app for PHONE and switches
 * to the tab. row reads a row's text from the list adapter, tapRow opens that row's dialog, ok
 * presses the dialog's OK, and confirm answers DialogUtil confirmations. uploaded checks both that
 * the profile is marked uploaded and what the server stored, so each saved change is checked end
 * to end. freshApp resets process-wide state that would otherwise carry from one test into the
 * next.
 */
package com.eldevik.process4setting.page1setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.bike.MainActivity;
import com.eldevik.bike.R;
import com.eldevik.host.AppHost;
import com.eldevik.host.ReplacementServer;
import com.eldevik.host.ServerTest;
import com.eldevik.host.SignedIn;
import com.eldevik.host.WeCoachDevice;
import com.eldevik.library.BaseActivity;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.setting.PickerView;
import com.eldevik.library.sync.MyApp;
import com.eldevik.syncmodel.GetUserInfoSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The settings tab ("我"), opened from the main screen of a signed-in app. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTest {
    /**
     * The account every test signs in as and reads back from the server.
     */
    private static final String PHONE = "13900001111";
    private AppHost host;
    private SettingActivity tab;

    @Before
    public void freshApp() {
        BaseActivity.isActive = 0; // a fresh app process: the first resume asks for a sync
        UserInfo.reloadUserInfo(); // the profile cache outlives a test
    }

    /**
     * The nickname goes to SignedIn.launch; tests that pass Lin see that name and a set birthday
     * on the tab.
     */
    private void open(String nickname) {
        host = SignedIn.launch(server, PHONE, nickname);
        tab = (SettingActivity) showTab(R.id.main_set);
    }

    /**
     * Tabs switch through MainActivity's radio group, the control a user taps; the result is
     * whatever is on top once the looper settles.
     */
    private Object showTab(int tabId) {
        MainActivity.radioGroup.findViewById(tabId).performClick();
        host.settle();
        return host.top();
    }

    private String row(int position) {
        ListView list = tab.findViewById(R.id.contentListView);
        // A fresh view from the adapter reflects its current data even before the list redraws.
        // Positions: 0 nickname, 1 sex, 2 height, 3 weight, 4 birthday.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.personalInformationTextView)).getText().toString();
    }

    private AlertDialog tapRow(int position) {
        ListView list = tab.findViewById(R.id.contentListView);
        // The click carries no view, so the tab's handler works from the position alone.
        list.performItemClick(null, position, position);
        host.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void ok(Dialog dialog) {
        // Edit dialogs use ButtonOkay; settling runs whatever the save posted before the test
        // looks at the result.
        dialog.findViewById(R.id.ButtonOkay).performClick();
        host.settle();
    }

    private void confirm() {
        // DialogUtil confirmations use okButton, not the edit dialogs' ButtonOkay.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        host.settle();
    }

    /** Drags the picker by whole items: positive moves to later items. */
    private static void drag(PickerView picker, int items) {
        // One item is a fifth of the picker's height, matching five visible rows, and the finger
        // starts at the middle.
        float item = picker.getHeight() / 5f, y = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= Math.abs(items); i++) {
            // Moving up (y falling) brings later items to the middle: items 2 moves two items up,
            // items -1 one item down.
            y -= Math.signum(items) * item;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private String uploaded(String key) {
        // Fails unless the local profile is marked uploaded, then returns the field as the server
        // stored it, or an empty string if it is absent.
        assertEquals(1, UserInfo.getUserinfo().getIsupload());
        return server.userinfo(PHONE).optString(key);
    }

    @Test
    public void nicknameIsCheckedThenSavedShownAndUploaded() {
        open(null);
        AlertDialog dialog = tapRow(0);
        EditText edit = dialog.findViewById(R.id.edittext);
        // An empty name, one with a space, and 21 letters are each refused with their own toast;
        // the same dialog stays open for the next try.
        String[][] refused = {{"", "昵称不能为空"}, {"a b", "昵称只能含有中文、数字、英文字母或下划线"},
                {"abcdefghijklmnopqrstu", "昵称过长"}};
        for (String[] nick : refused) {
            edit.setText(nick[0]);
            ok(dialog);
            assertEquals(nick[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // Chinese characters, an underscore and a digit together pass the check.
        edit.setText("骑手_7");
        ok(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("骑手_7", row(0));
        assertEquals("骑手_7", uploaded("nickname"));
    }

    @Test
    public void heightWeightAndSexPickersOpenOnTheStoredValueWithinTheirRange() {
        open(null);
        // Each entry holds the row, the first and last picker values, the value it opens on, the
        // value after one drag, the row text and the server's key.
        Object[][] pickers = {{2, "50", "229", "175", "176", "176cm", "height"},
                {3, "20", "229", "70", "71", "71kg", "weight"}};
        for (Object[] p : pickers) {
            AlertDialog dialog = tapRow((Integer) p[0]);
            PickerView picker = dialog.findViewById(R.id.firstPicker);
            List<String> data = picker.getmDataList();
            assertEquals(p[1], data.get(0));
            assertEquals(p[2], data.get(data.size() - 1));
            assertEquals(p[3], picker.getLastSelect());
            // One item later gives 176 from 175 and 71 from 70.
            drag(picker, 1);
            ok(dialog);
            assertEquals(p[5], row((Integer) p[0]));
            assertEquals(p[4], uploaded((String) p[6]));
        }
        AlertDialog dialog = tapRow(1);
        PickerView sex = dialog.findViewById(R.id.firstPicker);
        // Sex offers 女 then 男 and opens on 男; dragging back one item selects 女, which the server
        // stores as 0.
        assertEquals(Arrays.asList("女", "男"), sex.getmDataList());
        assertEquals("男", sex.getLastSelect());
        drag(sex, -1);
        ok(dialog);
        assertEquals("女", row(1));
        assertEquals("0", uploaded("sex"));
    }

    @Test
    public void birthdayCannotBeAfterToday() {
        open(null);
        AlertDialog dialog = tapRow(4);
        PickerView year = dialog.findViewById(R.id.firstPicker);
        PickerView month = dialog.findViewById(R.id.secondPicker);
        PickerView day = dialog.findViewById(R.id.thirdPicker);
        Calendar today = Calendar.getInstance();
        List<String> years = year.getmDataList();
        assertEquals("1900", years.get(0));
        // The year list ends at the current year, so a later year cannot be picked at all.
        assertEquals("" + today.get(Calendar.YEAR), years.get(years.size() - 1));
        // With no birthday stored, the pickers open on 1990-1-1.
        assertEquals(Arrays.asList("1990", "1", "1"),
                Arrays.asList(year.getLastSelect(), month.getLastSelect(), day.getLastSelect()));

        // tomorrow is refused, today is taken
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Each picker is dragged by its distance from its current value, and Calendar months count
        // from 0, hence the +1. Tomorrow is refused and the dialog stays open, so the second round
        // starts from tomorrow's values and moves back to today.
        for (Calendar date : new Calendar[]{tomorrow, today}) {
            drag(year, date.get(Calendar.YEAR) - Integer.parseInt(year.getLastSelect()));
            drag(month, date.get(Calendar.MONTH) + 1 - Integer.parseInt(month.getLastSelect()));
            drag(day, date.get(Calendar.DATE) - Integer.parseInt(day.getLastSelect()));
            ok(dialog);
        }
        assertEquals("请保证生日早于当前日期", ShadowToast.getTextOfLatestToast());
        // Month and day are zero-padded, so month 3 day 5 appear as 03-05.
        String saved = String.format("%d-%02d-%02d", today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
        assertEquals(saved, row(4));
        assertEquals(saved, uploaded("birthday"));
    }

    @Test
    public void dayListFollowsTheMonthAndKeepsADayThatExists() {
        open(null);
        AlertDialog dialog = tapRow(4);
        PickerView month = dialog.findViewById(R.id.secondPicker);
        PickerView day = dialog.findViewById(R.id.thirdPicker);
        // Thirty items after day 1 reaches day 31.
        drag(day, 30); // 1990-01-31
        drag(month, 1); // February 1990 has 28 days
        // The day list shrinks to February's length and 31 is clamped to its last day.
        assertEquals(28, day.getmDataList().size());
        assertEquals("28", day.getLastSelect());
    }

    @Test
    public void leavingTheTabUploadsWhatIsPending() {
        open(null);
        UserInfo user = UserInfo.getUserinfo();
        // The weight is changed directly and the upload flag cleared, as an edit not yet sent
        // would leave them.
        user.setWeight(64);
        user.setIsupload(0);
        user.commit();
        // Leaving for the history tab sends the pending profile, so uploaded then finds the flag
        // set again and the server holding 64.
        showTab(R.id.main_history);
        assertEquals("64", uploaded("weight"));
    }

    @Test
    public void enteringTheTabShowsTheProfileFromTheServer() {
        open("Lin");
        assertEquals("Lin", row(0));
        assertEquals("1990-05-01", row(4));
    }

    @Test
    public void expiredSessionClearsDataAndGoesToWelcome() throws Exception {
        // Launches without open, so the tab is first shown against the new server.
        host = SignedIn.launch(server, PHONE, null);
        server.stop(); // the server restarts and has forgotten the session
        server = new ReplacementServer();
        server.start();
        tab = (SettingActivity) showTab(R.id.main_set); // the sync answers errno 2
        // The tab is left and re-entered as if the app came back from the background; on that
        // return the toast appears and the tab finishes.
        showTab(R.id.main_history);
        BaseActivity.isActive = 2; // meanwhile the app was in the background
        showTab(R.id.main_set);
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(tab.isFinishing());
        host.pass(Duration.ofSeconds(1)); // the welcome screen's pause before the guide
        List<String> screens = host.screens();
        assertEquals(Arrays.asList("WelcomeActivity", "GuideActivity"), screens.subList(screens.size() - 2, screens.size()));
        // no sync without the session marks the cleared preferences expired again
        assertTrue(tab.getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(tab.getSharedPreferences("AccountPref", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void bindShowsOnTheRowAtOnceAndUnbindClearsTheKey() {
        // The adapter is on and a device with this key exists before the tab opens, so the bind
        // dialog's scan can find it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new WeCoachDevice("0C:61:CF:00:00:09", "a1b2c3d4e5f6");
        open(null);
        View bindText = tab.findViewById(R.id.bindTextView), unbindText = tab.findViewById(R.id.unbindTextView);
        assertEquals(View.VISIBLE, bindText.getVisibility());

        tab.findViewById(R.id.bindLayout).performClick();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.contentListView);
        // Two seconds of looper time let the scan list the device's key as the first entry.
        host.pass(Duration.ofMillis(2000));
        assertEquals("a1b2c3d4e5f6", devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        host.pass(Duration.ofMillis(500));
        confirm();
        // The row switches to unbind without leaving the tab, and the key has reached the server.
        assertEquals(View.VISIBLE, unbindText.getVisibility());
        assertEquals(View.INVISIBLE, bindText.getVisibility());
        assertEquals("a1b2c3d4e5f6", uploaded("device_id"));

        // Tapping the same row while bound asks to unbind; confirming clears the key both locally
        // and on the server.
        tab.findViewById(R.id.bindLayout).performClick();
        confirm();
        assertEquals(View.VISIBLE, bindText.getVisibility());
        assertEquals("", UserInfo.getUserinfo().getBindMac());
        assertEquals("", uploaded("device_id"));
    }

    @Test
    public void rowsOpenChangePasswordOfflineMapHelpCenterAndAbout() {
        open(null);
        int[] rows = {R.id.modifyPasswordLayout, R.id.offlineMapLayout, R.id.helpCenterLayout, R.id.aboutLayout};
        // Each row opens its page and back returns to the tab, so the last eight screens alternate
        // between a page and SettingActivity.
        for (int id : rows) {
            tab.findViewById(id).performClick();
            host.settle();
            host.back();
        }
        List<String> screens = host.screens();
        assertEquals(Arrays.asList("ChangePasswordActivity", "SettingActivity", "OfflineMapActivity", "SettingActivity",
                "HelpCenterActivity", "SettingActivity", "AboutActivity", "SettingActivity"),
                screens.subList(screens.size() - 8, screens.size()));
    }

    @Test
    public void logoutClearsEveryStoreTellsTheServerAndGoesToWelcome() throws Exception {
        open("Lin");
        // Seeds every store logout must empty: a ride record, a cursor row, a ride file named by
        // the record id and a customize preference.
        RecordPackage ride = new RecordPackage();
        ride.setRecordPackageId(1500000000);
        ride.insert();
        Cursor progress = new Cursor();
        progress.setCursorId(1);
        progress.insert();
        tab.openFileOutput("1500000000", Context.MODE_PRIVATE).close();
        tab.getSharedPreferences("CustomizedActionPref", Context.MODE_PRIVATE).edit().putInt("x", 1).commit();

        tab.findViewById(R.id.logoutLayout).performClick();
        confirm();
        assertNull(RecordPackage.selectMaxIdRecordPackage());
        assertEquals(0, Cursor.selectAllCursors().size());
        assertFalse(Arrays.asList(tab.fileList()).contains("1500000000"));
        for (String pref : new String[]{"SyncTimePref", "CustomizedActionPref", "UserinfoPref", "AccountPref"}) {
            assertTrue(pref, tab.getSharedPreferences(pref, Context.MODE_PRIVATE).getAll().isEmpty());
        }
        assertEquals("小we", UserInfo.getUserinfo().getNickname()); // the cache follows the cleared profile
        host.pass(Duration.ofSeconds(1));
        List<String> screens = host.screens();
        assertEquals(Arrays.asList("WelcomeActivity", "GuideActivity"), screens.subList(screens.size() - 2, screens.size()));
        // the server has ended the session
        int[] code = {Integer.MIN_VALUE};
        MyApp.get().getRequestQueue().add(new GetUserInfoSync((c, w) -> code[0] = c).getGetUserInfoModel(MyApp.get()));
        waitUntil(() -> code[0] != Integer.MIN_VALUE);
        // 2 is the answer an unknown session gets, as in the expired-session test.
        assertEquals(2, code[0]);
    }
}
