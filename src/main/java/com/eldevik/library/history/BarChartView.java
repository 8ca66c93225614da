/*
 * Draws a bar chart of exercise records grouped by day, week or month. setData loads every record
 * package in ascending order, and convertToBarList merges runs of records that equals places in
 * the same period into one Bar that sums distance, duration and heat. It then scales the heights
 * so the tallest bar reaches barMaxHeight and keeps the last 21 bars, each labelled by
 * convertToDateText. onDraw paints a baseline, one thick vertical stroke per bar spaced
 * BAR_INTERVAL apart from horizontalMargin, the date labels, and a bitmap under the selected bar.
 * graphWidth, graphHeight, barMaxHeight and horizontalMargin are static, so all instances share
 * them and the latest init or setData wins; setData must run before the first draw because onDraw
 * reads barList directly.
 */
package com.eldevik.library.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.DensityUtils;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sync.MyApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 历史记录的柱状图。固定x轴的坐标位置
 * 1.画出坐标 根据情况画出坐标对应的数字
 * 2.画出坐标条
 * 3.画出选中的坐标条的样式
 */
public class BarChartView extends View {
    /**
     * Grouping types passed to setData; they pick both the period test in equals and the label
     * format in convertToDateText.
     */
    public static final int DAY = 1;
    public static final int WEEK = 2;
    public static final int MONTH = 3;

    /**
     * Static defaults; init replaces both with the pixel values of 1800 and 200 dp.
     */
    private static int graphWidth = 3240;
    private static int graphHeight = 600;

    private static final int TEXT_SIZE = 32;
    private static final int SELECTED_TEXT_SIZE = 48;
    // The stroke width for each bar.
    private static final int STROKE_WIDTH = 66;
    /**
     * Pixel distance between bar centres, so bar n is centred at horizontalMargin + n * 140.
     */
    public static final int BAR_INTERVAL = 140;
    /**
     * Only the most recent 21 periods are kept after grouping.
     */
    private static final int BAR_COUNT_UPPER_LIMIT = 21;
    /**
     * The baseline sits this many pixels above graphHeight, leaving the strip below it for the
     * date labels.
     */
    private static final int BAR_BOTTOM_MARGIN = 100;
    /**
     * Width of the selected-item bitmap, used to centre it under its bar by shifting left by half
     * (78 px).
     */
    private static final int SELECTED_ITEM_WIDTH = 156;

    /**
     * Pixel height of the tallest bar, kept at 70% of graphHeight wherever graphHeight is set.
     */
    private static int barMaxHeight = 450;
    /**
     * Index into barList; -1 means no bar is selected and the highlight is not drawn.
     */
    private int selectedPosition = -1;
    private Paint paint;
    private List<Bar> barList;
    private Bitmap selectedItemBitmap;
    /**
     * Seconds since the epoch at the last setData call.
     */
    private int lastModifyTime;

    // 柱形图两边的空白宽度
    public static int horizontalMargin = 0;

    public BarChartView(Context context) {
        super(context);
        init(context);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Decodes the selection bitmap once per view and sizes the chart from dp, e.g. a graphHeight
     * of 400 px gives barMaxHeight 280.
     */
    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        InputStream inputStream = getResources().openRawResource(R.drawable.barchart_selected_item);
        selectedItemBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        graphWidth = DensityUtils.dip2px(context, 1800);
        graphHeight = DensityUtils.dip2px(context, 200);
        barMaxHeight = (int) (graphHeight * 0.7);
    }


    /**
     * Rebuilds the bars from the database, selects the first one and schedules a redraw;
     * invalidate only queues the draw, so the margin set after it still applies.
     */
    public void setData(Context context, int type, int horizontalPadding) {
        // 获得从第一条开始到现在为止的数据集
        List<RecordPackage> recordPackageList = RecordPackage.selectAllRecordPackages("ASC");

        // 聚合柱形图数据
        barList = convertToBarList(recordPackageList, type);

        // 清空临时用的List
        recordPackageList.clear();

        //选中第一个
        if (barList.size() > 0) {
            // Bars are in ascending date order, so the oldest kept period starts out selected.
            selectedPosition = 0;
        } else {
            selectedPosition = -1;
        }

        invalidate();
        BarChartView.horizontalMargin = horizontalPadding;
        // Millisecond time is divided to seconds before the int cast.
        setLastModifyTime((int) (System.currentTimeMillis() / 1000));
    }

