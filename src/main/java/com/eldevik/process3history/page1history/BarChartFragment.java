/*
 * Shows a horizontally scrollable bar chart of ride records grouped by day, week or month, with
 * three text fields showing the totals of one bar. onCreateView sizes the BarChartView from the
 * screen and from layout measurements, and hands it to the BarChartHorizontalScrollView. It also
 * registers a receiver for the REFRESH broadcast, which the scroll view sends whenever the bar
 * index under its scroll offset changes. The interval field carries the current grouping: the
 * three buttons change it and reload the chart, and onResume reloads in that grouping only when a
 * newer record exists. The receiver registered in onCreateView is unregistered in onDestroy.
 */
package com.eldevik.process3history.page1history;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevik.bike.R;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.sync.MyApp;

import java.util.Locale;

public class BarChartFragment extends Fragment implements View.OnClickListener {

    /**
     * registerReceiver in onCreateView and unregisterReceiver in onDestroy both go through this
     * field, so it has to hold the same context at both points.
     */
    private Context context = MyApp.get();
    private View view;
    private BarChartView barChartView;
    private BarChartHorizontalScrollView horizontalScrollView;
    private int fragmentWidth;
    /**
     * Current grouping, one of BarChartView.DAY, WEEK or MONTH. It starts at DAY to match the
     * first setData call in onCreateView, and every later reload reuses it.
     */
    private int interval = BarChartView.DAY;
    private Button dayButton, weekButton, monthButton;
    private TextView recordTrainingTimeTextView, recordDistanceTextView, recordCalorieTextView;

    public void setContext(Context context) {
        this.context = context;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // REFRESH is the only action registered.
            // "count" is the bar index under the current scroll offset.
            if (intent.getAction().equals(BarChartHorizontalScrollView.REFRESH)) {
                int count = intent.getExtras().getInt("count");
                refreshTextViews(count);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bar_chart_fragment, container, false);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        float scale = context.getResources().getDisplayMetrics().density;
        // Screen width less 12 dp on each side, in pixels. For example, a 1080 px screen at
        // density 3 gives 1080 − 72 = 1008. Half of that, 504, is passed as horizontalMargin, so
        // bar 0 is drawn 504 px in from the chart's left edge.
        fragmentWidth = (int) (screenWidth - 12 * 2 * scale);

        barChartView = view.findViewById(R.id.barChartView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barChartView.getLayoutParams();
        // The height is set before the four-argument setData so that BarChartView sizes its static
        // graphHeight and barMaxHeight from it.
        params.height = calculateBarChartHeight();
        barChartView.setData(context, BarChartView.DAY, fragmentWidth / 2, params.height);
        barChartView.setLayoutParams(params);
        horizontalScrollView = view.findViewById(R.id.horizontalScrollView);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) horizontalScrollView.getLayoutParams();
        params1.height = calculateBarChartHeight();
        horizontalScrollView.setLayoutParams(params1);
        // Must run before any scroll stops, because the scroll view's snap reads the chart's bar
        // list.
        horizontalScrollView.setBarChartView(barChartView);

        dayButton = view.findViewById(R.id.dayButton);
        dayButton.setOnClickListener(this);

        weekButton = view.findViewById(R.id.weekButton);
        weekButton.setOnClickListener(this);

        monthButton = view.findViewById(R.id.monthButton);
        monthButton.setOnClickListener(this);

        recordTrainingTimeTextView = view.findViewById(R.id.recordTrainingTimeTextView);
        recordDistanceTextView = view.findViewById(R.id.recordDistanceTextView);
        recordCalorieTextView = view.findViewById(R.id.recordCalorieTextView);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BarChartHorizontalScrollView.REFRESH);
        context.registerReceiver(refreshReceiver, intentFilter);

