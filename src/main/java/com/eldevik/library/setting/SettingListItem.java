/*
 * Plain holder for one profile row: label, value text and icon resource id.
 */
package com.eldevik.library.setting;

/**
 * singleList的数据
 */
public class SettingListItem {
    String itemName;
    String itemText;
    int imageIdentifier;
}