    /*
     * 主动设置图形高度后再设置数据
     * */
    public void setData(Context context, int type, int horizontalPadding, int paramGraphHeight) {
        // Set before delegating so that the normalisation inside convertToBarList already uses the
        // new barMaxHeight.
        graphHeight = paramGraphHeight;
        barMaxHeight = (int) (graphHeight * 0.7);
        setData(context, type, horizontalPadding);
    }

    /**
     * 转换为可显示的柱形图数据.（最大只显示最后21个Bar）
     *
     * @param recordPackageList 运动记录数据
     * @return 可显示的柱形图数据, 最大只显示21个
     */
    private List<Bar> convertToBarList(List<RecordPackage> recordPackageList,
                                       int type) {
        // No records gives an empty list, which makes setData set selectedPosition to -1.
        if (recordPackageList == null || recordPackageList.size() == 0) {
            return new ArrayList<>();
        }

        // The record package id is treated as a timestamp in seconds, hence the multiplication to
        // milliseconds.
        long recordPackageTime = recordPackageList.get(0).getRecordPackageId() * 1000L;
        Date lastDate = new Date(recordPackageTime);
        Date currentDate;

        Bar bar = new Bar();
        // The final list to show, with max size 21
        List<Bar> barList = new ArrayList<Bar>();

        // Walk through the result set.
        for (RecordPackage recordPackage : recordPackageList) {
            recordPackageTime = recordPackage.getRecordPackageId() * 1000L;
            currentDate = new Date(recordPackageTime);
            // Each record is compared with the first record of the current period, so grouping
            // relies on ascending input; same-period records that are not adjacent would become
            // separate bars.
            if (!equals(lastDate, currentDate, type)) {
                //新的日期
                if (bar.height > 0) {
                    // bar的高度大于0(有数据),才放入集合.
                    bar.dateText = convertToDateText(type, lastDate);
                    // Put into list.
                    barList.add(bar);
                }

                //重置
                bar = new Bar();
                // The new period's reference date becomes this record's date.
                recordPackageTime = recordPackage.getRecordPackageId() * 1000L;
                lastDate = new Date(recordPackageTime);
            }

            // height holds the raw distance sum until normalisation turns it into pixels.
            bar.height += recordPackage.getRecordPackageDistance();

            // 如果没有以下设置,获取的bar.distance等数据为0
            bar.distance += recordPackage.getRecordPackageDistance();
            bar.duration += recordPackage.getRecordPackageDuration();
            bar.heat += recordPackage.getRecordPackageHeat();
        }
        // Flushes the last open period; periods whose summed distance is 0 never become bars.
        if (bar.height > 0) {
            bar.dateText = convertToDateText(type, lastDate);
            // Put into list.
            barList.add(bar);
        }

        //归一化
        if (barList.size() > 0) {
            // Normalisation uses integer arithmetic: with barMaxHeight 280 and raw sums 5000 and
            // 2500, the bars get 280 and 140. maxValue is positive because only bars with height >
            // 0 are added.
            int maxValue = barList.get(0).height;
            for (Bar temp : barList) {
                if (temp.height > maxValue) {
                    maxValue = temp.height;
                }
            }
            for (Bar temp : barList) {
                temp.height = barMaxHeight * temp.height / maxValue;
            }
        }

        // Trimming runs after normalisation, so the heights stay scaled against the largest period
        // overall, even one that is dropped here.
        if (barList.size() > BAR_COUNT_UPPER_LIMIT) {
            barList = barList.subList(barList.size() - BAR_COUNT_UPPER_LIMIT, barList.size());
        }

        return barList;
    }

