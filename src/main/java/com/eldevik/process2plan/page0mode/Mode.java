/*
 * Maps each of three training-mode names to a drawable id and a string resource id. The private
 * constructor means a Mode exists only through getInstance, and only for a name that matched.
 */
package com.eldevik.process2plan.page0mode;

import com.eldevik.bike.R;

public class Mode {
    public static final String FREE_TRAINING = "自由骑行";
    public static final String CADENCE_TRAINING = "踏频训练";
    public static final String SPEED_TRAINING = "速度训练";

    private String name;
    private int introduction;
    private int imageIdentifier;

    private Mode() {

    }

    public static Mode getInstance(String name) {
        Mode mode = new Mode();
        mode.name = name;

        if(name.equals(FREE_TRAINING)) {
            mode.imageIdentifier = R.drawable.mode_free_training;
            mode.introduction = R.string.free_training_introduction;
        }
        else if(name.equals(CADENCE_TRAINING)) {
            mode.imageIdentifier = R.drawable.mode_cadence_training;
            mode.introduction = R.string.cadence_training_introduction;
        }
        else if(name.equals(SPEED_TRAINING)) {
            mode.imageIdentifier = R.drawable.mode_speed_training;
            mode.introduction = R.string.speed_training_introduction;
        }
        else {
            // Any other name yields null, including one that differs only in letter case, so
            // callers must check the result. A null name throws at name.equals.
            return null;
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
