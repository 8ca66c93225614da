/*
 * Custom view that draws one bar per day, week or month of stored ride records, with bar heights
 * proportional to summed distance. Each bar has a date label under a base line, and the selected
 * bar gets a highlighted bitmap and larger label. setData loads all record packages in ascending
 * id order and reads each id as epoch seconds. It groups consecutive records with the period test
 * in equals and scales the heights so the tallest bar reaches barMaxHeight. graphHeight,
 * graphWidth, horizontalMargin and barMaxHeight are static, so every instance shares them, and
 * init and the four-argument setData overwrite them. onDraw reads barList without a null check, so
 * setData must run before the first draw.
 */
package com.eldevik.process3history.page1history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eldevik.bike.R;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.sdk.utils.DensityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BarChartView extends View {

    public static final int DAY = 1;
    public static final int WEEK = 2;
    public static final int MONTH = 3;

    /**
     * onDraw stops after this many bars, even if barList holds more.
     */
    private static final int BAR_COUNT_UPPER_LIMIT = 30;
    private static final int STROKE_WIDTH = 66;
    private static final int BAR_BOTTOM_MARGIN = 100;// bottom margin of the whole chart, not of a single bar
    private static final int TEXT_SIZE = 32;
    private static final int SELECTED_ITEM_WIDTH = 156;
    private static final int SELECTED_TEXT_SIZE = 48;
    /**
     * The scroll view divides its offset by this value as well, so the pixel position of bar n is
     * n × 140 in both classes.
     */
    public static final int BAR_INTERVAL = 140;// distance between two bars

    private List<Bar> barList;
    /**
     * -1 means no selection. setData resets it to 0 when bars exist and to -1 when there are none.
     */
    private int selectedPosition = -1;
    private Bitmap selectedItemBitmap;
    private Paint paint;
    private static int graphHeight = 600;
    private static int graphWidth = 3240;
    public static int horizontalMargin = 0;
    private static int barMaxHeight = 450;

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

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        InputStream is = getResources().openRawResource(R.drawable.barchart_selected_item);
        selectedItemBitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Sizes are given in dp and converted to pixels. At density 3, graphHeight is 600 px and
        // barMaxHeight is 70% of it, 420 px.
        graphWidth = DensityUtils.dip2px(context, 1800);
        graphHeight = DensityUtils.dip2px(context, 200);
        barMaxHeight = (int) (graphHeight * 0.7);
    }

    public void setData(Context context, int interval, int horizontalMargin) {
        List<RecordPackage> recordPackageList = RecordPackage.selectAllRecordPackages("ASC");
        barList = convertToBarList(recordPackageList, interval);
        recordPackageList.clear();

        if (barList.size() > 0) {
            selectedPosition = 0;
        } else {
            selectedPosition = -1;
        }

        invalidate();
        BarChartView.horizontalMargin = horizontalMargin;
        // Current time in seconds. BarChartFragment.onResume compares it with the newest record id
        // to decide whether to reload.
        setLastModifyTime((int) (System.currentTimeMillis() / 1000));
    }

    /**
     * The static height is set before delegating so that convertToBarList scales to the new
     * barMaxHeight.
     */
    public void setData(Context context, int interval, int horizontalMargin, int height) {
        BarChartView.graphHeight = height;
        barMaxHeight = (int) (BarChartView.graphHeight * 0.7);
        setData(context, interval, horizontalMargin);
    }


    /**
     * Walks the records in ascending order, with lastDate holding the date of the current group's
     * first record. When a record falls in another period, the group is emitted and a new one
     * starts. Only groups with a summed height above 0 become bars, and periods without records
     * get no bar. Multiplying by 1000L keeps the millisecond value in long.
     */
    private List<Bar> convertToBarList(List<RecordPackage> recordPackageList, int interval) {
        List<Bar> barList;
        if (recordPackageList == null || recordPackageList.size() == 0) {
            barList = new ArrayList<Bar>();
        } else {

            long lastTime = recordPackageList.get(0).getRecordPackageId() * 1000L;
            Date lastDate = new Date(lastTime);

            Bar currentBar = new Bar();
            barList = new ArrayList<Bar>();

            for (RecordPackage recordPackage : recordPackageList) {
                long recordPackageTime = recordPackage.getRecordPackageId() * 1000L;
                Date recordPackageDate = new Date(recordPackageTime);

                if (!equals(lastDate, recordPackageDate, interval)) {
                    if (currentBar.height > 0) {
                        currentBar.dateText = convertToDateText(interval, lastDate);
                        barList.add(currentBar);
                    }

                    currentBar = new Bar();
                    lastTime = recordPackage.getRecordPackageId() * 1000L;
                    lastDate = new Date(lastTime);
                }

                currentBar.height += recordPackage.getRecordPackageDistance();
                currentBar.distance += recordPackage.getRecordPackageDistance();
                currentBar.duration += recordPackage.getRecordPackageDuration();
                currentBar.heat += recordPackage.getRecordPackageHeat();
            }

            if (currentBar.height > 0) {
                currentBar.dateText = convertToDateText(interval, lastDate);
                barList.add(currentBar);
            }

            // Scale the heights so that the tallest bar reaches barMaxHeight.
            if (barList.size() > 0) {
                // Every bar in the list has height > 0, so maxHeight is positive and the division
                // below cannot divide by zero. For example, heights 5000 and 10000 with
                // barMaxHeight 420 scale to 210 and 420.
                int maxHeight = barList.get(0).height;
                for (Bar bar : barList) {
                    if (bar.height > maxHeight) {
                        maxHeight = bar.height;
                    }
                }
                for (Bar bar : barList) {
                    bar.height = (barMaxHeight * bar.height / maxHeight);
                }
            }
        }

        return barList;
    }

    /**
     * The label comes from the group's first record. DAY gives "month.day", MONTH gives "month.1",
     * and WEEK gives the month and day of that week's Monday.
     */
    private String convertToDateText(int interval, Date lastDate) {
        String dateText;
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDate);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        switch (interval) {
            case DAY:
                dateText = month + "." + day;
                break;
            case WEEK:
                // For a Sunday, DAY_OF_WEEK is 1, so the offset is 1 − 2 = −1. That wraps to 6,
                // and the label is six days earlier. The int product is at most 6 × 86,400,000 =
                // 518,400,000, which fits in an int.
                int dayoffset = dayOfWeek - Calendar.MONDAY;
                if (dayoffset < 0) {
                    dayoffset += 7;
                }
                Date firstDayDate = new Date(lastDate.getTime() - 24*60*60*1000*dayoffset);
                cal.setTime(firstDayDate);
                month = cal.get(Calendar.MONTH) + 1;
                day = cal.get(Calendar.DATE);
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
     * Same-period test for grouping. WEEK compares WEEK_OF_YEAR with weeks starting on Monday, for
     * dates less than eight days apart.
     */
    private boolean equals(Date lastDate, Date newDate, int interval) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDate);
        int lastDateYear = cal.get(Calendar.YEAR);
        // Java months are zero-based
        int lastDateMonth = cal.get(Calendar.MONTH);
        int lastDateDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);


        cal.setTime(newDate);
        int newDateYear = cal.get(Calendar.YEAR);
        // Java months are zero-based
        int newDateMonth = cal.get(Calendar.MONTH);
        int newDateDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        boolean same;
        // DAY needs year, month and day to match, and MONTH needs year and month. Any other
        // interval reports a difference, so every record becomes its own bar.
        if (interval == DAY) {
            if ((lastDateYear == newDateYear) && (lastDateMonth == newDateMonth) && (lastDateDayOfMonth == newDateDayOfMonth)) {
                same = true;
            } else {
                same = false;
            }
        } else if (interval == WEEK) {
            Calendar ca = Calendar.getInstance();
            ca.setFirstDayOfWeek(Calendar.MONDAY);
            ca.setTime(lastDate);
            int lastDateWeekNum = ca.get(Calendar.WEEK_OF_YEAR);
            ca.setTime(newDate);
            int newDateWeekNum = ca.get(Calendar.WEEK_OF_YEAR);
            // The same week number a year apart is another week, so the dates must also lie less
            // than eight days apart (a week, with room for a daylight-saving hour).
            if (newDateWeekNum == lastDateWeekNum
                    && Math.abs(newDate.getTime() - lastDate.getTime()) < 8L * 24 * 60 * 60 * 1000) {
                same = true;
            } else {
                same = false;
            }
        } else if (interval == MONTH) {
            if ((lastDateYear == newDateYear) && (lastDateMonth == newDateMonth)) {
                same = true;
            } else {
                same = false;
            }
        } else {
            same = false;
        }
        return same;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw line
        paint.setColor(Color.parseColor("#748C9E"));
        paint.setStrokeWidth(0);
        // The base line sits BAR_BOTTOM_MARGIN above the bottom, and each bar rises from it by its
        // scaled height.
        canvas.drawLine(0, graphHeight - BAR_BOTTOM_MARGIN, graphWidth, graphHeight - BAR_BOTTOM_MARGIN, paint);

        //show the bar charts
        for (int i = 0; i < barList.size() * BAR_INTERVAL; i += BAR_INTERVAL) {
            if (i / BAR_INTERVAL >= BAR_COUNT_UPPER_LIMIT)
                break;

            paint.setColor(Color.parseColor("#FFB703"));
            int length = barList.get(i / BAR_INTERVAL).height;
            paint.setStrokeWidth(STROKE_WIDTH);
            canvas.drawLine(horizontalMargin + i, graphHeight - BAR_BOTTOM_MARGIN - length, horizontalMargin + i, graphHeight - BAR_BOTTOM_MARGIN, paint);

            String dateText = barList.get(i / BAR_INTERVAL).dateText;
            paint.setColor(Color.parseColor("#748C9E"));
            paint.setStrokeWidth(2);
            paint.setTextSize(TEXT_SIZE);
            // The selected bar's label is skipped here because the larger label over the bitmap
            // replaces it below.
            if (i / BAR_INTERVAL != selectedPosition) {
                canvas.drawText(dateText, i - paint.measureText(dateText) / 2 + horizontalMargin, graphHeight - 49, paint);
            }
        }


        // show selected item's background and text
        int left = selectedPosition * BAR_INTERVAL + horizontalMargin - SELECTED_ITEM_WIDTH / 2;
        int top = graphHeight - BAR_BOTTOM_MARGIN + 5;

        if (selectedPosition >= 0) {
            String dateText = barList.get(selectedPosition).dateText;
            canvas.drawBitmap(selectedItemBitmap, left, top, paint);
            paint.setColor(Color.parseColor("#000000"));
            paint.setTextSize(SELECTED_TEXT_SIZE);
            canvas.drawText(dateText, selectedPosition * BAR_INTERVAL - paint.measureText(dateText) / 2 + horizontalMargin, graphHeight - 40, paint);
        }
    }

    /**
     * Returns the live list. BarChartFragment and the scroll view read its size and entries.
     */
    public List<Bar> getBarList() {
        return barList;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    //this is a hack, so that BarChartFragment knows when to refresh the data.
    private int lastModifyTime;

    public int getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(int lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * height is the summed distance until convertToBarList scales it into pixels. distance,
     * duration and heat stay as raw sums and feed BarChartFragment's text fields.
     */
    class Bar {
        int height;//in pixels
        String dateText;
        double distance;// in meters
        double duration;// in seconds
        double heat;
    }
}
