/*
 * Holds the user's profile as one process-wide instance cached in a static field and loaded lazily
 * from the private "UserinfoPref" shared preferences. Callers get it through getUserinfo, change
 * fields with setters that touch only memory, then call commit to write all eight values back.
 * getAge derives an age from the year part of the stored birthday.
 */
package com.eldevik.bikeData;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.sync.MyApp;

import java.util.Calendar;
import java.util.Date;

public class UserInfo {
    private String nickname;
    private int gender;
    private int height;
    private int weight;
    private String birthday;
    private String bindMac;
    private String account;
    private int isupload;

    /**
     * Shared instance; the private constructor is called only from reloadUserInfo, so every
     * UserInfo is this one object.
     */
    static private UserInfo userinfo;

    /**
     * Runs only while no instance is cached, so preference changes written elsewhere later are not
     * picked up.
     */
    private static void reloadUserInfo() {
        SharedPreferences UserinfoPreferences = MyApp.get().getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
        userinfo = new UserInfo(UserinfoPreferences);
    }

    /**
     * Synchronized on the class so two first calls cannot each build an instance.
     */
    public static synchronized UserInfo getUserinfo() {
        if (userinfo == null) {
            reloadUserInfo();
        }
        return userinfo;
    }

    /**
     * Writes the shared instance, which is this object because the constructor is private and used
     * only for the cached instance.
     */
    public synchronized void commit() {
        SharedPreferences UserinfoPreferences = MyApp.get().getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);

        userinfo.save(UserinfoPreferences);
    }

    /**
     * Missing keys fall back to defaults here, so a fresh install still yields a full profile.
     */
    private UserInfo(SharedPreferences preferences) {
        nickname = preferences.getString("nickname", "小we");
        gender = preferences.getInt("gender", 1);
        height = preferences.getInt("height", 175);
        weight = preferences.getInt("weight", 70);
        birthday = preferences.getString("birthday", "1990-01-01");
        bindMac = preferences.getString("bindMac", "");
        account = preferences.getString("account", "");
        isupload = preferences.getInt("isupload", 1);// when have no isupload ,default isupload equal 1,
    }



    /**
     * All eight fields go through one editor; commit writes synchronously before returning.
     */
    private void save(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nickname", nickname);
        editor.putInt("gender", gender);
        editor.putInt("height", height);
        editor.putInt("weight", weight);
        editor.putString("birthday", birthday);
        editor.putString("bindMac", bindMac);
        editor.putString("account", account);
        editor.putInt("isupload", isupload);
        editor.commit();
    }

    /**
     * Takes the first four characters of birthday as the year and subtracts it from the current
     * calendar year, ignoring month and day; birth year 1990 with a current year ten later gives
     * 10. The birthday must start with four digits, or parseInt throws NumberFormatException.
     */
    public int getAge() {
        int byear = Integer.parseInt(birthday.substring(0, 4));
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        return cal.get(Calendar.YEAR) - byear;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBindMac() {
        return bindMac;
    }

    public void setBindMac(String bindMac) {
        this.bindMac = bindMac;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getIsupload() {
        return isupload;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }
}
