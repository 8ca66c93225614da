/*
 * Stores per-plan progress rows in the Cursor table: the plan id, the current plan package
 * position, a finished flag, an update time, and upload and start flags. Static queries fetch rows
 * by plan, by upload flag or all at once, and deleteAllCursors empties the table; insert and
 * update both go through save. PlanPackage.getCurrentPlanPackageOrder reads a row through
 * selectByPlanId to decide which package comes next. Parcel support writes and reads the seven
 * ints in one fixed order.
 */
package com.eldevik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Cursor")
public class Cursor extends Model implements Parcelable {
    @Column(name = "cursorId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int cursorId;
    @Column(name = "cursorPlanid", index = true)
    private int cursorPlanid;
    @Column(name = "cursorPlanpackageorder")
    private int cursorPlanpackageorder;
    /**
     * This field is stored in the column named cursorPlanpackageactionorder, so raw SQL or where
     * clauses must use that column name. getCurrentPlanPackageOrder treats 0 as not finished and
     * any other value as finished.
     */
    @Column(name = "cursorPlanpackageactionorder")
    private int cursorHascurrentplanpackagefinished;
    @Column(name = "cursorUpdatetime")
    private int cursorUpdatetime;
    @Column(name = "cursorIsupload", index = true)
    private int cursorIsupload;
    @Column(name = "cursorIsstart")
    private int cursorIsstart;

    public Cursor() {
        super();
    }

    /**
     * insert and update make the same call to save, so the choice between inserting and updating a
     * row rests with save, not with which method is called.
     */
    public void insert() {
        this.save();
    }

    public void update() {
        this.save();
    }

    /**
     * Returns every row whose upload flag equals the argument; for example,
     * selectByCursorIsupload(0) builds "cursorIsupload = 0".
     */
    public static List<Cursor> selectByCursorIsupload(int cursorIsupload) {
        return new Select().from(Cursor.class).where("cursorIsupload = " + cursorIsupload).execute();
    }

    public static Cursor selectByPlanId(int planId) {
        // cursorPlanid is indexed but not unique, so several rows may match. limit(1) without an
        // ORDER BY returns one of them, and null is returned when none match.
        List <Cursor> queryResult = new Select().from(Cursor.class).where("cursorPlanid = " + planId).limit(1).execute();
        if(queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }

    public static void deleteAllCursors() {
        // Removes every row of the table, with no condition.
        new Delete().from(Cursor.class).execute();
    }

    public static List<Cursor> selectAllCursors()  {
        return new Select().from(Cursor.class).execute();
    }

    public int getCursorId() {
        return cursorId;
    }

    public void setCursorId(int cursorId) {
        this.cursorId = cursorId;
    }

    public int getCursorPlanid() {
        return cursorPlanid;
    }

    public void setCursorPlanid(int cursorPlanid) {
        this.cursorPlanid = cursorPlanid;
    }

    public int getCursorPlanpackageorder() {
        return cursorPlanpackageorder;
    }

    public void setCursorPlanpackageorder(int cursorPlanpackageorder) {
        this.cursorPlanpackageorder = cursorPlanpackageorder;
    }

    public int getCursorHascurrentplanpackagefinished() {
        return cursorHascurrentplanpackagefinished;
    }

    public void setCursorHascurrentplanpackagefinished(int cursorHascurrentplanpackagefinished) {
        this.cursorHascurrentplanpackagefinished = cursorHascurrentplanpackagefinished;
    }

    public int getCursorUpdatetime() {
        return cursorUpdatetime;
    }

    public void setCursorUpdatetime(int cursorUpdatetime) {
        this.cursorUpdatetime = cursorUpdatetime;
    }

    public int getCursorIsupload() {
        return cursorIsupload;
    }

    public void setCursorIsupload(int cursorIsupload) {
        this.cursorIsupload = cursorIsupload;
    }

    public int getCursorIsstart() {
        return this.cursorIsstart;
    }

    public void setCursorIsstart(int cursorIsstart) {
        this.cursorIsstart = cursorIsstart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the seven ints in declaration order; Cursor(Parcel) must read them back in this
        // same order, since a Parcel carries no field names.
        dest.writeInt(cursorId);
        dest.writeInt(cursorPlanid);
        dest.writeInt(cursorPlanpackageorder);
        dest.writeInt(cursorHascurrentplanpackagefinished);
        dest.writeInt(cursorUpdatetime);
        dest.writeInt(cursorIsupload);
        dest.writeInt(cursorIsstart);
    }

    public static final Parcelable.Creator<Cursor> CREATOR = new Creator<Cursor>()
    {
        @Override public Cursor createFromParcel(Parcel in)
        {
            return new Cursor(in);
        }

        @Override public Cursor[] newArray(int size)
        {
            return new Cursor[size];
        }
    };

    public Cursor(Parcel in)
    {
        cursorId = in.readInt();
        cursorPlanid = in.readInt();
        cursorPlanpackageorder = in.readInt();
        cursorHascurrentplanpackagefinished = in.readInt();
        cursorUpdatetime = in.readInt();
        cursorIsupload = in.readInt();
        cursorIsstart = in.readInt();
    }
}
