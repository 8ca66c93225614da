/*
 * Shows training history as a scrollable bar chart grouped by day, week or month, with totals for
 * one bar in three text views. The custom scroll view broadcasts REFRESH with the index of the bar
 * under its scroll position, and this fragment's receiver redraws the totals for that bar. Buttons
 * switch the grouping, reload the chart and restyle themselves. onResume reloads only when newer
 * records exist, and refreshData lets outside code force a reload. The receiver is registered in
 * onCreateView and removed in onDestroy, both on the context field.
 */
package com.eldevik.library.history;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sync.MyApp;

import java.text.DecimalFormat;
import java.util.Locale;

public class BarChartFragment extends Fragment implements View.OnClickListener {

    private BarChartView barChartView;
    private BarChartHorizontalScrollView horizontalScrollView;

    private Button dayButton;
    private Button weekButton;
    private Button monthButton;

    private TextView recordTrainingTimeTextView;
    private TextView recordDistanceTextView;
    private TextView recordCalorieTextView;

    /**
     * Current grouping, one of DAY, WEEK or MONTH. It is kept so that onResume and refreshData
     * reload with the grouping the user last picked.
     */
    private int interval = BarChartView.DAY;

    /**
     * Screen width less 24 dp, set in onCreateView. Half of it is passed to every setData call.
     */
    private int fragmentWidth;

    private View view;
    /**
     * Defaults to the application object from MyApp.get(). setContext only affects onCreateView if
     * it is called before it, because system services, receiver registration and data loading all
     * go through this field.
     */
    private Context context;

    public BarChartFragment() {
        context = MyApp.get();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bar_chart_fragment, container, false);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        float scale = context.getResources().getDisplayMetrics().density;

        // Example: a 1080 px wide screen at density 3 gives 24 dp = 72 px, so fragmentWidth is
        // 1008 and setData receives 504.
        fragmentWidth = (int) (screenWidth - (24 * scale));

        barChartView = view.findViewById(R.id.barChartView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barChartView.getLayoutParams();
        // The height is computed before the first setData because this four-argument overload also
        // receives it. The later calls use the three-argument form.
        params.height = calculateBarChartHeight();
        barChartView.setData(context, BarChartView.DAY, fragmentWidth / 2, params.height);
        barChartView.setLayoutParams(params);

        horizontalScrollView = view.findViewById(R.id.horizontalScrollView);
        params = (RelativeLayout.LayoutParams) horizontalScrollView.getLayoutParams();
        params.height = calculateBarChartHeight();
        horizontalScrollView.setLayoutParams(params);
        // The scroll view needs the chart to size its targets in scrollToEnd and onScrollStop, so
        // this must come before any scroll is triggered.
        horizontalScrollView.setBarChartView(barChartView);

        dayButton = view.findViewById(R.id.dayButton);
        dayButton.setOnClickListener(this);
        // Day is the grouping selected at start. The selected button's drawable depends on whether
        // the package name contains "bike".
        if (FileUtils.getPackageName(getActivity()).contains("bike")) {
            dayButton.setBackgroundResource(R.drawable.bike_bar_chart_button_round_corner);
        } else {
            dayButton.setBackgroundResource(R.drawable.run_bar_chart_button_round_corner);
        }
        weekButton = view.findViewById(R.id.weekButton);
        weekButton.setOnClickListener(this);
        monthButton = view.findViewById(R.id.monthButton);
        monthButton.setOnClickListener(this);

        recordTrainingTimeTextView = view.findViewById(R.id.recordTrainingTimeTextView);
        recordDistanceTextView = view.findViewById(R.id.recordDistanceTextView);
        recordCalorieTextView = view.findViewById(R.id.recordCalorieTextView);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BarChartHorizontalScrollView.REFRESH);
        // Receives the bar index that the scroll view broadcasts as the user scrolls.
        context.registerReceiver(refreshReceiver, intentFilter);

        // Shows bar 0's totals until a scroll broadcasts another index.
        refreshTextViews(0);