        // setData has selected bar 0 when any bars exist, so the fields start with that bar's
        // totals, or zeros when there are none.
        refreshTextViews(0);
        return view;
    }

    /**
     * Measures the whole layout and two of its sub-layouts with UNSPECIFIED specs, which gives the
     * heights they want without constraint. The chart gets what remains. For example, 1800 total −
     * 400 record fields − 150 buttons − 126 soft-button bar = 1124 px.
     */
    private int calculateBarChartHeight() {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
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
     * Reads the gap between the real display height and the usable height, which is taken as the
     * soft-button bar. For example, real 1920 − usable 1794 = 126. The result is 0 below API 17,
     * where getRealMetrics is not available, and 0 when the two heights match. It needs
     * getActivity to be attached, which holds while onCreateView runs.
     */
    private int getSoftbuttonsbarHeight() {
        int softButtonsBarHeight = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                softButtonsBarHeight = realHeight - usableHeight;
            }
        }
        return softButtonsBarHeight;
    }

    @Override
    public void onResume() {
        super.onResume();

        RecordPackage recordPackage = RecordPackage.selectMaxIdRecordPackage();
        // Record ids are treated as epoch seconds, and lastModifyTime holds the seconds of the
        // last setData. Data is reloaded in the chosen grouping only when a newer record exists.
        if (recordPackage != null && recordPackage.getRecordPackageId() > barChartView.getLastModifyTime()) {
            barChartView.setData(context, interval, fragmentWidth / 2);
            barChartView.invalidate();
            // Scrolls back to the start so the visible bar matches the selection at index 0 that
            // setData makes.
            horizontalScrollView.smoothScrollTo(0, 0);
            refreshTextViews(0);
        }
    }



    @Override
    public void onClick(View view) {
        // Each case reloads the chart in the chosen grouping. The chosen button gets the
        // round-corner background and dark 15 sp text; the other two get a white background and
        // grey 12 sp text.
        switch (view.getId()) {
            case R.id.dayButton:
                interval = BarChartView.DAY;
                barChartView.setData(context, interval, fragmentWidth / 2);
                dayButton.setBackgroundResource(R.drawable.bar_chart_button_round_corner);
                dayButton.setTextColor(Color.parseColor("#041635"));
                dayButton.setTextSize(15);
                weekButton.setBackgroundColor(Color.parseColor("#ffffff"));
                weekButton.setTextColor(Color.parseColor("#748C9E"));
                weekButton.setTextSize(12);
                monthButton.setBackgroundColor(Color.parseColor("#ffffff"));
                monthButton.setTextColor(Color.parseColor("#748C9E"));
                monthButton.setTextSize(12);
                break;
            case R.id.weekButton:
                interval = BarChartView.WEEK;
                barChartView.setData(context, interval, fragmentWidth / 2);
                dayButton.setBackgroundColor(Color.parseColor("#ffffff"));
                dayButton.setTextColor(Color.parseColor("#748C9E"));
                dayButton.setTextSize(12);
                weekButton.setBackgroundResource(R.drawable.bar_chart_button_round_corner);
                weekButton.setTextColor(Color.parseColor("#041635"));
                weekButton.setTextSize(15);
                monthButton.setBackgroundColor(Color.parseColor("#ffffff"));
                monthButton.setTextColor(Color.parseColor("#748C9E"));
                monthButton.setTextSize(12);
                break;
            case R.id.monthButton:
                interval = BarChartView.MONTH;
                barChartView.setData(context, interval, fragmentWidth / 2);
                dayButton.setBackgroundColor(Color.parseColor("#ffffff"));
                dayButton.setTextColor(Color.parseColor("#748C9E"));
                dayButton.setTextSize(12);
                weekButton.setBackgroundColor(Color.parseColor("#ffffff"));
                weekButton.setTextColor(Color.parseColor("#748C9E"));
                weekButton.setTextSize(12);
                monthButton.setBackgroundResource(R.drawable.bar_chart_button_round_corner);
                monthButton.setTextColor(Color.parseColor("#041635"));
                monthButton.setTextSize(15);
                break;
            default:
                break;
        }
        // The fields follow the regrouped bar under the scroll position.
        refreshTextViews(horizontalScrollView.getScrollX() / BarChartView.BAR_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView; a second onCreateView without an
        // onDestroy in between would register the receiver twice.
        context.unregisterReceiver(refreshReceiver);
    }

    /**
     * Reloads in the current grouping from outside the fragment. The null check skips the reload
     * when it is called before onCreateView has created the chart. setData itself invalidates the
     * view.
     */
    public void refreshData() {
        if (barChartView != null) {
            barChartView.setData(context, interval, fragmentWidth / 2);
            refreshTextViews(0);
        }
    }

    /**
     * count is a bar index, and size >= count + 1 means it is within the list; an index past the
     * end shows zeros. Duration in seconds splits into hours, minutes and seconds, so 3725 becomes
     * 01:02:05. Distance in metres becomes km with one decimal, so 12345 becomes 12.3 km. Heat is
     * divided by 1000 with no decimals, so 250000 becomes 250 kcal. Locale.PRC fixes the decimal
     * separator as '.'.
     */
    private void refreshTextViews(int count) {
        if (barChartView.getBarList().size() >= count + 1) {
            BarChartView.Bar bar = barChartView.getBarList().get(count);
            String durationText = String.format(Locale.PRC, "%02d:%02d:%02d", (int) bar.duration / 3600,(int) bar.duration / 60 % 60, (int) bar.duration % 60);
            recordTrainingTimeTextView.setText(durationText);

            String distanceText = String.format(Locale.PRC, "%.1f km",bar.distance / 1000);
            recordDistanceTextView.setText(distanceText+"");

            String heatText = String.format(Locale.PRC, "%.0f kcal",bar.heat / 1000);
            recordCalorieTextView.setText(heatText+"");
        } else {
            recordTrainingTimeTextView.setText("00:00:00");
            recordDistanceTextView.setText("0.0 km");
            recordCalorieTextView.setText("0 kcal");
        }
    }
}
