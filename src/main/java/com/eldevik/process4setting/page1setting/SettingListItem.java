/*
 * Holds one settings row: its label, drawable resource id and display text.
 */
package com.eldevik.process4setting.page1setting;

public class SettingListItem {
    String itemName;
    int imageIdentifier;
    String itemText;
}
