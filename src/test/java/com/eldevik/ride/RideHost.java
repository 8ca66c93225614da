/*
 * Prepares and drives ride tests. The constructor installs the app's database, starts a
 * replacement server, adds the RIDER account and logs it in. stop shuts the server down, so one
 * instance spans one test. The static helpers need no instance. waitUntil runs the main looper
 * against real time, answerDialog answers a confirmation, and the screenshot overloads render a
 * window or view to a PNG. writeRide stores a finished ride both as a file named by its start time
 * and as a RecordPackage with that id.
 */
package com.eldevik.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.eldevik.bike.R;
import com.eldevik.bikeDataInit.SqliteIniter;
import com.eldevik.host.Accounts;
import com.eldevik.host.ReplacementServer;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.finish.FinishActivityModel;
import com.eldevik.library.running.KilometerListItem;
import com.eldevik.library.sync.MyApp;
import com.amap.api.maps.model.LatLng;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ride tests' host: the installed database, the replacement server with a logged-in rider. */
public class RideHost {
    public static final String RIDER = "13800000001";
    public final ReplacementServer server = new ReplacementServer();

    public RideHost() throws Exception {
        SqliteIniter.initWecoachData(MyApp.get());
        server.start();
        server.addAccount(RIDER, "secret");
        // Login must return 0, so a failed login stops the test here rather than at some later
        // screen.
        assertEquals(0, Accounts.login(RIDER, "secret"));
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock kept about in step with the real one (the ride's timer thread
     * sleeps in real time; Volley answers on the looper), until the condition holds; fails after 20 s.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, so a condition that never holds fails after 20 s
        // however much looper time has run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper 10 ms and sleeps 10 ms, keeping looper time and real
            // time roughly equal for threads that wait in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked failure because callers declare no checked
                // exception.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Taps OK (or Cancel) on the latest DialogUtil dialog. */
    public static void answerDialog(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ok ? R.id.okButton : R.id.cancelButton).performClick();
        // Idling runs what the button posted, so the caller sees its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the activity's window as target/screens/ride-NAME.png (NATIVE graphics only). */
    public static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        screenshot(root, name);
    }

    public static void screenshot(View view, String name) {
        // A view not yet laid out has no size, and Bitmap.createBitmap rejects a zero width, so
        // nothing is saved.
        if (view.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        screenshot(bitmap, name);
    }

    public static void screenshot(Bitmap bitmap, String name) {
        File dir = new File("target/screens");
        dir.mkdirs();
        // An existing file of the same name is overwritten; quality 100 makes no difference for
        // lossless PNG.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "ride-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 12-minute ride of 2.1 km written as RunningActivityModel writes it: file and record. */
    public static void writeRide(int startTime) throws Exception {
        // Two kilometres, of 300 s and 360 s.
        writeRide(startTime, "自由锻炼", 300, 360);
    }

    /** The same ride under the given plan name, with kilometres of the given durations (s). */
    public static void writeRide(int startTime, String planName, int... kilometreDurations) throws Exception {
        List<LatLng> route = new ArrayList<>();
        for (int i = 0; i <= 20; i++) {
            // 21 points, 0.001 degree apart in latitude, alternating 0.0005 degree in longitude so
            // the route zigzags.
            route.add(new LatLng(34.2 + i * 0.001, 108.9 + (i % 2) * 0.0005));
        }
        List<Double> speed = new ArrayList<>(), heartrate = new ArrayList<>(), altitude = new ArrayList<>(),
                cadence = new ArrayList<>();
        // 72 samples per series, each cycling; at i = 13, speed is 11, heart rate 133, altitude
        // 406 and cadence 74.
        for (int i = 0; i < 72; i++) {
            speed.add(10.0 + i % 12);
            heartrate.add(120.0 + i % 20);
            altitude.add(400.0 + i % 7);
            cadence.add(70.0 + i % 9);
        }
        List<KilometerListItem> kilometres = new ArrayList<>();
        for (int duration : kilometreDurations) {
            KilometerListItem kilometre = new KilometerListItem();
            // Kilometres are numbered from 1, and their average heart rate rises 6 per kilometre:
            // 125, 131, 137.
            kilometre.index = kilometres.size() + 1;
            kilometre.duration = duration;
            kilometre.averageHeartrate = 125 + 6 * kilometres.size();
            kilometres.add(kilometre);
        }
        new FinishActivityModel(route, heartrate, altitude, cadence, speed, kilometres,
                2100, 2100 * 60 * 0.4265, 720, planName, 0, startTime, null).saveToFile("" + startTime, MyApp.get());
        RecordPackage record = new RecordPackage();
        // The record's id is the start time, tying it to the file of the same name; update writes
        // it to the database.
        record.setRecordPackageId(startTime);
        record.setRecordPackageDate("2023-11-15");
        record.setRecordPackageDistance(2100);
        record.setRecordPackageDuration(720);
        record.setRecordPackagePlanname(planName);
        record.update();
    }

}
