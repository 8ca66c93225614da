/*
 * Runs the countdown screen with the speed-training mode name and plan -1 and checks what it hands
 * on to the ride. Bluetooth is switched off at start and back on after the first second, and back
 * is swallowed. When the count ends the screen finishes and starts RunningActivity with both
 * extras unchanged.
 */
package com.eldevik.process1start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.eldevik.bike.R;
import com.eldevik.library.sync.MyApp;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.process1start.page2running.RunningActivity;
import com.eldevik.ride.RideHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountdownActivityTest {

    @Test
    public void tenSecondsThenTheRideWithTheModeAndPlanGiven() {
        // Bluetooth starts enabled so the test can see the screen turn it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(MyApp.get(), CountdownActivity.class).putExtra("modeName", "速度训练")
                .putExtra("planId", -1);
        CountdownActivity activity = Robolectric.buildActivity(CountdownActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.textCountdown);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Waits in real time until the shown count reads 8, by which point the first second has
        // passed.
        RideHost.waitUntil(() -> count.getText().toString().equals("8"));
        RideHost.screenshot(activity, "countdown");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled()); // back on after the first second
        // onKeyDown must return false for back and leave the screen running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) == false && !activity.isFinishing());
        RideHost.waitUntil(activity::isFinishing);
        Intent ride = shadowOf(activity).getNextStartedActivity();
        assertEquals(RunningActivity.class.getName(), ride.getComponent().getClassName());
        assertEquals("速度训练", ride.getStringExtra("modeName"));
        // -1 must survive as is; the default of 0 in getIntExtra would show a lost extra.
        assertEquals(-1, ride.getIntExtra("planId", 0));
    }
}
