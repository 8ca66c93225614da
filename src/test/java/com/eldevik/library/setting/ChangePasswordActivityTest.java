package com.eldevik.library.setting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.eldevik.bike.R;
import com.eldevik.host.Accounts;
import com.eldevik.host.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends ServerTest {

    @Test
    public void serverChecksOldPasswordThenNewOneLogsIn() {
        server.addAccount("13600002222", "first111");
        assertEquals(0, Accounts.login("13600002222", "first111"));
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText oldPassword = screen.findViewById(R.id.oldPasswordEditText);
        ((EditText) screen.findViewById(R.id.newPasswordEditText)).setText("second22");

        oldPassword.setText("guessed1");
        screen.findViewById(R.id.changePasswordButton).performClick();
        waitUntil(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));

        oldPassword.setText("first111");
        screen.findViewById(R.id.changePasswordButton).performClick();
        waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Accounts.login("13600002222", "first111"));
        assertEquals(0, Accounts.login("13600002222", "second22"));
    }
}
