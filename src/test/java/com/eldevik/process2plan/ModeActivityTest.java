/*
 * Checks the plan tab's mode list in a signed-in app. Each of the three rows must show its name
 * and picture. The cadence row opens the customize screen for that mode. The free-ride row instead
 * stores the mode and switches the main screen to its sport tab. AppHost follows the activity
 * stack, so top and back show where each tap led.
 */
package com.eldevik.process2plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.bike.MainActivity;
import com.eldevik.bike.R;
import com.eldevik.host.AppHost;
import com.eldevik.host.ServerTest;
import com.eldevik.host.SignedIn;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process2plan.page0mode.ModeActivity;
import com.eldevik.process2plan.page3customizeaction.CustomizeActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeActivityTest extends ServerTest {

    @Test
    public void cadenceOpensCustomizeAndFreeRidingSwitchesToTheStartTab() {
        AppHost host = SignedIn.launch(server, "13800005555", null);
        MainActivity.radioGroup.findViewById(R.id.main_plan).performClick();
        host.settle();
        ListView list = host.top().findViewById(R.id.contentListView);
        int[] pictures = {R.drawable.mode_free_training, R.drawable.mode_cadence_training,
                R.drawable.mode_speed_training};
        String[] names = {"自由骑行", "踏频训练", "速度训练"};
        // Rows are checked in list order, and each picture is traced back to the drawable resource
        // it was built from.
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.trainingPlanNameTextView)).getText());
            BitmapDrawable art = (BitmapDrawable) row.findViewById(R.id.trainingPlanImageView).getBackground();
            assertEquals(pictures[i], shadowOf(art).getCreatedFromResId());
        }

        // Position and id are both 1, the cadence row; the customize screen receives the mode by
        // name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.settle();
        assertTrue(host.top() instanceof CustomizeActionActivity);
        assertEquals("踏频训练", host.top().getIntent().getStringExtra("modeName"));
        host.back();
        assertTrue(host.top() instanceof ModeActivity);

        // Free riding opens no mode page: it checks the sport button and saves the mode name in
        // AccountPref.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();
        assertTrue(host.top() instanceof StartActivity);
        assertEquals(R.id.main_sport, MainActivity.radioGroup.getCheckedRadioButtonId());
        assertEquals("自由骑行", host.top().getSharedPreferences("AccountPref", Context.MODE_PRIVATE)
                .getString("modeName", null));
    }
}
