/*
 * Supplies the concrete activity classes that the library's tabbed MainActivity opens for its
 * start, plan, history and setting tabs; each override only returns a class, so changing a tab's
 * screen means changing one return value.
 */
package com.eldevik.bike;

import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process2plan.page0mode.ModeActivity;
import com.eldevik.process3history.page1history.HistoryActivity;
import com.eldevik.process4setting.page1setting.SettingActivity;

/**
 * 主界面: the bike app's four tabs, in the order library.MainActivity adds them.
 */
public class MainActivity extends com.eldevik.library.MainActivity {

    @Override
    public Class<?> getStartActivity() {
        return StartActivity.class;
    }

    @Override
    public Class<?> getPlanActivity() {
        return ModeActivity.class;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return HistoryActivity.class;
    }

    @Override
    public Class<?> getSettingActivity() {
        return SettingActivity.class;
    }
}