        // Posted 500 ms later rather than run now, since the inflated view is not yet attached
        // when onCreateView returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.scrollToEnd();
            }
        }, 500);

        return view;
    }

    /**
     * UNSPECIFIED specs measure each layout at its natural content height, not one bounded by a
     * parent. Example: a fragment of 1500, a record layout of 300, buttons of 120 and a navigation
     * bar of 144 leave 936 px for the chart. This needs view to be inflated and getActivity() to
     * be non-null.
     */
    private int calculateBarChartHeight() {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(w, h);

        int fragmentHeight = view.getMeasuredHeight();

        RelativeLayout historyRecordLayout = view.findViewById(R.id.historyRecordLayout);
        historyRecordLayout.measure(w, h);
        int historyRecordLayoutHeight = historyRecordLayout.getMeasuredHeight();

        RelativeLayout buttonLayout = view.findViewById(R.id.buttonLayout);
        buttonLayout.measure(w, h);
        int buttonLayoutHeight = buttonLayout.getMeasuredHeight();

        return fragmentHeight - historyRecordLayoutHeight - buttonLayoutHeight - getSoftbuttonsbarHeight();
    }

    /**
     * Takes the navigation bar height as the real display height minus the usable height from
     * getMetrics. Example: real 2340 and usable 2196 give 144. getRealMetrics exists only from API
     * 17, so older devices get 0.
     */
    private int getSoftbuttonsbarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                result = realHeight - usableHeight;
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads, in the chosen grouping, only when the newest package id is above the chart's
        // getLastModifyTime value. It then jumps back to the start and shows bar 0.
        RecordPackage recordPackage = RecordPackage.selectMaxIdRecordPackage();

        if (recordPackage != null && recordPackage.getRecordPackageId() > barChartView.getLastModifyTime()) {
            barChartView.setData(context, interval, fragmentWidth / 2);
            barChartView.invalidate();
            horizontalScrollView.smoothScrollTo(0, 0);
            refreshTextViews(0);
        }
    }

    /**
     * Each branch stores the grouping, reloads the chart and scrolls to the newest bar. It then
     * styles the tapped button as selected (bike or run drawable, dark 15 sp text) and the other
     * two as plain (white, grey 12 sp text).
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dayButton) {
            interval = BarChartView.DAY;
            barChartView.setData(context, interval, fragmentWidth / 2);
            horizontalScrollView.scrollToEnd();
            if (FileUtils.getPackageName(getActivity()).contains("bike")) {
                dayButton.setBackgroundResource(R.drawable.bike_bar_chart_button_round_corner);
            } else {
                dayButton.setBackgroundResource(R.drawable.run_bar_chart_button_round_corner);
            }
            dayButton.setTextColor(Color.parseColor("#041635"));
            dayButton.setTextSize(15);
            weekButton.setBackgroundColor(Color.parseColor("#ffffff"));
            weekButton.setTextColor(Color.parseColor("#748C9E"));
            weekButton.setTextSize(12);
            monthButton.setBackgroundColor(Color.parseColor("#ffffff"));
            monthButton.setTextColor(Color.parseColor("#748C9E"));
            monthButton.setTextSize(12);
        } else if (v.getId() == R.id.weekButton) {
            interval = BarChartView.WEEK;
            barChartView.setData(context, interval, fragmentWidth / 2);
            horizontalScrollView.scrollToEnd();
            dayButton.setBackgroundColor(Color.parseColor("#ffffff"));
            dayButton.setTextColor(Color.parseColor("#748C9E"));
            dayButton.setTextSize(12);
            if (FileUtils.getPackageName(getActivity()).contains("bike")) {
                weekButton.setBackgroundResource(R.drawable.bike_bar_chart_button_round_corner);
            } else {
                weekButton.setBackgroundResource(R.drawable.run_bar_chart_button_round_corner);
            }

            weekButton.setTextColor(Color.parseColor("#041635"));
            weekButton.setTextSize(15);
            monthButton.setBackgroundColor(Color.parseColor("#ffffff"));
            monthButton.setTextColor(Color.parseColor("#748C9E"));
            monthButton.setTextSize(12);
        } else if (v.getId() == R.id.monthButton) {
            interval = BarChartView.MONTH;
            barChartView.setData(context, interval, fragmentWidth / 2);
            horizontalScrollView.scrollToEnd();
            dayButton.setBackgroundColor(Color.parseColor("#ffffff"));
            dayButton.setTextColor(Color.parseColor("#748C9E"));
            dayButton.setTextSize(12);
            weekButton.setBackgroundColor(Color.parseColor("#ffffff"));
            weekButton.setTextColor(Color.parseColor("#748C9E"));
            weekButton.setTextSize(12);
            if (FileUtils.getPackageName(getActivity()).contains("bike")) {
                monthButton.setBackgroundResource(R.drawable.bike_bar_chart_button_round_corner);
            } else {
                monthButton.setBackgroundResource(R.drawable.run_bar_chart_button_round_corner);
            }
            monthButton.setTextColor(Color.parseColor("#041635"));
            monthButton.setTextSize(15);
        }
        // The totals follow the regrouped bar under the scroll position; scrolling to another slot
        // refreshes them again.
        refreshTextViews(horizontalScrollView.getScrollX() / BarChartView.BAR_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This uses the same context field the receiver was registered on.
        context.unregisterReceiver(refreshReceiver);
    }

    /**
     * For callers outside the fragment. It does nothing until onCreateView has set barChartView.
     * It reloads with the current grouping and resets the totals to bar 0 without scrolling.
     */
    public void refreshData() {
        if (barChartView != null) {
            barChartView.setData(context, interval, fragmentWidth / 2);
            refreshTextViews(0);
        }
    }

    /**
     * count is a bar index. When the list has no bar at that index, all three fields show zero.
     */
    private void refreshTextViews(int count) {
        DecimalFormat distanceDecimalFormat = new DecimalFormat();
        distanceDecimalFormat.setGroupingUsed(false);
        distanceDecimalFormat.setMaximumFractionDigits(2);

        DecimalFormat calorieDecimalFormat = new DecimalFormat();
        calorieDecimalFormat.setGroupingUsed(false);
        calorieDecimalFormat.setMaximumFractionDigits(1);

        if (barChartView.getBarList().size() >= count + 1) {
            BarChartView.Bar bar = barChartView.getBarList().get(count);
            // duration is read as whole seconds: 3725 gives 3725/3600 = 1, 3725/60%60 = 2 and
            // 3725%60 = 5, so it shows 01:02:05. A fixed locale keeps the format the same on every
            // device.
            String duration = String.format(Locale.PRC, "%02d:%02d:%02d",
                    ((int) bar.duration) / 3600,
                    ((int) bar.duration) / 60 % 60,
                    ((int) bar.duration) % 60);
            recordTrainingTimeTextView.setText(duration);

            // distance is divided by 1000 and shown with at most two decimals and no grouping:
            // 5230 gives 5.23 and 7000 gives 7.
            String distance = "" + distanceDecimalFormat.format(bar.distance / 1000.0);
            recordDistanceTextView.setText("" + distance);

            // heat is also divided by 1000, with one decimal at most: 245600 gives 245.6.
            String calory = "" + calorieDecimalFormat.format(bar.heat / 1000.0);
            recordCalorieTextView.setText("" + calory);
        } else {
            recordTrainingTimeTextView.setText("00:00:00");
            recordDistanceTextView.setText("0");
            recordCalorieTextView.setText("0");
        }
    }

    /**
     * Handles the REFRESH broadcast from the scroll view; the "count" extra is the bar index now
     * under the scroll position.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BarChartHorizontalScrollView.REFRESH)) {
                int count = intent.getExtras().getInt("count");
                refreshTextViews(count);
            }
        }
    };
}
