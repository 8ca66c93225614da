/*
 * Shows one workout's summary figures: distance, calories, duration, pace or speed, heart rate and
 * altitude. A caller first calls setRunData or setBikeData, which copy the figures into fields and
 * set appName to "Run" or "Bike". onCreateView reads those fields once, formats them and writes
 * them into the layout's text views. appName decides whether the pace rows show running pace or
 * bike speed, so a setter must run before the view is created.
 */
package com.eldevik.library.finish;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 运动详情界面fragment，显示运动的总距离，卡路里，配速，心率，海拔等信息
 */
public class DetailsFragment extends Fragment {

    /**
     * Null until a setter runs; onCreateView compares it only with "Run", so any other value takes
     * the speed branch.
     */
    private String appName;
    private double totalDistance;
    private double totalCalorie;
    /**
     * Read as minutes per kilometre with a fractional minute, so 5.5 is displayed as 5'30''.
     */
    private double averagePace;
    private int totalTime;
    private double maximumPace;
    /**
     * Set only by setBikeData; setRunData leaves these and setBikeData leaves the pace fields as
     * they were.
     */
    private double averageSpeed;
    private double maximumSpeed;
    private double averageHeartrate;
    private double maximumHeartrate;
    private double altitudeRaise;
    private double altitudeFall;
    private double maximumAltitude;
    private double minimumAltitude;

    /**
     * 设置跑步项目的数据
     * @param totalDistance 在该次运动中的总距离
     * @param totalCalorie 在该次运动中的总卡路里
     * @param totalTime 运动的总时长
     * @param averagePace 运动的平均配速
     * @param maximumPace 运动的最大配速
     * @param averageHeartrate 运动的平均心率
     * @param maximumHeartrate 运动的最大心率
     * @param altitudeRaise 运动的累计上升海拔
     * @param altitudeFall 运动的累计下降海拔
     * @param maximumAltitude 运动的最高海拔
     * @param minimumAltitude 运动的最低海拔
     */
    public void setRunData(double totalDistance, double totalCalorie, int totalTime, double averagePace, double
            maximumPace, double averageHeartrate, double maximumHeartrate, double altitudeRaise,
                           double altitudeFall, double maximumAltitude, double minimumAltitude){
        // Stored values are read only in onCreateView, so calling this after the view exists does
        // not change what is shown.
        appName = "Run";
        this.totalDistance = totalDistance;
        this.totalCalorie = totalCalorie;
        this.totalTime = totalTime;
        this.averagePace = averagePace;
        this.maximumPace = maximumPace;
        this.averageHeartrate = averageHeartrate;
        this.maximumHeartrate = maximumHeartrate;
        this.altitudeRaise = altitudeRaise;
        this.altitudeFall = altitudeFall;
        this.maximumAltitude = maximumAltitude;
        this.minimumAltitude = minimumAltitude;
    }

