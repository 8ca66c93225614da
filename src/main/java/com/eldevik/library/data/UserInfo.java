/*
 * Keeps one process-wide user profile cached in a static field and mirrors it to the private
 * SharedPreferences file "UserinfoPref". getUserinfo loads the profile on first use, and
 * reloadUserInfo replaces the cached object with a fresh read. Callers change fields through the
 * setters and then call commit, which writes the cached singleton back synchronously. Missing keys
 * fall back to fixed defaults in the constructor.
 */
package com.eldevik.library.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.sync.MyApp;

import java.util.Calendar;
import java.util.Date;

public class UserInfo {

    /**
     * The shared instance; it is replaced, not mutated, by reloadUserInfo, so references obtained
     * earlier keep their old values.
     */
    private static UserInfo userinfo;

    private String nickname;
    private int gender;
    private int height;
    private int weight;
    private String birthday;//"yyyy-mm-dd"
    private String bindMac;
    private String account;
    private int isupload;

    //从SharedPreferences重新载入；退出登录清除后也调用，免得旧资料再被commit写回
    public static synchronized void reloadUserInfo() {
        SharedPreferences UserinfoPreferences = MyApp.get().getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
        userinfo = new UserInfo(UserinfoPreferences);
    }

    public static synchronized UserInfo getUserinfo(){
        if(userinfo == null) reloadUserInfo();
        return userinfo;
    }

    //将用户信息保存到SharedPreferences
    public synchronized void commit() {
        SharedPreferences UserinfoPreferences = MyApp.get().getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
        // Saves the cached singleton rather than this, so commit on a reference taken before a
        // reload writes the newer object's values.
        userinfo.save(UserinfoPreferences);
    }

    //单例模式，顾仅有私有构造函数
    private UserInfo(SharedPreferences preferences){
        nickname = preferences.getString("nickname","小we");
        gender = preferences.getInt("gender",1);
        height = preferences.getInt("height",175);
        weight = preferences.getInt("weight",70);
        birthday = preferences.getString("birthday","1990-01-01");
        bindMac = preferences.getString("bindMac", "");
        account = preferences.getString("account", "");
        // An empty string is the default for bindMac and account, and isupload defaults to 1.
        isupload = preferences.getInt("isupload", 1);
    }

    private void save(SharedPreferences preferences) {
        SharedPreferences.Editor  editor = preferences.edit();

        editor.putString("nickname",nickname);
        editor.putInt("gender",gender);
        editor.putInt("height",height);
        editor.putInt("weight",weight);
        editor.putString("birthday",birthday);
        editor.putString("bindMac",bindMac);
        editor.putString("account",account);
        editor.putInt("isupload",isupload);

        // commit writes synchronously and blocks until the preferences file is written.
        editor.commit();
    }

    public int getAge() {
        // Uses only the first four characters of birthday as the year, so month and day are
        // ignored: "1990-12-31" gives 34 anywhere in 2024. A birthday shorter than four characters
        // or with a non-numeric year throws.
        int year = Integer.parseInt(birthday.substring(0,4));
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        return cal.get(Calendar.YEAR) - year;
    }

    /**
     * get and set in and out
     */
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
