/*
 * Checks the customize-action screen in two ways. In the whole signed-in app, a custom cadence
 * target chosen there must reach the ride's spoken opening. On its own, the amount picker, the
 * custom-value dialog and the reset button must read and write the CustomizedActionPref
 * preferences. Both tests go through pickCustom, which opens the amount picker, drags it to its
 * last entry and returns the dialog that follows for typing a value. The first test runs against
 * the server that ServerTest provides and follows the screens through AppHost.
 */
package com.eldevik.process2plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.bike.MainActivity;
import com.eldevik.bike.R;
import com.eldevik.host.AppHost;
import com.eldevik.host.ServerTest;
import com.eldevik.host.SignedIn;
import com.eldevik.library.setting.PickerView;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.process1start.page2running.RunningActivity;
import com.eldevik.process2plan.page3customizeaction.CustomizeActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // reaches Algorithm: the ride tests' sandbox (README)
public class CustomizeActionActivityTest extends ServerTest {

    @Test
    public void customCadenceTargetReachesTheRide() {
        AppHost host = SignedIn.launch(server, "13800006666", null);
        // The plan tab's second row is the cadence mode, which opens this screen.
        MainActivity.radioGroup.findViewById(R.id.main_plan).performClick();
        host.settle();
        ListView list = host.top().findViewById(R.id.contentListView);
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.settle();
        CustomizeActionActivity screen = (CustomizeActionActivity) host.top();
        AlertDialog custom = pickCustom(screen);
        ((EditText) custom.findViewById(R.id.edittext)).setText("75");
        custom.findViewById(R.id.ButtonOkay).performClick();
        screen.findViewById(R.id.startButton).performClick();
        host.settle();
        // The countdown is started with planId -1 for a customized action; the default of 0 here
        // would show that the extra was missing.
        assertEquals(-1, host.top().getIntent().getIntExtra("planId", 0));
        assertTrue(host.top() instanceof CountdownActivity);

        // The countdown runs on looper time; until lets up to 15 s pass before the ride screen
        // must be on top.
        host.until(() -> host.top() instanceof RunningActivity, Duration.ofSeconds(15));
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The speech engine's init is reported by hand so the ride's opening sentence gets spoken
        // and recorded.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        host.settle();
        // The first spoken sentence carries the target 75, so the custom value survived the
        // countdown.
        assertEquals("当前为踏频训练，请将设备佩戴在脚踝，目标踏频75，准备，开始！", speech.getSpokenTextList().get(0));
        host.close();
    }

    @Test
    public void pickerOkWithoutScrollingKeepsTheShownAmountCustomValuesMustBePositiveResetRestores() {
        // Started directly in the speed mode with nothing stored, so no server is needed and the
        // default 10km/h is shown.
        Intent intent = new Intent().putExtra("modeName", "速度训练");
        CustomizeActionActivity screen = Robolectric.buildActivity(CustomizeActionActivity.class, intent)
                .setup().get();
        TextView amount = screen.findViewById(R.id.intensityAmountTextView);
        assertEquals("10km/h", amount.getText().toString());

        screen.findViewById(R.id.intensityLayout).performClick();
        assertEquals("速度训练(km/h)", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.diglogueTextTitle)).getText().toString());
        // OK with the picker untouched still stores the shown value, 10.
        ShadowDialog.getLatestDialog().findViewById(R.id.OKButton).performClick();
        assertEquals("10", prefs(screen).getString("speedTrainingAmount", null));

        AlertDialog custom = pickCustom(screen);
        EditText input = custom.findViewById(R.id.edittext);
        // Empty, zero and negative inputs each raise the same toast and leave the dialog open for
        // another try.
        for (String wrong : new String[] {"", "0", "-5"}) {
            input.setText(wrong);
            custom.findViewById(R.id.ButtonOkay).performClick();
            assertEquals("请输入大于0的整数", ShadowToast.getTextOfLatestToast());
            assertTrue(custom.isShowing());
        }
        input.setText("25");
        custom.findViewById(R.id.ButtonOkay).performClick();
        assertEquals("25km/h", amount.getText().toString());
        // The custom value goes just before the last entry rather than into sorted order, and the
        // whole list is stored as one JSON string.
        assertEquals("[\"10\",\"15\",\"20\",\"30\",\"40\",\"25\",\"自定义\"]",
                prefs(screen).getString("speedTrainingList", null));

        // Reset removes every key from the preference file, so the screen falls back to its
        // default amount.
        screen.findViewById(R.id.resetButton).performClick();
        assertEquals("10km/h", amount.getText().toString());
        assertEquals(0, prefs(screen).getAll().size());
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("CustomizedActionPref", Context.MODE_PRIVATE);
    }

    /** Opens the picker and drags its last entry, 自定义, to the middle: the custom-value dialog. */
    static AlertDialog pickCustom(CustomizeActionActivity screen) {
        screen.findViewById(R.id.intensityLayout).performClick();
        // Idling lets the dialog finish showing, so the picker is measured before its size is
        // read.
        ShadowLooper.idleMainLooper();
        PickerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.amountPicker);
        // Five rows are visible, so one item is a fifth of the height; a 500 px picker, for
        // example, gives 100 px items and a middle at 250.
        float item = picker.getHeight() / 5f;
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        // With six entries last is 5, so the finger moves five items up from the middle and the
        // last entry ends at the middle.
        int last = picker.getmDataList().size() - 1;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - last * item, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - last * item, 0));
        // After UP, idling lets the picker act on its new selection and show the custom-value
        // dialog, which is then the latest dialog.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
