/*
 * Stores training records in the RecordPackage table through ActiveAndroid and lets them be passed
 * between Android components as Parcelables. Static queries select records by id, plan name,
 * upload flag or row limit, delete them all, and total distance, duration and heat with raw SUM
 * queries on the shared database. getDayCount and selectMaxIdRecordPackage load every record into
 * memory and work on them in Java, treating recordPackageId as a timestamp in seconds. The Parcel
 * writer and the Parcel constructor must keep the same field order.
 */
package com.eldevik.bikeData;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Cache;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.eldevik.library.data.ORMModel;
import com.eldevik.bike.BikeLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Table(name = "RecordPackage")
public class RecordPackage extends ORMModel implements Parcelable {

    /**
     * No-argument constructor used by the ORM when it builds instances from loaded rows; the
     * Parcel constructor is a separate path.
     */
    public RecordPackage() {
        super();
    }

    /**
     * Removes every stored row carrying this recordPackageId, then save writes this object, so
     * afterwards the table holds this object's values under that id.
     */
    @Override
    public void update() {
        new Delete().from(RecordPackage.class).where("recordPackageId = " + recordPackageId).execute();
        save();
    }

    /**
     * Unique key, also read by getDayCount as seconds since the epoch; an insert that clashes with
     * a stored id replaces that row.
     */
    @Column(name = "recordPackageId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int recordPackageId;

    public static List<RecordPackage> selectAllRecordPackages() {
        BikeLog.i("RecordPackage", "selectAllRecordPackages");
        return new Select().from(RecordPackage.class).execute();
    }

    /**
     * The order text is appended after the column name, so "DESC" gives highest id first and "ASC"
     * lowest first; a null result becomes an empty list so callers can iterate without a check.
     */
    public static List<RecordPackage> selectAllRecordPackages(String order) {
        BikeLog.i("RecordPackage", "selectAllRecordPackages");
        List<RecordPackage> list = new Select().from(RecordPackage.class).orderBy("recordPackageId " + order).execute();
        if(list == null) {
            list = new ArrayList<RecordPackage>();
        }
        return list;
    }

    /**
     * Only a row limit is applied, with no ordering, so which rows come back is left to the
     * database.
     */
    public static List<RecordPackage> selectAllRecordPackagesWithLimit(int limit) {
        return new Select().from(RecordPackage.class).limit(limit).execute();
    }

    /**
     * Counts by loading the matching rows and taking the list size; the plan name is bound as a
     * parameter, and a null result counts as 0.
     */
    public static int selectRecordPackageCountByPlanName(String planname) {
        List<RecordPackage> queryResult = new Select().from(RecordPackage.class).where("recordPackagePlanname = ?", planname).execute();
        return queryResult == null ? 0 : queryResult.size();
    }

    public static void deleteAllRecordPackages() {
        new Delete().from(RecordPackage.class).execute();
    }

    /**
     * Returns the first match, or null when none is found; since the id column is unique, at most
     * one row can match.
     */
    public static RecordPackage selectByRecordPackageId(int packageid) {
        RecordPackage rp = null;
        List<RecordPackage> queryResult = new Select().from(RecordPackage.class).where("recordPackageId = "+packageid).execute();
        if(queryResult!=null && queryResult.size() != 0) {
            rp = queryResult.get(0);
        }
        return rp;
    }

    @Column(name = "recordPackageDate")
    private String recordPackageDate;
    @Column(name = "recordPackageDistance")
    private int recordPackageDistance;
    @Column(name = "recordPackageDuration")
    private int recordPackageDuration;
    @Column(name = "recordPackageHeat")
    private int recordPackageHeat;
    @Column(name = "recordPackageHeart")
    private int recordPackageHeart;
    @Column(name = "recordPackageIsupload")
    private int recordPackageIsupload;
    @Column(name = "recordPackageCadence")
    private int recordPackageCadence;
    @Column(name = "recordPackagePlanname")
    private String recordPackagePlanname;
    @Column(name = "recordPackageSpeedavg")
    private int recordPackageSpeedavg;

    /**
     * Same cursor handling in all three totals: the result stays 0 when the cursor is null or
     * empty, otherwise the first column of the aggregate row is read, and an opened cursor is
     * always closed.
     */
    public static int getTotalDistance() {
        int result = 0;
        String sql = "SELECT SUM(recordPackageDistance) FROM RecordPackage";
        SQLiteDatabase db = Cache.openDatabase();
        Cursor aCursor = db.rawQuery(sql, null);
        if (aCursor != null) {
            if (aCursor.getCount() != 0) {
                aCursor.moveToFirst();
                result = aCursor.getInt(0);
            }
            aCursor.close();
        }
        return result;
    }

    /**
     * Sums recordPackageDuration over every row, handled like getTotalDistance.
     */
    public static int getTotalTrainingTime() {
        int result = 0;
        String sql = "SELECT SUM(recordPackageDuration) FROM RecordPackage";
        SQLiteDatabase db = Cache.openDatabase();
        Cursor aCursor = db.rawQuery(sql, null);
        if (aCursor != null) {
            if (aCursor.getCount() != 0) {
                aCursor.moveToFirst();
                result = aCursor.getInt(0);
            }
            aCursor.close();
        }
        return result;
    }

    /**
     * Sums recordPackageHeat over every row, handled like getTotalDistance.
     */
    public static int getTotalCalorie() {
        int result = 0;
        String sql = "SELECT SUM(recordPackageHeat) FROM RecordPackage";
        SQLiteDatabase db = Cache.openDatabase();
        Cursor aCursor = db.rawQuery(sql, null);
        if (aCursor != null) {
            if (aCursor.getCount() != 0) {
                aCursor.moveToFirst();
                result = aCursor.getInt(0);
            }
            aCursor.close();
        }
        return result;
    }

    public int getRecordPackageId() {
        return recordPackageId;
    }

    public void setRecordPackageId(int recordPackageId) {
        this.recordPackageId = recordPackageId;
    }

    public String getRecordPackageDate() {
        return recordPackageDate;
    }

    public void setRecordPackageDate(String recordPackageDate) {
        this.recordPackageDate = recordPackageDate;
    }

    public int getRecordPackageDistance() {
        return recordPackageDistance;
    }

    public void setRecordPackageDistance(int recordPackageDistance) {
        this.recordPackageDistance = recordPackageDistance;
    }

    public int getRecordPackageDuration() {
        return recordPackageDuration;
    }

    public void setRecordPackageDuration(int recordPackageDuration) {
        this.recordPackageDuration = recordPackageDuration;
    }

    public int getRecordPackageHeat() {
        return recordPackageHeat;
    }

    public void setRecordPackageHeat(int recordPackageHeat) {
        this.recordPackageHeat = recordPackageHeat;
    }

    public int getRecordPackageHeart() {
        return recordPackageHeart;
    }

    public void setRecordPackageHeart(int recordPackageHeart) {
        this.recordPackageHeart = recordPackageHeart;
    }

    public int getRecordPackageIsupload() {
        return recordPackageIsupload;
    }

    public void setRecordPackageIsupload(int recordPackageIsupload) {
        this.recordPackageIsupload = recordPackageIsupload;
    }

    public int getRecordPackageCadence() {
        return recordPackageCadence;
    }

    public void setRecordPackageCadence(int recordPackageCadence) {
        this.recordPackageCadence = recordPackageCadence;
    }

    public String getRecordPackagePlanname() {
        return recordPackagePlanname;
    }

    public void setRecordPackagePlanname(String recordPackagePlanname) {
        this.recordPackagePlanname = recordPackagePlanname;
    }

    public int getRecordPackageSpeedavg() {
        return recordPackageSpeedavg;
    }

    public void setRecordPackageSpeedavg(int recordPackageSpeedavg) {
        this.recordPackageSpeedavg = recordPackageSpeedavg;
    }

    public int getRecordPackageIsossupload() {
        return recordPackageIsossupload;
    }

    public void setRecordPackageIsossupload(int recordPackageIsossupload) {
        this.recordPackageIsossupload = recordPackageIsossupload;
    }

    /**
     * Declared after the accessors but still a mapped column, and it is the last value written to
     * the parcel.
     */
    @Column(name = "recordPackageIsossupload")
    private int recordPackageIsossupload;

    /**
     * No file descriptors are written into the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven fields in a fixed order; the Parcel constructor reads them back in exactly
     * this order, so a new field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recordPackageId);
        dest.writeString(this.recordPackageDate);
        dest.writeInt(this.recordPackageDistance);
        dest.writeInt(this.recordPackageDuration);
        dest.writeInt(this.recordPackageHeat);
        dest.writeInt(this.recordPackageHeart);
        dest.writeInt(this.recordPackageIsupload);
        dest.writeInt(this.recordPackageCadence);
        dest.writeString(this.recordPackagePlanname);
        dest.writeInt(this.recordPackageSpeedavg);
        dest.writeInt(this.recordPackageIsossupload);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<RecordPackage> CREATOR = new Creator<RecordPackage>() {
        public RecordPackage createFromParcel(Parcel source) {
            return new RecordPackage(source);
        }

        public RecordPackage[] newArray(int size) {
            return new RecordPackage[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel; any mismatch shifts every later value into the
     * wrong field.
     */
    public RecordPackage(Parcel in) {
        this.recordPackageId = in.readInt();
        this.recordPackageDate = in.readString();
        this.recordPackageDistance = in.readInt();
        this.recordPackageDuration = in.readInt();
        this.recordPackageHeat = in.readInt();
        this.recordPackageHeart = in.readInt();
        this.recordPackageIsupload = in.readInt();
        this.recordPackageCadence = in.readInt();
        this.recordPackagePlanname = in.readString();
        this.recordPackageSpeedavg = in.readInt();
        this.recordPackageIsossupload = in.readInt();
    }

    /**
     * Returns 0 when the query yields no records.
     */
    public static int getDayCount() {
        List<RecordPackage> recordPackageList = RecordPackage.selectAllRecordPackages();

        if (recordPackageList == null || recordPackageList.size() == 0) {
            return 0;
        }

        // the record id is a timestamp in seconds; count distinct days with some distance
        Set<String> recordDate = new HashSet<String>();
        for (RecordPackage rp : recordPackageList) {
            if(rp.recordPackageDistance!=0) {
                // The long literal makes the multiplication long, so converting seconds to
                // milliseconds cannot overflow int; for example id 86400 becomes 86400000 ms, one
                // day after the epoch.
                long l = rp.recordPackageId * 1000l;
                Calendar rpcal = Calendar.getInstance();
                rpcal.setTime(new Date(l));
                // The key uses the local time zone and the zero-based Calendar.MONTH; only
                // distinctness matters, so two records an hour apart on the same day share one key
                // and count as one day.
                String ymd = rpcal.get(Calendar.YEAR) + "-" + rpcal.get(Calendar.MONTH) + "-" + rpcal.get(Calendar.DAY_OF_MONTH);
                recordDate.add(ymd);
            }
        }

        return recordDate.size();
    }

    /**
     * Selects records whose recordPackageIsossupload equals the given flag; the value is written
     * straight into the where clause.
     */
    public static List<RecordPackage> selectByOssIsUpload(int isupload) {
        return new Select().from(RecordPackage.class).where("recordPackageIsossupload = " + isupload).execute();
    }

    /**
     * Filters on the recordPackagePlanname column with the name bound as a parameter, the same
     * query the count helper uses but returning the rows.
     */
    public static List<RecordPackage> selectByModeName(String modename) {
        return new Select().from(RecordPackage.class).where("recordPackagePlanname = ?", modename).execute();
    }

    /**
     * Loads every record and scans them in one pass; the strict comparison keeps the
     * earliest-listed record among equal ids, and null is returned when the table is empty or the
     * query returns null.
     */
    public static RecordPackage selectMaxIdRecordPackage() {
        List<RecordPackage> queryResult = new Select().from(RecordPackage.class).execute();
        RecordPackage result = null;
        if (queryResult == null || queryResult.size() == 0) {
            result = null;
        } else {
            result = queryResult.get(0);
            for (RecordPackage rp : queryResult) {
                if (rp.getRecordPackageId() > result.getRecordPackageId()) {
                    result = rp;
                }
            }
        }
        return result;
    }
}
