/*
 * Builds the five profile rows from the shared UserInfo, in a fixed order: nickname, sex, height,
 * weight and birthday. Each row gets a label, a drawable id and a display text. The adapter reads
 * rows by position. refreshDataList depends on the same order and only rewrites the texts of the
 * existing items, so the list's size and the item objects never change after construction.
 */
package com.eldevik.process4setting.page1setting;

import android.content.Context;

import com.eldevik.bike.R;
import com.eldevik.library.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingDataModel {

    private List<SettingListItem> dataList;

    public SettingDataModel(Context context) {
        // The row values come from the UserInfo singleton, not from the context.
        UserInfo userInfo = UserInfo.getUserinfo();

        this.dataList = new ArrayList<>();

        SettingListItem nickname = new SettingListItem();
        nickname.itemName = "昵称";
        nickname.imageIdentifier = R.drawable.user_nickname;
        nickname.itemText = userInfo.getNickname();
        this.dataList.add(nickname);

        SettingListItem sex = new SettingListItem();
        sex.itemName = "性别";
        sex.imageIdentifier = R.drawable.user_sex;
        int sexInt = userInfo.getGender();
        // Gender 0 shows 女 and 1 shows 男. Any other value leaves itemText null, so that row shows
        // no value text.
        switch (sexInt) {
        case 0:
            sex.itemText = "女";
            break;
        case 1:
            sex.itemText = "男";
            break;
        }
        this.dataList.add(sex);

        SettingListItem height = new SettingListItem();
        height.itemName = "身高";
        height.imageIdentifier = R.drawable.user_height;
        // The unit is appended directly, so a height of 175 shows as "175cm".
        height.itemText = userInfo.getHeight() + "cm";
        this.dataList.add(height);

        SettingListItem weight = new SettingListItem();
        weight.itemName = "体重";
        weight.imageIdentifier = R.drawable.user_weight;
        weight.itemText = userInfo.getWeight() + "kg";
        this.dataList.add(weight);

        SettingListItem birthday = new SettingListItem();
        birthday.itemName = "生日";
        birthday.imageIdentifier = R.drawable.user_birthday;
        birthday.itemText = userInfo.getBirthday();
        this.dataList.add(birthday);

    }

    /**
     * Returns the live list, not a copy. The adapter's count and refreshDataList both work on this
     * same list.
     */
    public List<SettingListItem> getDataList() {
        return this.dataList;
    }

    public void refreshDataList(UserInfo userInfo) {
        // These indexes match the order of the add calls in the constructor. Reordering the rows
        // there would put texts into the wrong rows here.
        SettingListItem nicknameItem = this.dataList.get(0);
        SettingListItem sexItem = this.dataList.get(1);
        SettingListItem heightItem = this.dataList.get(2);
        SettingListItem weightItem = this.dataList.get(3);
        SettingListItem birthdayItem = this.dataList.get(4);

        nicknameItem.itemText = userInfo.getNickname();
        // Here any gender other than 0 shows 男. For example, 2 becomes "男", while the constructor
        // leaves it empty.
        sexItem.itemText = userInfo.getGender() == 0? "女": "男";
        heightItem.itemText = userInfo.getHeight() + "cm";
        weightItem.itemText = userInfo.getWeight() + "kg";
        birthdayItem.itemText = userInfo.getBirthday();
    }


}
