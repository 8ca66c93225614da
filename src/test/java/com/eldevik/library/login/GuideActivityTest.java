/*
 * Checks the guide pager. It has five pages and one dot per page, and only the current page's dot
 * is disabled. A visible start button reveals the login and register buttons when tapped. No
 * server is used, so the class does not extend ServerTest.
 */
package com.eldevik.library.login;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.eldevik.bike.R;
import com.eldevik.library.login.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void pagesMoveTheDotAndStartShowsLoginAndRegister() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        LinearLayout dots = guide.findViewById(R.id.page_dots);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            // Passing false turns off the scroll animation, so the page and its dot change at
            // once.
            pager.setCurrentItem(page, false);
            for (int i = 0; i < 5; i++) {
                // For page 2 the expected dot states are enabled, enabled, disabled, enabled,
                // enabled.
                assertEquals(i != page, dots.getChildAt(i).isEnabled());
            }
        }
        // Only pages the pager has built are searched. Each built page must hold a start view,
        // because the lookup result is used without a null check. The last visible one found is
        // kept.
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.start);
            if (button.getVisibility() == View.VISIBLE) start = button;
        }
        // The login button stays INVISIBLE until start is tapped.
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.loginButton).getVisibility());
        start.performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.loginButton).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.registerButton).getVisibility());
    }
}
