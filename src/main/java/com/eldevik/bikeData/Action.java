/*
 * ActiveAndroid model for rows of the Action table, whose six int columns are actionId, type,
 * distance, duration, frequence and heat. It implements Parcelable, so an Action can be put into
 * an Intent or Bundle and rebuilt on the other side through CREATOR. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. selectByActionId loads one row from the
 * database.
 */
package com.eldevik.bikeData;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.eldevik.library.data.ORMModel;

import java.util.List;

/**
 * The table name and column names match the CREATE TABLE Action statement in
 * DatabaseHelper.onCreate.
 */
@Table(name = "Action")
public class Action extends ORMModel implements Parcelable {

    /**
     * ActiveAndroid builds query results through a no-argument constructor, so this one has to
     * stay alongside the Parcel constructor.
     */
    public Action() {

    }

    /**
     * Saving an Action whose actionId already exists replaces the stored row instead of failing on
     * the unique constraint.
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

//    Table标注为Action的数据表中列属性 getter setter方法

    /**
     * 获取actionId属性值
     * @return 返回actionId属性值
     */
    public int getActionId() {
        return actionId;
    }

    /**
     * 设置actionId属性值
     * @param actionId actionId属性
     */
    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * 获取actionType属性值
     * @return 返回actionType属性值
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * 设置actionType属性
     * @param actionType actionType属性
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * 获取actionDistance属性值
     * @return 返回actionDistance属性值
     */
    public int getActionDistance() {
        return actionDistance;
    }

    /**
     * 设置actionDistance属性
     * @param actionDistance actionDistance属性
     */
    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    /**
     * 获取actionDuration属性值
     * @return 返回actionDuration属性值
     */
    public int getActionDuration() {
        return actionDuration;
    }

    /**
     * 设置actionDuration属性
     * @param actionDuration actionDuration属性
     */
    public void setActionDuration(int actionDuration) {
        this.actionDuration = actionDuration;
    }

    /**
     * 获取actionFrequence属性值
     * @return 返回actionFrequence属性值
     */
    public int getActionFrequence() {
        return actionFrequence;
    }

    /**
     * 设置actionFrequence属性
     * @param actionFrequence actionFrequence属性
     */
    public void setActionFrequence(int actionFrequence) {
        this.actionFrequence = actionFrequence;
    }

    /**
     * 获取actionHeat属性值
     * @return 返回actionHeat属性值
     */
    public int getActionHeat() {
        return actionHeat;
    }

    /**
     * 设置actionHeat属性
     * @param actionHeat actionHeat属性
     */
    public void setActionHeat(int actionHeat) {
        this.actionHeat = actionHeat;
    }

    //    Parcelable要求实现的基本函数
    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six ints in a fixed order. Action(Parcel) reads them back in exactly this order,
        // so adding or reordering a field means changing both places the same way.
        dest.writeInt(this.actionId);
        dest.writeInt(this.actionType);
        dest.writeInt(this.actionDistance);
        dest.writeInt(this.actionDuration);
        dest.writeInt(this.actionFrequence);
        dest.writeInt(this.actionHeat);
    }

    /**
     * Reads the six ints in the order writeToParcel wrote them. A mismatch would silently shift
     * values between fields, for example putting the distance into actionType.
     */
    public Action(Parcel in)  {
        this.actionId = in.readInt();
        this.actionType = in.readInt();
        this.actionDistance = in.readInt();
        this.actionDuration = in.readInt();
        this.actionFrequence = in.readInt();
        this.actionHeat = in.readInt();
    }

    // Parcelable要求实现的 Creator接口
    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {

        // Android calls this to rebuild an Action from a received Parcel; it delegates to the
        // Parcel constructor.
        @Override
        public Action createFromParcel(Parcel source)  {
            return new Action(source);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    /**
     * 通过actionId筛选符合条件的单个数据
     *
     * @param actionId 将用该actionId作为筛选条件
     * @return 完成actionId筛选的Action对象；未查找到结果，返回null
     */
    public static Action selectByActionId(int actionId) {
        // actionId is unique in the schema, so at most one row can match; limit(1) just stops the
        // scan early.
        List<Action> queryResult = new Select().from(Action.class)
                                               .where("actionId = " + actionId)
                                               .limit(1)
                                               .execute();

        // Returns null both for an empty result and for a null one, so callers must check for null
        // before using the Action.
        if (queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }


}
