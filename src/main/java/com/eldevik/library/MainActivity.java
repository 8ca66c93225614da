/*
 * Builds the four-tab main screen, where each tab hosts an activity class that a subclass supplies
 * through the abstract getters. A radio group switches tabs by their tag strings. tabHost and
 * radioGroup are static, so they are reachable without an instance and refer to the most recently
 * created MainActivity. Creation also asks the update agent to check for an app update, only over
 * Wi-Fi.
 */
package com.eldevik.library;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.eldevik.library.offlinemap.R;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主界面
 */
public  abstract class MainActivity extends TabActivity {

    public static final String RECEIVE_ACTION_NAME = "MainActivityReceiver";
    public static final int SHOW_DIALOG = 1;
    public static final int NEW_DEVICE = 2;
    public static TabHost tabHost;
    public static RadioGroup radioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        tabHost = getTabHost();

        // Each tag doubles as its label. The listener below selects tabs by these same strings, so
        // renaming a tag means renaming it in both places.
        Intent intent = new Intent().setClass(this, getStartActivity());
        TabHost.TabSpec spec = tabHost.newTabSpec("开始").setIndicator("开始")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, getPlanActivity());
        spec = tabHost.newTabSpec("计划").setIndicator("计划")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, getHistoryActivity());
        spec = tabHost.newTabSpec("历史").setIndicator("历史")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, getSettingActivity());
        spec = tabHost.newTabSpec("我").setIndicator("我")
                .setContent(intent);
        tabHost.addTab(spec);

        // Tab 0 is the one whose activity comes from getStartActivity.
        tabHost.setCurrentTab(0);
        radioGroup = findViewById(R.id.main_tab_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id that matches none of the four leaves the current tab unchanged.
                if (checkedId == R.id.main_sport) {
                    tabHost.setCurrentTabByTag("开始");
                } else if (checkedId == R.id.main_plan) {
                    tabHost.setCurrentTabByTag("计划");
                } else if (checkedId == R.id.main_history) {
                    tabHost.setCurrentTabByTag("历史");
                } else if (checkedId == R.id.main_set) {
                    tabHost.setCurrentTabByTag("我");
                }
            }
        });

        // Must be set before update() for the Wi-Fi-only rule to apply to this check.
        UmengUpdateAgent.setUpdateOnlyWifi(true); // 仅在Wi-Fi接入情况下进行自动更新提醒
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each getter returns the activity class hosted by the matching tab, in tab order: start,
     * plan, history, settings.
     */
    abstract public Class<?> getStartActivity();

    abstract public Class<?> getPlanActivity();

    abstract public Class<?> getHistoryActivity();

    abstract public Class<?> getSettingActivity();
}
