/*
 * Checks how BarChartView groups stored rides into day, week and month bars. ride() writes records
 * straight into the database that SqliteIniter installs, dated at local noon of the given day.
 * setData picks the grouping, and getBarList is read back to compare labels, sums and heights.
 */
package com.eldevik.library.history;

import static org.junit.Assert.assertEquals;

import com.eldevik.bikeDataInit.SqliteIniter;
import com.eldevik.library.data.RecordPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

    @Before
    public void install() {
        SqliteIniter.initWecoachData(RuntimeEnvironment.getApplication());
    }

    /** A ride stored the way the running screen stores it (RunningActivityModel.saveRecord). */
    static int ride(int year, int month, int day, int distance, int duration, int heat) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1; the id is the epoch second of that day's
        // local noon.
        calendar.set(year, month - 1, day, 12, 0, 0);
        int id = (int) (calendar.getTimeInMillis() / 1000);
        RecordPackage recordPackage = new RecordPackage();
        // The date text is unpadded, as in 2024-3-4.
        recordPackage.setRecordPackageDate(year + "-" + month + "-" + day);
        recordPackage.setRecordPackageDistance(distance);
        recordPackage.setRecordPackageDuration(duration);
        recordPackage.setRecordPackageHeat(heat);
        recordPackage.setRecordPackageId(id);
        recordPackage.setRecordPackagePlanname("自由骑行");
        // Integer division: 1000 m over 100 s stores 10, so duration must be nonzero.
        recordPackage.setRecordPackageSpeedavg(distance / duration);
        // Stored through update with no insert before it, so update must add a row when the id is
        // new.
        recordPackage.update();
        return id;
    }

    private static void assertBar(BarChartView.Bar bar, String label, double distance, double duration, double heat) {
        assertEquals(label, bar.dateText);
        assertEquals(distance, bar.distance, 0);
        assertEquals(duration, bar.duration, 0);
        assertEquals(heat, bar.heat, 0);
    }

    @Test
    public void weeksStartOnMondayAndMonthsSumTheirRides() {
        ride(2024, 3, 4, 1000, 100, 10);  // Monday
        ride(2024, 3, 6, 2000, 200, 20);
        ride(2024, 3, 10, 3000, 300, 30); // Sunday: still the week of the 4th
        ride(2024, 3, 11, 4000, 400, 40); // next Monday
        ride(2024, 4, 2, 5000, 500, 50);

        BarChartView chart = new BarChartView(RuntimeEnvironment.getApplication());
        chart.setData(RuntimeEnvironment.getApplication(), BarChartView.DAY, 0);
        // Day grouping gives one bar per ride; the third bar is the ride on the 10th, labelled
        // month.day as 3.10.
        assertEquals(5, chart.getBarList().size());
        assertBar(chart.getBarList().get(2), "3.10", 3000, 300, 30);

        chart.setData(RuntimeEnvironment.getApplication(), BarChartView.WEEK, 0);
        List<BarChartView.Bar> weeks = chart.getBarList();
        // The 4th, 6th and 10th share the week beginning Monday the 4th: 6000 m, 600 s, 60. The
        // 11th opens the next week. The ride on the 2nd of April falls in the week starting Monday
        // the 1st, hence the label 4.1.
        assertEquals(3, weeks.size());
        assertBar(weeks.get(0), "3.4", 6000, 600, 60);
        assertBar(weeks.get(1), "3.11", 4000, 400, 40);
        assertBar(weeks.get(2), "4.1", 5000, 500, 50);

        chart.setData(RuntimeEnvironment.getApplication(), BarChartView.MONTH, 0);
        List<BarChartView.Bar> months = chart.getBarList();
        assertEquals(2, months.size());
        // Months are labelled by their first day. March sums 1000+2000+3000+4000 = 10000 m,
        // exactly twice April's 5000, so its bar stands twice as high.
        assertBar(months.get(0), "3.1", 10000, 1000, 100);
        assertBar(months.get(1), "4.1", 5000, 500, 50);
        // bars are scaled against the longest period
        assertEquals(months.get(0).height, 2 * months.get(1).height);
    }
}
