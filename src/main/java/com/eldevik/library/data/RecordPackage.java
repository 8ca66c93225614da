/*
 * Defines the ActiveAndroid-mapped "RecordPackage" table of ride records and the static queries
 * the app runs against it. Rows are written one at a time through insert/update, or in a single
 * transaction through insertList/updateList. Reads use the Select builder, except the three
 * totals, which run raw SUM queries on the shared database. The same eleven columns are also
 * flattened into a Parcel so a record can pass between Android components. getDayCount treats
 * recordPackageId as a Unix time in seconds, so ids are expected to be creation timestamps.
 */
package com.eldevik.library.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 发送包表的ORM映射
 */
@Table(name = "RecordPackage")
public class RecordPackage extends Model implements Parcelable {
    /**
     * Unique with REPLACE on conflict, so saving a second row with an existing recordPackageId
     * replaces the old row instead of failing.
     */
    @Column(name = "recordPackageId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int recordPackageId;
    @Column(name = "recordPackageDate", index = true)
    private String recordPackageDate;
    @Column(name = "recordPackageDistance")
    private int recordPackageDistance;
    @Column(name = "recordPackageDuration")
    private int recordPackageDuration;
    @Column(name = "recordPackageHeat")
    private int recordPackageHeat;
    @Column(name = "recordPackageHeart")
    private int recordPackageHeart;
    /**
     * Upload flag; it is indexed like recordPackageIsossupload, which selectByOssIsUpload filters
     * on.
     */
    @Column(name = "recordPackageIsupload", index = true)
    private int recordPackageIsupload;
    @Column(name = "recordPackageCadence")
    private int recordPackageCadence;
    @Column(name = "recordPackagePlanname")
    private String recordPackagePlanname;
    @Column(name = "recordPackageSpeedavg")
    private int recordPackageSpeedavg;
    @Column(name = "recordPackageIsossupload", index = true)
    private int recordPackageIsossupload;

    public RecordPackage() {
        super();
    }

    /**
     * 数据库操作：构建更新记录对象
     */
    public void update() {
        // Removes every row that shares this recordPackageId before saving, so at most one row per
        // id remains afterwards.
        new Delete().from(RecordPackage.class).where("recordPackageId = " + recordPackageId).execute();
        save();
    }

    /**
     * 数据库操作：构建插入记录对象
     */
    public void insert() {
        save();
    }

    /**
     * 数据库操作：批量新增
     * @param recordPackageList
     */
    public static void insertList(List<RecordPackage> recordPackageList) {
        // Shares updateList's single-transaction path, because saving already inserts new rows.
        updateList(recordPackageList);
    }

    /**
     * 数据库操作：批量插入更新整个list
     * @param recordPackageUpdateList
     */
    public static void updateList(List<RecordPackage> recordPackageUpdateList) {
        // A null list does nothing; an empty list opens and commits an empty transaction.
        if(recordPackageUpdateList != null) {
            ActiveAndroid.beginTransaction();
            try {
                int len = recordPackageUpdateList.size();
                for(int i=0; i < len; i++) {
                    RecordPackage recordPackage = recordPackageUpdateList.get(i);
                    recordPackage.save();
                }
                // Reached only if no save threw; endTransaction in finally then commits, and
                // otherwise rolls back every save in the batch.
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    /**
     * 数据库操作：返回所有的数据集合
     * @return
     */
    public static List<RecordPackage> selectAllRecordPackages() {
        return new Select().from(RecordPackage.class).execute();
    }

    /**
     * 数据库操作：按照ID的序查询列表
     * @param order
     * @return
     */
    public static List<RecordPackage> selectAllRecordPackages(String order) {
        // order is pasted into the SQL as-is, so callers pass "ASC" or "DESC", giving for example
        // "recordPackageId DESC".
        return new Select().from(RecordPackage.class).orderBy("recordPackageId " + order).execute();
    }

    /**
     * 数据库操作：返回限制个数的数据结果集
     * @param limit
     * @return
     */
    public static List<RecordPackage> selectAllRecordPackagesWithLimit(int limit){
        return new Select().from(RecordPackage.class).limit(limit).execute();
    }

    /**
     * 根据模式名称查询完成的个数
     * @param planName
     * @return
     */
    public static int selectRecordPackageCountByPlanName(String planName) {
        // The plan name is bound as a query argument; the count is the size of the loaded result,
        // so every matching row is read into memory.
        List<RecordPackage> queryResult = new Select().from(RecordPackage.class).where("recordPackagePlanname = ?", planName).execute();
        return queryResult == null ? 0 : queryResult.size();
    }


    /**
     * 数据库操作：删除所有的数据记录
     */
    public static void deleteAllRecordPackages() {
        new Delete().from(RecordPackage.class).execute();
    }

    /**
     * 数据库操作：根据ID查询记录
     * @param recordPackageId
     * @return
     */
    public static RecordPackage selectByRecordPackageId(int recordPackageId){
        // The id is concatenated into the WHERE clause; null is returned when no row matches.
        List<RecordPackage> queryResult = new Select()
                .from(RecordPackage.class)
                .where("recordPackageId = " + recordPackageId)
                .limit(1)
                .execute();

        if(queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }

    /**
     * 数据库操作：根据模式名称查询记录
     * @param modeName
     * @return
     */
    public static List<RecordPackage> selectByModeName(String modeName) {
        // Because of limit(1), the returned list holds at most one record: the latest ride.
        List<RecordPackage> queryResult = new Select()
                .from(RecordPackage.class)
                .where("recordPackagePlanname = ?", modeName)
                .orderBy("recordPackageId DESC")
                .limit(1)
                .execute();

        if(queryResult == null) {
            queryResult = null;
        }

        return queryResult;
    }

    /**
     * 查询用户的全部里程数
     * @return
     */
    public static int getTotalDistance() {
        int result = 0;
        // SUM over the whole table returns a single row even when the table is empty, so the
        // cursor is read at most once.
        String sql = "SELECT SUM(recordPackageDistance) FROM RecordPackage";
        Cursor cursor = Cache.openDatabase().rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        // The cursor is closed whether or not a row was read; getTotalTrainingTime and
        // getTotalCalorie follow the same pattern.
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * 查询用户的全部训练时间
     * @return
     */
    public static int getTotalTrainingTime() {
        int result = 0;
        String sql = "SELECT SUM(recordPackageDuration) FROM RecordPackage";
        Cursor cursor = Cache.openDatabase().rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * 查询用户燃烧的全部卡路里
     * @return
     */
    public static int getTotalCalorie() {
        int result = 0;
        String sql = "SELECT SUM(recordPackageHeat) FROM RecordPackage";
        Cursor cursor = Cache.openDatabase().rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * get and set method
     */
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; only these eleven columns travel, not the inherited model state.
        dest.writeInt(recordPackageId);
        dest.writeString(recordPackageDate);
        dest.writeInt(recordPackageDistance);
        dest.writeInt(recordPackageDuration);
        dest.writeInt(recordPackageHeat);
        dest.writeInt(recordPackageHeart);
        dest.writeInt(recordPackageIsupload);
        dest.writeInt(recordPackageCadence);
        dest.writeString(recordPackagePlanname);
        dest.writeInt(recordPackageSpeedavg);
        dest.writeInt(recordPackageIsossupload);
    }

    /**
     * 序列化
     */
    public static final Creator<RecordPackage> CREATOR = new Creator<RecordPackage>() {
        @Override
        public RecordPackage createFromParcel(Parcel in) {
            return new RecordPackage(in); // 完成对属性值的还原
        }

        @Override
        public RecordPackage[] newArray(int size) {
            return new RecordPackage[size];
        }
    };

    /**
     * Restores fields in exactly the order writeToParcel wrote them; the two strings may come back
     * null if they were null when written.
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
     * 查询总的运动天数
     */
    public static int getDayCount() {
        int dayCount = 0;
        List<RecordPackage> recordPackageList = selectAllRecordPackages();
        if(recordPackageList != null && recordPackageList.size() != 0 ) {
            Set<String> set = new HashSet<String>();
            for (RecordPackage recordPackage : recordPackageList) {
                // Only records with a nonzero distance count as a training day.
                if(recordPackage.recordPackageDistance != 0) {
                    // recordPackageId is read as seconds since the epoch; for example id 86400
                    // becomes 86,400,000 ms, one day after the epoch, then split into local
                    // calendar fields.
                    long createDate = ((long)recordPackage.recordPackageId) * 1000;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(createDate));
                    // Calendar.MONTH is zero-based, so January gives keys like "2024-0-5"; since
                    // keys are only compared with each other, two rides on the same local day
                    // collapse into one entry and the set size is the day count.
                    set.add(cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH));
                }
            }
            dayCount = set.size();
        }

        return dayCount;
    }

    /**
     * 根据上传的标记查询数据
     * @param isUpload
     * @return
     */
    public static List<RecordPackage> selectByOssIsUpload(int isUpload) {
        // isUpload is concatenated into the WHERE clause and matched against the
        // recordPackageIsossupload column.
        List<RecordPackage> queryResult = new Select().from(RecordPackage.class)
                .where("recordPackageIsossupload = " + isUpload)
                .execute();

        return queryResult;
    }

    /**
     * 方法描述：查询最大的数据记录
     */
    public static RecordPackage selectMaxIdRecordPackage() {
        // Sorts every row by id descending and returns the first, i.e. the largest
        // recordPackageId, or null when the table is empty.
        List<RecordPackage> queryResult = new Select()
                .from(RecordPackage.class)
                .orderBy("recordPackageId DESC")
                .execute();

        if(queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }
}
