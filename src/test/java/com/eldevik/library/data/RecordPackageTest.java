/*
 * Exercises the stored-ride table against the database that SqliteIniter sets up before each test.
 * Rides are inserted with chosen ids, then read back through the query helpers and totals. They
 * are changed through update and delete to check that those reads follow. Two Plan classes are
 * also written to a Parcel and read back.
 */
package com.eldevik.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldevik.bikeDataInit.SqliteIniter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordPackageTest {

    @Before
    public void install() {
        // Every test needs the tables this creates before its first insert or select.
        SqliteIniter.initWecoachData(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an unsaved ride with only id, plan name, distance, duration and heat set; the caller
     * decides when to store it and how.
     */
    private static RecordPackage ride(int id, String mode, int distance, int duration, int heat) {
        RecordPackage ride = new RecordPackage();
        ride.setRecordPackageId(id);
        ride.setRecordPackagePlanname(mode);
        ride.setRecordPackageDistance(distance);
        ride.setRecordPackageDuration(duration);
        ride.setRecordPackageHeat(heat);
        return ride;
    }

    @Test
    public void storedRides() {
        ride(1420070400, "自由骑行", 5000, 600, 120).insert();
        ride(1420156800, "踏频训练", 3000, 300, 80).insert();
        ride(1420243200, "自由骑行", 2000, 200, 40).insert();

        List<RecordPackage> cadence = RecordPackage.selectByModeName("踏频训练");
        assertEquals(1, cadence.size());
        assertEquals(1420156800, cadence.get(0).getRecordPackageId());
        assertEquals(3000, RecordPackage.selectByRecordPackageId(1420156800).getRecordPackageDistance());
        // An id with no row gives null rather than an empty ride.
        assertNull(RecordPackage.selectByRecordPackageId(1));
        // The totals sum all three rides: distance 5000+3000+2000 = 10000, time 600+300+200 = 1100
        // and heat 120+80+40 = 240.
        assertEquals(10000, RecordPackage.getTotalDistance());
        assertEquals(1100, RecordPackage.getTotalTrainingTime());
        assertEquals(240, RecordPackage.getTotalCalorie());
        assertEquals(3, RecordPackage.getDayCount());

        // the finish screen drops the last ride it stored
        RecordPackage last = RecordPackage.selectMaxIdRecordPackage();
        // selectMaxIdRecordPackage picks the largest id. After that ride is deleted, the next
        // largest, 1420156800, takes its place.
        assertEquals(1420243200, last.getRecordPackageId());
        last.delete();
        assertEquals(1420156800, RecordPackage.selectMaxIdRecordPackage().getRecordPackageId());

        // upload flags: the file upload marks a ride; the plan progress marks its cursor
        RecordPackage uploaded = RecordPackage.selectByRecordPackageId(1420070400);
        uploaded.setRecordPackageIsossupload(1);
        uploaded.update();
        // Only two rides remain after the delete, so flagging 1420070400 leaves 1420156800 as the
        // sole unflagged ride and the flagged query finds exactly one.
        assertEquals(1420156800, RecordPackage.selectByOssIsUpload(0).get(0).getRecordPackageId());
        assertEquals(1, RecordPackage.selectByOssIsUpload(1).size());
        Cursor cursor = new Cursor();
        cursor.setCursorId(7);
        cursor.setCursorPlanid(1001);
        // The cursor is stored first and flagged afterwards through update. Update must change the
        // stored row rather than add one, so no unflagged cursor remains.
        cursor.insert();
        cursor.setCursorIsupload(1);
        cursor.update();
        assertEquals(0, Cursor.selectByCursorIsupload(0).size());
        assertEquals(1001, Cursor.selectByCursorIsupload(1).get(0).getCursorPlanid());

        // With every row deleted, the distance total comes back as 0.
        RecordPackage.deleteAllRecordPackages();
        assertEquals(0, RecordPackage.getTotalDistance());
    }

    @Test
    public void whereOrderByLimit() {
        // Ids go in out of order (30, 10, 20), so the ordering checks cannot pass on insertion
        // order alone.
        RecordPackage.insertList(Arrays.asList(ride(30, "速度训练", 1, 1, 1), ride(10, "速度训练", 1, 1, 1),
                ride(20, "自由骑行", 1, 1, 1)));

        List<RecordPackage> desc = RecordPackage.selectAllRecordPackages("DESC");
        assertEquals(30, desc.get(0).getRecordPackageId());
        assertEquals(10, desc.get(2).getRecordPackageId());
        assertEquals(10, RecordPackage.selectAllRecordPackages("ASC").get(0).getRecordPackageId());
        // The limit cuts the three stored rows down to 2.
        assertEquals(2, RecordPackage.selectAllRecordPackagesWithLimit(2).size());
        assertEquals(2, RecordPackage.selectRecordPackageCountByPlanName("速度训练"));
        assertEquals(0, RecordPackage.selectRecordPackageCountByPlanName("踏频训练"));
        // Two rides share this plan name, and 30 comes back first, as it does in the DESC listing.
        assertEquals(30, RecordPackage.selectByModeName("速度训练").get(0).getRecordPackageId());
        desc.clear();
    }

    @Test
    public void saveOnAnExistingUniqueIdReplacesTheRow() {
        ride(40, "自由骑行", 1000, 100, 10).insert();
        // A second insert with id 40 replaces the first row instead of adding one or failing. The
        // listing and the distance total therefore see only the later values, 1500 and not
        // 1000+1500.
        ride(40, "速度训练", 1500, 150, 15).insert();

        List<RecordPackage> all = RecordPackage.selectAllRecordPackages();
        assertEquals(1, all.size());
        assertEquals("速度训练", all.get(0).getRecordPackagePlanname());
        assertEquals(1500, RecordPackage.getTotalDistance());
    }

    /**
     * Writes the value, rewinds the parcel to position 0 and reads it back with the given creator;
     * without the rewind the read would start past the written data.
     */
    private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void plansKeepTheirIntroductionThroughAParcel() {
        Plan plan = new Plan();
        plan.setPlanName("健康初级");
        plan.setPlanIntroduction("每周三次，每次三十分钟");
        assertEquals("健康初级", throughParcel(plan, Plan.CREATOR).getPlanName());
        // Both Plan classes must read the introduction back in the order they wrote it; for the
        // runData Plan only the introduction is checked.
        assertEquals("每周三次，每次三十分钟", throughParcel(plan, Plan.CREATOR).getPlanIntroduction());

        com.eldevik.library.runData.Plan runPlan = new com.eldevik.library.runData.Plan();
        runPlan.setPlanIntroduction("每周三次，每次三十分钟");
        assertEquals("每周三次，每次三十分钟",
                throughParcel(runPlan, com.eldevik.library.runData.Plan.CREATOR).getPlanIntroduction());
    }
}
