/*
 * Builds each listed account or settings activity with no intent extras and requires that none
 * finishes itself.
 */
package com.eldevik.process0login;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The other versions of the account screens open when started directly. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

    @Test
    public void eachOpens() {
        for (Class<? extends Activity> screen : java.util.List.of(
                com.eldevik.process0login.page2guide.GuideActivity.class,
                com.eldevik.process0login.page3login.LoginActivity.class,
                com.eldevik.process0login.page4register.RegisterActivity.class,
                com.eldevik.process0login.page5forgetpassword.ForgetPasswordActivity.class,
                com.eldevik.process4setting.page2changepassword.ChangePasswordActivity.class)) {
            // setup runs the start-up lifecycle through resume, and a screen that finished during
            // it would show as isFinishing.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertFalse(activity.isFinishing());
        }
    }
}
