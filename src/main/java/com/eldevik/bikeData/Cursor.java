/*
 * ActiveAndroid model for rows of the Cursor table, which holds seven int columns keyed by
 * cursorId and linked to a plan through cursorPlanid. It is Parcelable, with writeToParcel and the
 * Parcel constructor handling the seven ints in the same order. Static helpers look up the row for
 * a plan, list the rows with a given cursorIsupload value and delete every row. Inside this
 * package the simple name Cursor refers to this class, so code here needs the full name to reach
 * android.database.Cursor.
 */
package com.eldevik.bikeData;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.eldevik.library.data.ORMModel;

import java.util.List;

/**
 * The indexes on cursorIsupload and cursorPlanid that DatabaseHelper creates back
 * selectByCursorIsupload and selectByPlanId.
 */
@Table(name = "Cursor")
public class Cursor extends ORMModel implements Parcelable{

    /**
     * Saving a Cursor with an existing cursorId replaces the old row rather than adding a second
     * one.
     */
    @Column(name = "cursorId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int cursorId;
    @Column(name = "cursorPlanid")
    private int cursorPlanid;
    @Column(name = "cursorPlanpackageorder")
    private int cursorPlanpackageorder;
    @Column(name = "cursorPlanpackageactionorder")
    private int cursorPlanpackageactionorder;
    @Column(name = "cursorUpdatetime")
    private int cursorUpdatetime;
    @Column(name = "cursorIsupload")
    private int cursorIsupload;
    @Column(name = "cursorIsstart")
    private int cursorIsstart;

    /**
     * No-argument constructor, which ActiveAndroid uses to build rows loaded by queries.
     */
    public Cursor()  {

    }

    /**
     * 通过cursorPlanid筛选符合条件的单个数据
     *
     * @param cursorPlanid 将用该cursorPlanid作为筛选条件
     * @return 完成cursorPlanid筛选的Cursor对象；未查找到结果，返回null
     */
    public static Cursor selectByPlanId(int cursorPlanid) {
        // cursorPlanid is not declared unique, and the query has no ORDER BY. If several rows
        // share a plan id, which one is returned depends on SQLite's row order.
        List<Cursor> queryResult = new Select().from(Cursor.class)
                .where("cursorPlanid = " + cursorPlanid)
                .limit(1)
                .execute();

        // Returns null when no row has this plan id; callers must handle that case.
        if (queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }

    //    Table标注为Cursor的数据表中列属性 getter setter方法


    /**
     * 获取cursorId属性值
     * @return 返回cursorId属性值
     */
    public int getCursorId() {
        return cursorId;
    }

    /**
     * 设置cursorId属性
     * @param cursorId cursorId属性
     */
    public void setCursorId(int cursorId) {
        this.cursorId = cursorId;
    }

    /**
     * 获取cursorPlanid属性值
     * @return 返回cursorPlanid属性值
     */
    public int getCursorPlanid() {
        return cursorPlanid;
    }

    /**
     * 设置cursorPlanid属性
     * @param cursorPlanid cursorPlanid属性
     */
    public void setCursorPlanid(int cursorPlanid) {
        this.cursorPlanid = cursorPlanid;
    }

    /**
     * 获取cursorPlanpackageorder属性值
     * @return 返回cursorPlanpackageorder属性值
     */
    public int getCursorPlanpackageorder() {
        return cursorPlanpackageorder;
    }

    /**
     * 设置cursorPlanpackageorder属性
     * @param cursorPlanpackageorder cursorPlanpackageorder属性
     */
    public void setCursorPlanpackageorder(int cursorPlanpackageorder) {
        this.cursorPlanpackageorder = cursorPlanpackageorder;
    }

    /**
     * 获取cursorPlanpackageactionorder属性值
     * @return 返回cursorPlanpackageactionorder属性值
     */
    public int getCursorPlanpackageactionorder() {
        return cursorPlanpackageactionorder;
    }

    /**
     * 设置cursorPlanpackageactionorder属性
     * @param cursorPlanpackageactionorder cursorPlanpackageactionorder属性
     */
    public void setCursorPlanpackageactionorder(int cursorPlanpackageactionorder) {
        this.cursorPlanpackageactionorder = cursorPlanpackageactionorder;
    }

    /**
     * 获取cursorUpdatetime属性值
     * @return 返回cursorUpdatetime属性值
     */
    public int getCursorUpdatetime() {
        return cursorUpdatetime;
    }

    /**
     * 设置cursorUpdatetime属性
     * @param cursorUpdatetime cursorUpdatetime属性
     */
    public void setCursorUpdatetime(int cursorUpdatetime) {
        this.cursorUpdatetime = cursorUpdatetime;
    }

    /**
     * 获取cursorIsupload属性值
     * @return 返回cursorIsupload属性值
     */
    public int getCursorIsupload() {
        return cursorIsupload;
    }

    /**
     * 设置cursorIsupload属性
     * @param cursorIsupload cursorIsupload属性
     */
    public void setCursorIsupload(int cursorIsupload) {
        this.cursorIsupload = cursorIsupload;
    }

    /**
     * 获取cursorIsstart属性值
     * @return 返回cursorIsstart属性值
     */
    public int getCursorIsstart() {
        return cursorIsstart;
    }

    /**
     * 设置cursorIsstart属性
     * @param cursorIsstart cursorIsstart属性
     */
    public void setCursorIsstart(int cursorIsstart) {
        this.cursorIsstart = cursorIsstart;
    }

//    Parcelable要求实现的基本函数
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven ints in a fixed order that Cursor(Parcel) mirrors exactly; any new column
        // must be added at the same position in both.
        dest.writeInt(this.cursorId);
        dest.writeInt(this.cursorPlanid);
        dest.writeInt(this.cursorPlanpackageorder);
        dest.writeInt(this.cursorPlanpackageactionorder);
        dest.writeInt(this.cursorUpdatetime);
        dest.writeInt(this.cursorIsupload);
        dest.writeInt(this.cursorIsstart);
    }

    /**
     * Reads the ints in the order writeToParcel wrote them; changing the order in only one place
     * would swap values between fields.
     */
    public Cursor(Parcel in)  {
        this.cursorId = in.readInt();
        this.cursorPlanid = in.readInt();
        this.cursorPlanpackageorder = in.readInt();
        this.cursorPlanpackageactionorder = in.readInt();
        this.cursorUpdatetime = in.readInt();
        this.cursorIsupload = in.readInt();
        this.cursorIsstart = in.readInt();
    }

    // Parcelable要求实现的 Creator接口
    public static final Parcelable.Creator<Cursor> CREATOR = new Parcelable.Creator<Cursor>() {

        // Android uses CREATOR to rebuild a Cursor from a Parcel; it delegates to the Parcel
        // constructor.
        @Override
        public Cursor createFromParcel(Parcel source)  {
            return new Cursor(source);
        }

        @Override
        public Cursor[] newArray(int size) {
            return new Cursor[size];
        }
    };

    /**
     * 通过cursorIsupload筛选符合条件的多个数据
     *
     * @param cursorIsupload 将用该cursorIsupload作为筛选条件
     * @return 完成cursorIsupload筛选的多个Cursor对象
     */
    public static List<Cursor> selectByCursorIsupload(int cursorIsupload) {
       // Returns every row whose cursorIsupload equals the argument, in no guaranteed order. The
       // result is an empty list or the query's own result when nothing matches, never a single
       // object.
       return new Select().from(Cursor.class)
                                        .where("cursorIsupload = " + cursorIsupload)
                                        .execute();
    }

    /**
     * 该方法负责删除Cursor表的所有数据
     */
    public static void deleteAllCursors() {
        // Removes every row of the table with no condition, so all cursor state for every plan is
        // gone after this call.
        new Delete().from(Cursor.class).execute();
    }
}
