/*
 * Checks ride arithmetic without any screen: LocationModel turns fixes into distance, calories and
 * kilometre splits, and TimeModel turns per-second samples into a speed refreshed every ten
 * seconds. Both helpers place points due north of one start at longitude 108.9, dividing metres by
 * 111195 for degrees of latitude, so the distance between two points is their difference in
 * metres.
 */
package com.eldevik.process1start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.running.KilometerListItem;
import com.eldevik.process1start.page2running.LocationModel;
import com.eldevik.process1start.page2running.TimeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The ride's rules: distance, calories, the kilometre split and speed from fixes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RideRulesTest {

    private static AMapLocation fix(double metresNorth) {
        Location location = new Location("gps");
        location.setLatitude(34.2 + metresNorth / 111195);
        location.setLongitude(108.9);
        return new AMapLocation(location);
    }

    private static LatLng point(double metresNorth) {
        return new LatLng(34.2 + metresNorth / 111195, 108.9);
    }

    @Test
    public void distanceCaloriesAndKilometreSplitFromFixes() {
        // The constructor's 60 is the factor the calorie check multiplies by the distance.
        LocationModel model = new LocationModel(60);
        model.insertLocation(fix(0));
        model.insertLocation(fix(600));
        assertEquals(600, model.getTotalDistance(), 1);
        assertFalse(model.isCurrentKilometerFinished());
        model.pause();
        model.insertLocation(fix(900)); // ridden while paused: not counted
        model.resume();
        model.insertLocation(fix(1400));
        // 0 to 600 counts 600; the paused fix at 900 only becomes the new start, so 900 to 1400
        // adds 500, giving 1100.
        assertEquals(1100, model.getTotalDistance(), 1);
        // 60 × 1100 × 0.4265 = 28149, allowed to miss by 60.
        assertEquals(60 * 1100 * 0.4265, model.getTotalCalorie(), 60);
        assertTrue(model.isCurrentKilometerFinished());
        model.finishCurrentKilometer(240, 128);
        assertFalse(model.isCurrentKilometerFinished());
        KilometerListItem split = model.getKilometerList().get(0);
        assertEquals(1, split.getIndex());
        assertEquals(240, split.getDuration());
        // 240 s over one kilometre is 4 minutes per kilometre.
        assertEquals(4.0, split.getAveragePace(), 1e-9); // minutes per kilometre
        assertEquals(128, split.getAverageHeartrate(), 0);
    }

    @Test
    public void speedIsTheDistanceOfEachTenSecondsAndSamplesAreKeptEveryTen() {
        TimeModel model = new TimeModel();
        // Samples at seconds 0 to 20, each passing back the model's own current speed.
        for (int second = 0; second <= 20; second++) {
            // 5 m a second: 18 km/h
            model.updateTimeInfo(point(5 * second), 120, model.getCurrentSpeed(), 400, 80, second);
        }
        assertEquals(18, model.getCurrentSpeed(), 0.1);
        assertEquals(3, model.getSpeedList().size()); // seconds 0, 10, 20
        assertEquals(18, model.getSpeedList().get(2), 0.1);
        model.pause(); // the next sample only sets a new start
        model.updateTimeInfo(point(1000), 120, 0, 400, 80, 30);
        // The sample at 30 s after the pause leaves the speed at 18.
        assertEquals(18, model.getCurrentSpeed(), 0.1);
        model.updateTimeInfo(point(1100), 120, 0, 400, 80, 40);
        // From 1000 to 1100 m in the next 10 s is 10 m/s, 36 km/h.
        assertEquals(36, model.getCurrentSpeed(), 0.1);
    }
}
