/*
 * Robolectric tests of first-start installation. The first checks that initWecoachData copies the
 * Bike.db asset byte for byte to the path the ORM opens, places two voice data files beside it,
 * and records the app version. It also checks that a second call keeps a row inserted in between.
 * The second test makes the copy fail by putting a plain file where the databases folder belongs.
 * It checks that the first-start flag stays set, then that the next call succeeds and clears it,
 * and finally that the run version's flag stays set.
 */
package com.eldevik.bikeDataInit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.eldevik.library.data.RecordPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SqliteIniterTest {

    @Test
    public void firstStartInstallsTheDatabaseAndVoiceDataWhereTheOrmOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SqliteIniter.initWecoachData(app);

        File db = app.getDatabasePath("Bike.db");
        try (InputStream asset = app.getAssets().open("Bike.db")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(db.toPath()));
        }
        assertTrue(new File(db.getParentFile(), "libbd_etts_speech_female.dat.so").isFile());
        assertTrue(new File(db.getParentFile(), "libbd_etts_text.dat.so").isFile());
        // The version is stored in BikePref, the same preferences that hold isFirstIn.
        assertEquals(10000, app.getSharedPreferences("BikePref", 0).getInt("appVersion", 0));

        // the data layer works on the installed file; a second start keeps what it holds
        RecordPackage ride = new RecordPackage();
        ride.setRecordPackageId(1420070400);
        ride.setRecordPackageDistance(5200);
        ride.insert();
        // A second call must not copy the asset over the database; if it did, the inserted ride
        // would be gone and the count would be 0.
        SqliteIniter.initWecoachData(app);
        assertEquals(5200, RecordPackage.selectByRecordPackageId(1420070400).getRecordPackageDistance());
        assertEquals(1, RecordPackage.selectAllRecordPackages().size());
    }

    @Test
    public void aFirstInstallThatFailsIsDoneAgainOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences pref = app.getSharedPreferences("BikePref", 0);
        // storage error: a file stands where the databases folder goes, so nothing can be copied
        File dir = app.getDatabasePath("Bike.db").getParentFile();
        // delete removes the folder only if it exists and is empty; the assertion that follows
        // proves the blocking file is in place.
        dir.delete();
        assertTrue(dir.createNewFile());
        SqliteIniter.initWecoachData(app);
        // getBoolean defaults to true, so this holds whether the flag was left true or never
        // written. What matters is that a failed copy did not set it false.
        assertTrue(pref.getBoolean("isFirstIn", true));

        assertTrue(dir.delete());
        SqliteIniter.initWecoachData(app);
        try (InputStream asset = app.getAssets().open("Bike.db")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(app.getDatabasePath("Bike.db").toPath()));
        }
        // The flag turns false only after a copy that succeeded.
        assertFalse(pref.getBoolean("isFirstIn", true));

        // the run version's install path cannot be written here, so its copy fails on every start
        com.eldevik.library.runDataInit.SqliteIniter.initWecoachData(app);
        assertTrue(app.getSharedPreferences("RunPref", 0).getBoolean("isFirstIn", true));
    }
}
