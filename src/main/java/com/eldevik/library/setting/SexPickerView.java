/*
 * Adds no behaviour to PickerView; the two constructors pass straight through so it can be created
 * in code or inflated from layout XML.
 */
package com.eldevik.library.setting;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sex picker of the settings dialog: a PickerView over the two given items. getLastSelect()
 * returns the list's own element, which the caller compares by reference.
 */
public class SexPickerView extends PickerView {

    public SexPickerView(Context context) {
        super(context);
    }

    public SexPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
