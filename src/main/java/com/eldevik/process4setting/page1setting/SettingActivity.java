/*
 * The library settings screen; toWelcomeActivity starts WelcomeActivity without finishing this
 * screen or setting intent flags.
 */
package com.eldevik.process4setting.page1setting;

import android.content.Intent;

import com.eldevik.process0login.page1welcome.WelcomeActivity;

/**
 * 设置.
 */
public class SettingActivity extends com.eldevik.library.setting.SettingActivity {

    @Override
    public void toWelcomeActivity() {
        Intent intent = new Intent(SettingActivity.this, WelcomeActivity.class);
        startActivity(intent);
    }
}
