/*
 * Maps one of three training names to a drawable id and an introduction string id. getInstance is
 * the only way to create one, and it returns null for any other name.
 */
package com.eldevik.library.finish;

import com.eldevik.library.offlinemap.R;

public class Mode {
    public static final String FREE_TRAINING = "自由骑行";
    public static final String CADENCE_TRAINING = "踏频训练";
    public static final String SPEED_TRAINING = "速度训练";
    private String name;
    private int introduction;
    private int imageIdentifier;

    private Mode() {
    }

    static public Mode getInstance(String name) {
        Mode mode = new Mode();
        mode.name = name;
        // name.equals throws if name is null, and any unlisted name gives a null result, so
        // callers must check what comes back.
        if (name.equals(FREE_TRAINING)) {
            mode.imageIdentifier = R.drawable.mode_free_training;
            mode.introduction = R.string.free_training_introduction;
        } else if (name.equals(CADENCE_TRAINING)) {
            mode.imageIdentifier = R.drawable.mode_cadence_training;
            mode.introduction = R.string.cadence_training_introduction;
        } else if (name.equals(SPEED_TRAINING)) {
            mode.imageIdentifier = R.drawable.mode_speed_training;
            mode.introduction = R.string.speed_training_introduction;
        } else {
            mode = null;
        }
        return mode;
    }

    public String getName() {

        return name;
    }

    public int getIntroduction() {
        return introduction;
    }

    public int getImageIdentifier() {
        return imageIdentifier;
    }
}
