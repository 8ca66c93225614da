/*
 * Drives a signed-in app from the settings tab to the change-password screen and submits twice
 * against the ServerTest server. A wrong old password must bring the failure toast and the right
 * one the success toast, after which login with the new password is accepted and login with the
 * old one is refused.
 */
package com.eldevik.library.setting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.eldevik.bike.MainActivity;
import com.eldevik.bike.R;
import com.eldevik.host.Accounts;
import com.eldevik.host.AppHost;
import com.eldevik.host.ServerTest;
import com.eldevik.host.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends ServerTest {

    @Test
    public void fromSettingsTheServerChecksTheOldPasswordThenTheNewOneLogsIn() {
        AppHost app = SignedIn.launch(server, "13600002222", null);
        // MainActivity exposes its tab group statically, and settling after each click lets the
        // new screen become top before the next lookup.
        MainActivity.radioGroup.findViewById(R.id.main_set).performClick();
        app.settle();
        app.top().findViewById(R.id.modifyPasswordLayout).performClick();
        app.settle();
        ChangePasswordActivity screen = (ChangePasswordActivity) app.top();
        EditText oldPassword = screen.findViewById(R.id.oldPasswordEditText);
        ((EditText) screen.findViewById(R.id.newPasswordEditText)).setText("second22");

        // The wrong old password goes first so the same screen and new-password text serve the
        // retry; until waits up to 5 s for the failure toast.
        oldPassword.setText("guessed1");
        screen.findViewById(R.id.changePasswordButton).performClick();
        app.until(() -> "失败".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(5));

        oldPassword.setText("secret77");
        screen.findViewById(R.id.changePasswordButton).performClick();
        app.until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(5));
        // A login code of 0 means accepted, as for the fresh account in PlanProgressSyncTest, so
        // here the old password is refused with 1 and the new one works.
        assertEquals(1, Accounts.login("13600002222", "secret77"));
        assertEquals(0, Accounts.login("13600002222", "second22"));
        app.close();
    }
}
