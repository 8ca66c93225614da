/*
 * Maps one row of the Action table to an object carrying six integer measures keyed by actionId.
 * It also flattens the same six ints into a Parcel and back, so instances can be passed between
 * Android components. Rows are found through selectByActionId, and a row saved with an actionId
 * already present replaces the stored one because of the column's REPLACE conflict rule.
 */
package com.eldevik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Action")
public class Action extends ORMModel implements Parcelable {
    /**
     * Unique with REPLACE: saving a second Action whose actionId matches an existing row
     * overwrites that row instead of raising a constraint error.
     */
    @Column(name = "actionId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int actionId;
    @Column(name = "actionType")
    private int actionType;
    @Column(name = "actionDistance")
    private int actionDistance;
    @Column(name = "actionDuration")
    private int actionDuration;
    @Column(name = "actionFrequence")
    private int actionFrequence;
    @Column(name = "actionHeat")
    private int actionHeat;

    public Action() {
        super();
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionDistance() {
        return actionDistance;
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    public int getActionDuration() {
        return actionDuration;
    }

    public void setActionDuration(int actionDuration) {
        this.actionDuration = actionDuration;
    }

    public int getActionFrequence() {
        return actionFrequence;
    }

    public void setActionFrequence(int actionFrequence) {
        this.actionFrequence = actionFrequence;
    }

    public int getActionHeat() {
        return actionHeat;
    }

    public void setActionHeat(int actionHeat) {
        this.actionHeat = actionHeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six ints are written in declaration order, and Action(Parcel) reads them back in
        // exactly this order, so a new field must go at the same position in both.
        dest.writeInt(actionId);
        dest.writeInt(actionType);
        dest.writeInt(actionDistance);
        dest.writeInt(actionDuration);
        dest.writeInt(actionFrequence);
        dest.writeInt(actionHeat);
    }

    /**
     * Android's Parcel looks up the static field named CREATOR to rebuild Action objects; each
     * call delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Action> CREATOR = new Creator<Action>()
    {
        @Override public Action createFromParcel(Parcel in)
        {
            return new Action(in);
        }

        @Override public Action[] newArray(int size)
        {
            return new Action[size];
        }
    };

    public Action(Parcel in)
    {
        actionId = in.readInt();
        actionType = in.readInt();
        actionDistance = in.readInt();
        actionDuration = in.readInt();
        actionFrequence = in.readInt();
        actionHeat = in.readInt();
    }

    public static Action selectByActionId(int aactionId) {
        // Returns null when no row matches. The unique actionId column means at most one row can
        // match, so limit(1) only caps the query; for example, selectByActionId(7) builds the
        // clause "actionId = 7".
        List <Action> queryResult = new Select().from(Action.class).where("actionId = " + aactionId).limit(1).execute();
        if(queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }
}
