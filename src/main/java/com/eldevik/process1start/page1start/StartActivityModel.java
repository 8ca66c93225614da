/*
 * Builds the display strings for the start screen from the stored mode name and that mode's most
 * recent record package. The default mode, or a mode with no records, gives "--" for distance,
 * duration and speed. Otherwise distance becomes kilometres with one decimal, duration becomes
 * whole minutes and speed becomes whole km/h, treating stored distance as metres and duration as
 * seconds.
 */
package com.eldevik.process1start.page1start;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.data.RecordPackage;

import java.util.List;

public class StartActivityModel {
    public String modeName;
    String distanceText;
    String durationText;
    String speedText;
    public int planPackageActionOrder;
    public int planPackageOrder;

    public StartActivityModel(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AccountPref",
                Context.MODE_PRIVATE);
        // A missing key falls back to the default mode name, which has no stored results to show.
        modeName = sharedPreferences.getString("modeName", "\u81ea\u7531\u9a91\u884c");
        if (modeName.equals("\u81ea\u7531\u9a91\u884c")) {
            distanceText = "--";
            durationText = "--";
            speedText = "--";
        } else {
            double distance = 0;
            double duration = 0;
            double speed = 0;
            List<RecordPackage> recordPackageList = RecordPackage.selectByModeName(modeName);
            if (recordPackageList.size() == 0) {
                distanceText = "--";
                durationText = "--";
                speedText = "--";
            } else {
                // The last element of the list is taken as the latest record.
                RecordPackage recordPackage = recordPackageList.get(recordPackageList.size() - 1);
                distance = recordPackage.getRecordPackageDistance();
                duration = recordPackage.getRecordPackageDuration();
                // Guards the division; a near-zero duration leaves speed at 0.
                if (duration > 0.00001) {
                    speed = distance / 1000 / (duration / 3600);
                }

                distanceText = String.format("%.1f", distance / 1000);
                // The cast binds before the division, so minutes are truncated. Example: 15000 m
                // over 3600 s gives "15.0", "60" and a speed of 15 km/h, shown as "15".
                durationText = String.format("%d", (int) duration / 60);
                speedText = String.format("%d", (int) speed);

            }
            // Clears the list after use; the model keeps only the strings.
            recordPackageList.clear();
        }
    }
}
