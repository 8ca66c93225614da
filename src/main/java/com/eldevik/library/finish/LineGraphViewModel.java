/*
 * Turns one list of samples into what LineGraphView draws: rounded value bounds, a linear
 * value-to-pixel mapping, five x-axis and five y-axis labels, and one pixel coordinate per sample.
 * All the work happens in the constructor, whose steps read fields set by earlier steps; the
 * getters only return the results. For PACE the samples are first clamped and the bounds swapped,
 * which makes the slope negative so that smaller values plot higher.
 */
package com.eldevik.library.finish;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LineGraphViewModel {

    /**
     * Chart kinds passed as mode. They pick the fallback scale, and PACE also turns on clamping
     * and inversion.
     */
    public static final int HEARTRATE = 1;
    public static final int PACE = 2;
    public static final int ALTITUDE = 3;
    public static final int STEP_FREQUENCY = 4;
    public static final int SPEED = 5;
    private int mode;
    private List<Coordinate> coordinateList;
    /**
     * A value maps to pixel y = (value - intercept) * slope, measured upward from the baseline;
     * the y labels apply the inverse mapping.
     */
    private double slope;
    private double intercept;
    /**
     * For PACE, displayedMaxValue holds the smallest sample and displayedMinValue the largest, so
     * the "max" is always the value drawn on the top line.
     */
    private double displayedMaxValue;
    private double displayedMinValue;
    private String[] YaxisMarkers;
    private String[] XaxisMarkers;
    private Coordinate maxPoint;
    private Coordinate minPoint;

    /**
     * 数据模型初始化
     *
     * @param dataList      数据列表
     * @param xaxisDuration x轴时长
     * @param mode          类型
     */
    public LineGraphViewModel(List<Double> dataList, int xaxisDuration, int mode) {
        this.mode = mode;
        // Clamping must come first, so that the bounds below are taken from the clamped values.
        if (mode == PACE) {
            trimPaceData(dataList);
        }

        // The bounds must be set before setConversionFormula, which reads these fields. Slope and
        // intercept must be set before the labels and coordinates that use them.
        this.displayedMaxValue = getDisplayedMaxDouble(dataList);
        this.displayedMinValue = getDisplayedMinDouble(dataList);
        XaxisMarkers = setXaxisMarkers(xaxisDuration);
        setConversionFormula(dataList, mode);
        YaxisMarkers = setYaxisMarkers(displayedMinValue, displayedMaxValue, slope, intercept);
        coordinateList = convertToCoordinateList(dataList, slope, intercept);
        maxPoint = getDisplayedMaxPoint(coordinateList);
        minPoint = getDisplayedMinPoint(coordinateList);
    }

    private void trimPaceData(List<Double> dataList) {
        List<Double> newDataList = new ArrayList<>();
        Iterator<Double> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            double dataOrg = iterator.next();
            // Values below 0.00001, including zero and negatives, and values above 25 become 25.
            // For example, [0, 5.2, 30] becomes [25, 5.2, 25].
            if ((dataOrg < 0.00001) || (dataOrg > 25)) {
                dataOrg = 25;
            }
            newDataList.add(dataOrg);
        }
        // The caller's own list is cleared and refilled, so the change is visible to whoever
        // passed it in; an unmodifiable list throws here.
        dataList.clear();
        iterator = newDataList.iterator();
        while (iterator.hasNext()) {
            double dataOrg = iterator.next();
            dataList.add(dataOrg);
        }
    }

    /**
     * Returns the coordinate with the smallest y, keeping the first one on ties; a null or empty
     * list gives a new (0, 0) coordinate. In PACE mode the smallest y belongs to the largest
     * value.
     */
    private Coordinate getDisplayedMinPoint(List<Coordinate> coordinateList) {
        Coordinate minPoint = new Coordinate();
        if (coordinateList == null || coordinateList.size() == 0) {
            return minPoint;
        }
        minPoint = coordinateList.get(0);
        for (Coordinate point : coordinateList) {
            if (point.y < minPoint.y) {
                minPoint = point;
            }
        }
        return minPoint;
    }

    /**
     * The same as getDisplayedMinPoint, but for the largest y.
     */
    private Coordinate getDisplayedMaxPoint(List<Coordinate> coordinateList) {
        Coordinate maxPoint = new Coordinate();
        if (coordinateList == null || coordinateList.size() == 0) {
            return maxPoint;
        }
        maxPoint = coordinateList.get(0);
        for (Coordinate point : coordinateList) {
            if (point.y > maxPoint.y) {
                maxPoint = point;
            }
        }
        return maxPoint;
    }

    /**
     * @param dataList 数据列表
     * @param slope    斜率
     * @param intercept 截距
     * @return 坐标列表
     */
    private List<Coordinate> convertToCoordinateList(List<Double> dataList, double slope, double intercept) {
        List<Coordinate> coordinateList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            double value = dataList.get(i);
            // Using i + 1 puts the first sample one step right of the origin and the last one
            // exactly at graphWidth. The sample count, not the workout time, sets the spacing.
            Coordinate point = convertToCoordinate(i + 1, dataList.size(), value);
            coordinateList.add(point);
        }
        return coordinateList;
    }

    /**
     * @param time      时间
     * @param totalTime 总时间
     * @param value     传入值
     * @return 计算坐标
     */
    private Coordinate convertToCoordinate(int time, int totalTime, double value) {
        Coordinate point = new Coordinate();
        // graphWidth is multiplied first so the fraction survives the integer division, which
        // truncates. With 720 and 4 samples, x is 180, 360, 540 and 720.
        point.x = LineGraphView.graphWidth * time / totalTime;
        // The cast truncates toward zero. Example: pace 4..6 with interval 68 gives intercept 6
        // and slope -136. Value 4 gives (4 - 6) * -136 = 272, the top line, and value 6 gives 0,
        // the baseline.
        point.y = (int) ((value - intercept) * slope);
        return point;
    }

    /**
     * 得到显示的最小值
     *
     * @param dataList 数据列表
     * @return 显示的最小值
     */
    private double getDisplayedMinDouble(List<Double> dataList) {
        return mode == PACE ? getMaxDouble(dataList) : getMinDouble(dataList);
    }

    /**
     * 得到显示的最大值
     *
     * @param dataList 数据列表
     * @return 显示的最大值
     */
    private double getDisplayedMaxDouble(List<Double> dataList) {
        return mode == PACE ? getMinDouble(dataList) : getMaxDouble(dataList);
    }

    /**
     * 得到最小值
     *
     * @param dataList 数据列表
     * @return 最小值
     */
    private double getMinDouble(List<Double> dataList) {
        // A null or empty list yields 0, which setConversionFormula treats as having no range.
        double minDouble = 0;
        if (dataList == null || dataList.size() == 0) {
            return minDouble;
        }
        minDouble = dataList.get(0);
        for (double data : dataList) {
            if (data < minDouble) {
                minDouble = data;
            }
        }
        // Locale.US: the text is parsed back with parseDouble, which reads only a decimal point.
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        //最少保留0位小数
        formatter.setMinimumFractionDigits(0);
        //最多保留1位小数
        formatter.setMaximumFractionDigits(1);
        formatter.setGroupingUsed(false);
        // Rounds to at most one decimal, so 4.96 becomes 5. A true extreme can then fall a few
        // pixels past the outer grid line.
        minDouble = Double.parseDouble(formatter.format(minDouble));
        return minDouble;
    }

    /**
     * 得到最大值
     *
     * @param dataList 数据列表
     * @return 最大值
     */
    private double getMaxDouble(List<Double> dataList) {
        double maxDouble = 0;
        if (dataList == null || dataList.size() == 0) {
            return maxDouble;
        }
        maxDouble = dataList.get(0);
        for (double data : dataList) {
            if (data > maxDouble) {
                maxDouble = data;
            }
        }
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        //最少保留0位小数
        formatter.setMinimumFractionDigits(0);
        //最多保留1位小数
        formatter.setMaximumFractionDigits(1);
        formatter.setGroupingUsed(false);
        // The same rounding applied to the maximum, so 5.26 becomes 5.3.
        maxDouble = Double.parseDouble(formatter.format(maxDouble));
        return maxDouble;
    }

    /**
     * 设置转换关系
     *
     * @param dataList 数据列表
     */
    private void setConversionFormula(List<Double> dataList, int mode) {
        double maxValue = displayedMaxValue;
        double minValue = displayedMinValue;
        // A displayed maximum near zero, or a flat series, gives no usable range. A fixed scale
        // for each mode is then used instead of dividing by the difference.
        if (Math.abs(maxValue) < 0.000001 || Math.abs(maxValue - minValue) < 0.000001) {
            switch (mode) {
                case HEARTRATE:
                    // Heart rate uses 20 units per grid line from 0, so the labels read 0, 20, 40,
                    // 60, 80.
                    slope = LineGraphView.horizontalLinePixelInterval / 20d;
                    intercept = 0;
                    break;
                case PACE:
                    // The negative slope and intercept 25 give the labels 25, 20, 15, 10, 5 from
                    // bottom to top. For the top line, 4 * 68 / (-68 / 5) + 25 = 5.
                    slope = -LineGraphView.horizontalLinePixelInterval / 5d;
                    intercept = 25;
                    break;
                case ALTITUDE:
                    // Altitude and speed use 10 units per grid line; step frequency uses 50.
                    slope = LineGraphView.horizontalLinePixelInterval / 10d;
                    intercept = 0;
                    break;
                case STEP_FREQUENCY:
                    slope = LineGraphView.horizontalLinePixelInterval / 50d;
                    intercept = 0;
                    break;
                case SPEED:
                    slope = LineGraphView.horizontalLinePixelInterval / 10d;
                    intercept = 0;
                    break;
            }
        } else {
            // Maps the displayed minimum to the baseline and the displayed maximum to the top
            // line. For values 100..180 with interval 68, slope = 4 * 68 / 80 = 3.4.
            intercept = minValue;
            slope = LineGraphView.HORIZONTAL_LINE_COUNT * LineGraphView.horizontalLinePixelInterval / (maxValue - minValue);
        }
    }

    /**
     * 设置X轴刻度
     *
     * @param xaxisDuration x轴的时长
     */
    private String[] setXaxisMarkers(int xaxisDuration) {
        // Five labels, one for each vertical line. Index 0 is set only when the duration is 0,
        // because the view never draws it.
        String[] xaxisMarkers = new String[LineGraphView.VERTICAL_LINE_COUNT + 1];
        if (xaxisDuration == 0) {
            for (int i = 0; i < xaxisMarkers.length; i++) {
                xaxisMarkers[i] = "0";
            }
        } else if (xaxisDuration >= 3600) {
            //时长超过一小时时以分钟显示
            for (int i = 1; i < xaxisMarkers.length - 1; i++) {
                // Durations of an hour or more are shown in minutes with one decimal. 7200 s gives
                // 30.0, 60.0, 90.0, and 120.0 with the minutes suffix.
                xaxisMarkers[i] = String.format("%.1f", xaxisDuration / 60f / (xaxisMarkers.length - 1) * i);
            }
            xaxisMarkers[xaxisMarkers.length - 1] = String.format("%.1f分钟", xaxisDuration / 60f);
        } else {
            //设置普通刻度
            for (int i = 1; i < xaxisMarkers.length; i++) {
                // Each step uses integer division and is then shown as mm:ss. 600 s gives 150 s
                // steps, labelled 02:30, 05:00, 07:30, 10:00; 601 s still ends at 10:00.
                int now = xaxisDuration / (xaxisMarkers.length - 1) * i;
                xaxisMarkers[i] = String.format("%02d:%02d", now / 60, now % 60);
            }
        }
        return xaxisMarkers;
    }

    /**
     * 设置Y轴刻度
     *
     * @param displayedMinValue 显示的最小值
     * @param displayedMaxValue 显示的最大值
     * @param slope             转换关系的斜率
     * @param intercept         转换关系的截距
     */
    private String[] setYaxisMarkers(double displayedMinValue, double displayedMaxValue, double slope, double intercept) {
        // A default-locale formatter is used because these strings are only displayed and never
        // parsed back.
        NumberFormat formatter = NumberFormat.getInstance();
        //最少保留0位小数
        formatter.setMinimumFractionDigits(0);
        //最多保留1位小数
        if (Math.abs(displayedMaxValue - displayedMinValue) > 4) {
            formatter.setMaximumFractionDigits(1);
        } else {
            formatter.setMaximumFractionDigits(1);
        }
        formatter.setGroupingUsed(false);
        String[] marksYAxis = new String[LineGraphView.HORIZONTAL_LINE_COUNT + 1];
        marksYAxis[0] = "0";
        for (int i = 0; i <= LineGraphView.HORIZONTAL_LINE_COUNT; i++) {
            // Inverts the pixel mapping at each grid line's height, i * interval, so label i is
            // the value drawn on line i. With intercept 100 and slope 3.4, the labels are 100,
            // 120, 140, 160, 180.
            marksYAxis[i] = "" + formatter.format(i * LineGraphView.horizontalLinePixelInterval / slope + intercept);
        }
        return marksYAxis;
    }

    public List<Coordinate> getCoordinateList() {
        return coordinateList;
    }

    public String[] getXaxisMarkers() {
        return XaxisMarkers;
    }

    public String[] getYaxisMarkers() {
        return YaxisMarkers;
    }

    public Coordinate getMaxPoint() {
        return maxPoint;
    }

    public Coordinate getMinPoint() {
        return minPoint;
    }

    public double getDisplayedMaxValue() {
        return displayedMaxValue;
    }

    public double getDisplayedMinValue() {
        return displayedMinValue;
    }

    /**
     * 坐标对
     */
    class Coordinate {
        /**
         * Pixels measured from the plot's bottom-left corner, with y pointing up; the view adds
         * the left margin and flips y.
         */
        int x;
        int y;
    }


}
