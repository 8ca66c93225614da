/*
 * Holds the five profile rows shown on the settings page: nickname, gender, height, weight and
 * birthday. The constructor fills labels, icons and texts from UserInfo.getUserinfo(), and
 * refreshDataList later overwrites only the texts from a given UserInfo. It fetches rows by index
 * 0 to 4, so the constructor's add order is what both methods rely on.
 */
package com.eldevik.library.setting;

import android.content.Context;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.offlinemap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页加载的数据
 */
public class SettingDataModel {
    private List<SettingListItem> dataList;

    public SettingDataModel(Context context) {
        UserInfo userInfo= UserInfo.getUserinfo();
        dataList = new ArrayList<>();
        SettingListItem nickname = new SettingListItem();
        nickname.itemName = "昵称";
        nickname.imageIdentifier = R.drawable.user_nickname;
        nickname.itemText = userInfo.getNickname();
        dataList.add(nickname);

        SettingListItem sex = new SettingListItem();
        sex.itemName = "性别";
        sex.imageIdentifier = R.drawable.user_sex;
        int sexInt = userInfo.getGender();
        // Only 1 and 0 are mapped; any other gender leaves the text null, which shows as an empty
        // value.
        switch (sexInt) {
            case 1:
                sex.itemText = "男";
                break;
            case 0:
                sex.itemText = "女";
                break;
        }
        dataList.add(sex);

        SettingListItem height = new SettingListItem();
        height.itemName = "身高";
        height.imageIdentifier = R.drawable.user_height;
        // The height value's string form is followed by the unit, and weight below works the same
        // way with kg.
        height.itemText = userInfo.getHeight() + "cm";
        dataList.add(height);

        SettingListItem weight = new SettingListItem();
        weight.itemName = "体重";
        weight.imageIdentifier = R.drawable.user_weight;
        weight.itemText = userInfo.getWeight() + "kg";
        dataList.add(weight);

        SettingListItem birthday = new SettingListItem();
        birthday.itemName = "生日";
        birthday.imageIdentifier = R.drawable.user_birthday;
        birthday.itemText = userInfo.getBirthday();
        dataList.add(birthday);
    }

    public List<SettingListItem> getDataList() {
        return dataList;
    }

    public void refreshDataList(UserInfo userInfo) {
        SettingListItem nicknameItem = dataList.get(0);
        SettingListItem sexItem = dataList.get(1);
        SettingListItem heightItem = dataList.get(2);
        SettingListItem weightItem = dataList.get(3);
        SettingListItem birthdayItem = dataList.get(4);

        nicknameItem.itemText = userInfo.getNickname();
        // Here only 0 maps to the female label and every other value to male, including values the
        // constructor leaves blank.
        sexItem.itemText = userInfo.getGender() == 0 ? "女" : "男";
        heightItem.itemText = userInfo.getHeight() + "cm";
        weightItem.itemText = userInfo.getWeight() + "kg";
        birthdayItem.itemText = userInfo.getBirthday();

    }
}