    /**
     * Builds a "month.day" label; WEEK uses the Monday of the date's week and MONTH always uses
     * day 1.
     */
    private String convertToDateText(int type, Date lastDate) {
        String dateText;

        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDate);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);

        Date firstDayDate;
        switch (type) {
            case DAY:
                dateText = month + "." + day;
                break;
            case WEEK:
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 and MONDAY is 2, so a Wednesday
                // gives 2 days back, and a Sunday gives -1, which becomes 6.
                int dayoffset = weekday - Calendar.MONDAY;
                if (dayoffset < 0) {
                    dayoffset += 7;
                }
                firstDayDate = new Date(lastDate.getTime() - 1000 * 60 * 60 * 24 * dayoffset);
                cal.setTime(firstDayDate);
                month = cal.get(Calendar.MONTH) + 1;
                day = cal.get(Calendar.DAY_OF_MONTH);
                dateText = month + "." + day;
                break;
            case MONTH:
                dateText = month + ".1";
                break;
            default:
                dateText = month + "." + day;
                break;
        }

        return dateText;
    }

    /**
     * Tells whether two dates fall in the same period of the given type; an unknown type always
     * yields false, so each record would start its own bar.
     */
    private boolean equals(Date lastDate, Date currentDate, int type) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDate);
        //lastDate 对应变量
        int lastYear = cal.get(Calendar.YEAR);
        int lastMonth = cal.get(Calendar.MONTH);
        int lastDay = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(currentDate);
        //currentDate 对应变量
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        boolean result = false;
        if (type == DAY) {
            //day
            result = (lastYear == currentYear) && (lastMonth == currentMonth) && (lastDay == currentDay);
        } else if (type == WEEK) {
            //Week
            Calendar ca = Calendar.getInstance();
            // Monday-first weeks match the Monday label built in convertToDateText.
            ca.setFirstDayOfWeek(Calendar.MONDAY);
            ca.setTime(lastDate);
            int lastDateWeekNum = ca.get(Calendar.WEEK_OF_YEAR);
            ca.setTime(currentDate);
            int currentWeekNum = ca.get(Calendar.WEEK_OF_YEAR);
            // The same week number a year apart is another week, so the dates must also lie less
            // than eight days apart (a week, with room for a daylight-saving hour).
            result = (currentWeekNum == lastDateWeekNum)
                    && Math.abs(currentDate.getTime() - lastDate.getTime()) < 8L * 24 * 60 * 60 * 1000;
        } else if (type == MONTH) {
            //Month
            result = (lastYear == currentYear) && (lastMonth == currentMonth);
        }


        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画底部的横线
        paint.setColor(Color.parseColor("#748C9E"));
        // Width 0 draws a one-pixel hairline.
        paint.setStrokeWidth(0);
        canvas.drawLine(0, graphHeight - BAR_BOTTOM_MARGIN, graphWidth, graphHeight - BAR_BOTTOM_MARGIN, paint);

        //画竖线
        for (int i = 0; i < barList.size() * BAR_INTERVAL; i += BAR_INTERVAL) {
            // The bar colour depends on whether the app's package name contains "run".
            if (FileUtils.getPackageName(MyApp.get()).contains("run")) {
                paint.setColor(MyApp.get().getResources().getColor(R.color.run_main_color));
            } else {
                paint.setColor(MyApp.get().getResources().getColor(R.color.bike_main_color));
            }
            int barHeight = barList.get(i / BAR_INTERVAL).height;
            paint.setStrokeWidth(STROKE_WIDTH);
            // A line with stroke width 66 draws the bar itself, centred on x and rising from the
            // baseline.
            canvas.drawLine(horizontalMargin + i, graphHeight - BAR_BOTTOM_MARGIN - barHeight, horizontalMargin + i, graphHeight - BAR_BOTTOM_MARGIN, paint);

            //画下面的文字
            String text = barList.get(i / BAR_INTERVAL).dateText;

            paint.setColor(Color.parseColor("#748C9E"));
            paint.setStrokeWidth(2);
            paint.setTextSize(TEXT_SIZE);

            // The selected bar's label is skipped here and redrawn larger on top of the bitmap
            // below.
            if (i / BAR_INTERVAL != selectedPosition) {
                canvas.drawText(text, i - paint.measureText(text) / 2 + horizontalMargin, graphHeight - 49, paint);
            }
        }

        int heightOffset = 5;

        // Computed even when nothing is selected, but only used inside the guard.
        int left = horizontalMargin + selectedPosition * BAR_INTERVAL - SELECTED_ITEM_WIDTH / 2;
        int top = graphHeight - BAR_BOTTOM_MARGIN + heightOffset;

        //画被选中的样式
        if (selectedPosition >= 0 && selectedPosition < BAR_COUNT_UPPER_LIMIT) {
            String text = barList.get(selectedPosition).dateText;

            // The bitmap's top sits 5 px below the baseline, behind the larger black label.
            canvas.drawBitmap(selectedItemBitmap, left, top, paint);
            paint.setColor(Color.parseColor("#000000"));
            paint.setTextSize(SELECTED_TEXT_SIZE);
            canvas.drawText(text, selectedPosition * BAR_INTERVAL - paint.measureText(text) / 2 + horizontalMargin, graphHeight - 40, paint);
        }

    }

    /**
     * Returns the view's own list, which after trimming is a subList view of the full bar list.
     */
    public List<Bar> getBarList() {
        return barList;
    }

    /**
     * Does not invalidate, so the caller must trigger a redraw to show the new selection.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(int lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Class representing the data for a bar in the chart.
     */
    class Bar {
        /**
         * dateText is the period label and height is pixels after normalisation; distance,
         * duration and heat stay raw sums.
         */
        String dateText;
        int height;
        double distance;
        double duration;
        double heat;
    }
}
