/*
 * Shows the summary numbers of a finished ride in a fragment. A caller stores the values with
 * setData, and onCreateView formats them into text views with units. setData must run before the
 * view is created, because the fields are read only there and are zero otherwise.
 */
package com.eldevik.process1start.page3finish;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevik.bike.R;

import java.text.NumberFormat;
import java.util.Locale;

public class DetailsFragment extends Fragment{

    /**
     * These are the raw values as handed to setData. Distance and calorie are divided by 1000 for
     * display, the rest are shown as given, and totalTime is split as seconds.
     */
    private double totalDistance;
    private double totalCalorie;
    private int totalTime;
    private double averageSpeed;
    private double maximumSpeed;
    private double averageHeartrate;
    private double maximumHeartrate;
    private double altitudeRaise;
    private double altitudeFall;
    private double maximumAltitude;
    private double minimumAltitude;

    public void setData(
            double totalDistance,
            double totalCalorie,
            int totalTime,
            double averageSpeed,
            double maximumSpeed,
            double averageHeartrate,
            double maximumHeartrate,
            double altitudeRaise,
            double altitudeFall,
            double maximumAltitude,
            double minimumAltitude)
    {
        this.totalDistance = totalDistance;
        this.totalCalorie = totalCalorie;
        this.totalTime = totalTime;
        this.averageSpeed = averageSpeed;
        this.maximumSpeed = maximumSpeed;
        this.averageHeartrate = averageHeartrate;
        this.maximumHeartrate = maximumHeartrate;
        this.altitudeRaise = altitudeRaise;
        this.altitudeFall = altitudeFall;
        this.maximumAltitude = maximumAltitude;
        this.minimumAltitude = minimumAltitude;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finish_details_fragment,container,false);

        TextView totalDistanceTextView = view.findViewById(R.id.totalDistanceTextView);
        TextView totalCalorieTextView = view.findViewById(R.id.totalCalorieTextView);
        TextView totalDurationTextView = view.findViewById(R.id.totalDurationTextView);
        TextView averageSpeedTextView = view.findViewById(R.id.averagePaceTextView);
        TextView maximumSpeedTextView = view.findViewById(R.id.maximumPaceTextView);
        TextView averageHeartrateTextView = view.findViewById(R.id.averageHeartrateTextView);
        TextView maximumHeartrateTextView = view.findViewById(R.id.maximumHeartrateTextView);
        TextView altitudeRaiseTextView = view.findViewById(R.id.altitudeRaiseTextView);
        TextView altitudeFallTextView = view.findViewById(R.id.altitudeFallTextView);
        TextView maximumAltitudeTextView = view.findViewById(R.id.maximumAltitudeTextView);
        TextView minimumAltitudeTextView = view.findViewById(R.id.minimumAltitudeTextView);


        // Default-locale formatter that shows at most two decimals and drops trailing zeros, e.g.
        // 12.50 shows as 12.5 and 3.14159 as 3.14.
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);

        // Divides by 1000 for the unit shown, e.g. 12345.678 becomes 12.35 km.
        totalDistanceTextView.setText(format.format(totalDistance / 1000) + " km");
        totalCalorieTextView.setText(format.format(totalCalorie / 1000) + " kcal");

        // Splits seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5, shown as
        // 01:02:05. Hours are not wrapped, so 90000 shows as 25:00:00.
        int totalTime_h = totalTime / 3600;
        int totalTime_m = totalTime / 60 % 60;
        int totalTime_s = totalTime % 60;

        String totalTimeString;

        // A fixed locale keeps this clock string independent of the device locale, unlike the
        // NumberFormat values.
        totalTimeString = String.format(Locale.PRC, "%02d:%02d:%02d", totalTime_h, totalTime_m, totalTime_s);
        totalDurationTextView.setText(totalTimeString);

        // These views show the speed values with a km/h unit, not a pace.
        averageSpeedTextView.setText(format.format(averageSpeed) + " km/h");
        maximumSpeedTextView.setText(format.format(maximumSpeed) + " km/h");

        // Heart rate and altitude use the same two-decimal format, and no sign is added to
        // altitudeRaise or altitudeFall.
        averageHeartrateTextView.setText(format.format(averageHeartrate) + " bpm");
        maximumHeartrateTextView.setText(format.format(maximumHeartrate) + " bpm");
        altitudeRaiseTextView.setText(format.format(altitudeRaise) + " m");
        altitudeFallTextView.setText(format.format(altitudeFall) + " m");
        maximumAltitudeTextView.setText(format.format(maximumAltitude) + " m");
        minimumAltitudeTextView.setText(format.format(minimumAltitude) + " m");

        return view;
    }
}