    /**
     * 设置单车项目的数据
     * @param totalDistance 在该次运动中的总距离
     * @param totalCalorie 在该次运动中的总卡路里
     * @param totalTime 运动的总时长
     * @param averageSpeed 运动的平均速度
     * @param maximumSpeed 运动的最大速度
     * @param averageHeartrate 运动的平均心率
     * @param maximumHeartrate 运动的最大心率
     * @param altitudeRaise 运动的累计上升海拔
     * @param altitudeFall 运动的累计下降海拔
     * @param maximumAltitude 运动的最高海拔
     * @param minimumAltitude 运动的最低海拔
     */
    public void setBikeData(double totalDistance, double totalCalorie, int totalTime, double averageSpeed, double
            maximumSpeed, double averageHeartrate, double maximumHeartrate, double altitudeRaise,
                           double altitudeFall, double maximumAltitude, double minimumAltitude){
        // Calling this after setRunData on the same instance switches the display to speeds.
        appName = "Bike";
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
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View detailsFragmentView = inflater.inflate(R.layout.finish_details_fragment, container, false);
        // find the TextViews from layout
        TextView totalDistanceTextView = detailsFragmentView.findViewById(R.id.totalDistanceTextView);
        TextView totalCalorieTextView = detailsFragmentView.findViewById(R.id.totalCalorieTextView);
        TextView totalDurationTextView = detailsFragmentView.findViewById(R.id.totalDurationTextView);
        TextView averagePaceTextView = detailsFragmentView.findViewById(R.id.averagePaceTextView);
        TextView maximumPaceTextView = detailsFragmentView.findViewById(R.id.maximumPaceTextView);
        TextView averageHeartrateTextView = detailsFragmentView.findViewById(R.id.averageHeartrateTextView);
        TextView maximumHeartrateTextView = detailsFragmentView.findViewById(R.id.maximumHeartrateTextView);
        TextView altitudeRaiseTextView = detailsFragmentView.findViewById(R.id.altitudeRaiseTextView);
        TextView altitudeFallTextView = detailsFragmentView.findViewById(R.id.altitudeFallTextView);
        TextView maximumAltitudeTextView = detailsFragmentView.findViewById(R.id.maximumAltitudeTextView);
        TextView minimumAltitudeTextView = detailsFragmentView.findViewById(R.id.minimumAltitudeTextView);
        // These three labels are shared: the run branch gives them pace titles and the bike branch
        // gives them speed titles.
        TextView paceNameTextView = detailsFragmentView.findViewById(R.id.paceNameTextView);
        TextView averagePaceNameTextView = detailsFragmentView.findViewById(R.id.averagePaceNameTextView);
        TextView maximumPaceNameTextView = detailsFragmentView.findViewById(R.id.maximumPaceNameTextView);
        // set the NumberFormats
        NumberFormat nf = NumberFormat.getInstance();
        // With minimum 0 and maximum 2, trailing zeros are dropped: 5230 m becomes "5.23" and 5000
        // m becomes "5". Without grouping, large values are not split by a separator.
        nf.setMinimumFractionDigits(0);// 设置小数点后0位，0表示不保留小数
        nf.setMaximumFractionDigits(2);// 设置小数点后2位
        nf.setGroupingUsed(false);// 设置没有千位分组符号
        // nf1 keeps at most one decimal and is used for calories and altitudes.
        NumberFormat nf1 = NumberFormat.getInstance();
        nf1.setMinimumFractionDigits(0);// 设置小数点后0位，0表示不保留小数
        nf1.setMaximumFractionDigits(1);// 设置小数点后1位
        nf1.setGroupingUsed(false);
        // nf2 rounds to whole numbers, so a heart rate of 142.6 displays as "143".
        NumberFormat nf2 = NumberFormat.getInstance();
        nf2.setMinimumFractionDigits(0);// 设置小数点后0位，0表示不保留小数
        nf2.setMaximumFractionDigits(0);// 设置小数点后0位
        nf2.setGroupingUsed(false);// 设置没有千位分组符号
        // getActivity() is non-null here because onCreateView runs while the fragment is attached.
        Resources resources = getActivity().getResources();// 获取resources对象以得到string的资源
        // set the values to the TextViews
        totalDistanceTextView.setText(nf.format(totalDistance/1000) + " " + resources.getString(R.string.km));
        // Calories are divided by 1000 before the kcal label, so 350000 displays as "350".
        totalCalorieTextView.setText(nf1.format(totalCalorie/1000) + " " + resources.getString(R.string.kcal));
        // totalTime is in seconds: 3725 gives 01:02:05. Hours are not wrapped, so 100 or more
        // hours gives three digits.
        String duration = String.format(Locale.PRC, "%02d:%02d:%02d", totalTime / 3600, totalTime / 60 % 60, totalTime % 60);
        totalDurationTextView.setText(duration);
        // If no setter has run, appName is null and this call throws a NullPointerException.
        if (appName.equals("Run")) {
            paceNameTextView.setText(resources.getString(R.string.pace));
            averagePaceNameTextView.setText(resources.getString(R.string.average_pace));
            maximumPaceNameTextView.setText(resources.getString(R.string.max_pace));
            // The cast truncates rather than rounds. For 5.75 it gives 5 minutes and 0.75 × 60 =
            // 45 seconds, so the text is 5'45''. Seconds are not zero-padded: 5.05 gives 5'3''.
            // Because of floating point error, 5.1 % 1 is just under 0.1, so 5.1 gives 5'5''
            // rather than 5'6''.
            int averageMinutePerKilometer = (int) averagePace;
            int averageSecondsPerKilometer = (int) (60 * (averagePace % 1));
            averagePaceTextView.setText("" + averageMinutePerKilometer + "'" + averageSecondsPerKilometer + "''" + " " +
                    resources.getString(R.string.per_kilometer));
            // Maximum pace is split into minutes and seconds by the same truncation as the
            // average.
            int maximumMinutePerKilometer = (int) maximumPace;
            int maximumSecondsPerKilometer = (int) (60 * (maximumPace % 1));
            maximumPaceTextView.setText("" + maximumMinutePerKilometer + "'" + maximumSecondsPerKilometer + "''" + " " +
                    resources.getString(R.string.per_kilometer));
        } else {
            paceNameTextView.setText(resources.getString(R.string.speed));
            averagePaceNameTextView.setText(resources.getString(R.string.average_speed));
            maximumPaceNameTextView.setText(resources.getString(R.string.max_speed));
            // Speeds use the two-decimal format with the speed_unit label.
            averagePaceTextView.setText(nf.format(averageSpeed) + " " +
                    resources.getString(R.string.speed_unit));
            maximumPaceTextView.setText(nf.format(maximumSpeed) + " " +
                    resources.getString(R.string.speed_unit));
        }
        // Heart rates are rounded to whole beats.
        averageHeartrateTextView.setText(nf2.format(averageHeartrate) + " " + resources.getString(R.string.bpm));
        maximumHeartrateTextView.setText(nf2.format(maximumHeartrate) + " " + resources.getString(R.string.bpm));
        // The altitude rise, fall, maximum and minimum all use one decimal and the metre label.
        altitudeRaiseTextView.setText(nf1.format(altitudeRaise) + " " + resources.getString(R.string.m));
        altitudeFallTextView.setText(nf1.format(altitudeFall) + " " + resources.getString(R.string.m));
        maximumAltitudeTextView.setText(nf1.format(maximumAltitude) + " " + resources.getString(R.string.m));
        minimumAltitudeTextView.setText(nf1.format(minimumAltitude) + " " + resources.getString(R.string.m));
        return detailsFragmentView;
    }

}
