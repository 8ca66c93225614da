package com.eldevik.library.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.eldevik.bike.R;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.login.login.LoginActivity;
import com.eldevik.library.login.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void pagesMoveTheDotAndStartShowsLoginAndRegister() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        LinearLayout dots = guide.findViewById(R.id.page_dots);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page, false);
            for (int i = 0; i < 5; i++) {
                assertEquals(i != page, dots.getChildAt(i).isEnabled());
            }
        }
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.start);
            if (button.getVisibility() == View.VISIBLE) start = button;
        }
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.loginButton).getVisibility());
        start.performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.loginButton).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.registerButton).getVisibility());

        ShadowActivity shadow = shadowOf(guide);
        guide.findViewById(R.id.registerButton).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.loginButton).performClick();
        Intent login = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // the login screen's result goes back through the guide
        shadow.receiveResult(login, 0, null);
        assertEquals(true, guide.isFinishing());
        assertEquals(0, shadow.getResultCode());
    }
}
