/*
 * Turns a list of raw values and a duration into what LineGraphView draws: pixel coordinates plus
 * five y-axis and five x-axis labels. The constructor works in a fixed order. First it computes
 * the rounded minimum and maximum, from which setConversionFormula derives the linear map y =
 * slope * (value - intercept). Then it builds the y labels, which invert that map, and finally the
 * coordinates and their highest and lowest points. Pixel sizes come from LineGraphView's static
 * geometry, so a view must have been constructed before a model is built; mode only picks a
 * fallback scale when the data has no range.
 */
package com.eldevik.process1start.page3finish;

import com.eldevik.bike.BikeLog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineGraphViewModel {
    private static final String TAG = "LineGraph";

    /**
     * Values for mode, consulted only when the data's maximum or range is zero.
     */
    public static final int HEARTRATE = 1;
    public static final int SPEED = 2;
    public static final int ALTITUDE = 3;
    public static final int STEP_FREQUENCY = 4;

    private List<Coordinate> coordinateList;
    // 坐标上面的字符标识
    private String[] XaxisMarkers;
    private String[] YaxisMarkers;

    /**
     * Coordinates with the largest and smallest y; an empty list gives a fresh (0,0) point for
     * each.
     */
    private Coordinate maxPoint;
    private Coordinate minPoint;

    private double displayedMaxValue;   // 要显示出来的最大值
    private double displayedMinValue;   // 要显示出来的最小值

    private double slope;
    private double intercept;

    public LineGraphViewModel(List<Double> dataList, int duration, int mode) {
        displayedMaxValue = getDisplayedMaxDouble(dataList);
        displayedMinValue = getDisplayedMinDouble(dataList);

        XaxisMarkers = setXaxisMarkers(duration);

        // 初始化slope和intercept
        setConversionFormula(dataList, mode);

        YaxisMarkers = setYaxisMarkers(displayedMinValue, displayedMaxValue, slope, intercept);

        // dataList划分
        coordinateList = convertToCoordinateList(dataList, slope, intercept);

        // 最大点
        maxPoint = getDisplayedMaxPoint(coordinateList);
        minPoint = getDisplayedMinPoint(coordinateList);
    }

    /**
     * The strict comparison keeps the first of several equal minima, and the result is the list's
     * own element.
     */
    private Coordinate getDisplayedMinPoint(List<Coordinate> coordinateList) {
        Coordinate point = new Coordinate();

        if (coordinateList == null || coordinateList.size() == 0) return point;
        point = coordinateList.get(0);

        for (Coordinate coordinate : coordinateList) {
            if (coordinate.y < point.y) {
                point = coordinate;
            }
        }

        return point;
    }

    /**
     * 获取最大的点
     *
     * @param coordinateList 坐标列表
     * @return 最大的点
     */
    private Coordinate getDisplayedMaxPoint(List<Coordinate> coordinateList) {
        Coordinate point = new Coordinate();

        if (coordinateList == null || coordinateList.size() == 0) return point;
        point = coordinateList.get(0);

        for (Coordinate coordinate : coordinateList) {
            if (coordinate.y > point.y) {
                point = coordinate;
            }
        }

        return point;
    }

    /**
     * 取得显示时的坐标列表
     *
     * @param dataList Y坐标的原始数据
     * @param slope    斜率
     * @param intercept 截距
     * @return 要显示时的坐标列表
     */
    private List<Coordinate> convertToCoordinateList(List<Double> dataList, double slope, double intercept) {
        // An empty list gives an empty result.
        List<Coordinate> coordinateList = new ArrayList<Coordinate>();
        if (Math.abs(intercept - 25) < 0.001) {
            BikeLog.i(TAG, "dataListSize:" + dataList.size());
        }
        for (int i = 0; i < dataList.size(); ++i) {
            double datum = dataList.get(i);
            // i 从0开始！第一个值dataList的index为0
            Coordinate coordinate = convertToCoordinate(i + 1, dataList.size(), datum);

            if (Math.abs(intercept - 25) < 0.001) {
                BikeLog.i(TAG, "datum:" + datum);
                BikeLog.i(TAG, "y:" + coordinate.y);
            }
            coordinateList.add(coordinate);
        }

        return coordinateList;
    }

    /**
     * @param i       各数据的坐标系里面的x轴数据
     * @param datum   各数据的坐标系里面的y轴数据
     * @param maxSize 数据个数
     * @return 包含x，y坐标的一个点
     */
    private Coordinate convertToCoordinate(int i, int maxSize, double datum) {
        Coordinate coordinate = new Coordinate();

        // Multiplying before dividing in int arithmetic truncates each position but never lets it
        // pass graphWidth. slope and intercept are read from the fields here, which the
        // constructor has already set.
        coordinate.x = LineGraphView.graphWidth * i / maxSize;
        // For example, slope 6.9 and intercept 60 map the value 80 to (int)(6.9 * 20) = 138 px,
        // two 69 px rows above the baseline; the cast truncates toward zero.
        coordinate.y = (int) (slope * (datum - intercept));

        return coordinate;
    }

    /**
     * 获取最小值(用于显示)
     *
     * @param dataList 原始数据
     * @return 最小值
     */
    private double getDisplayedMinDouble(List<Double> dataList) {
        return getMinDouble(dataList);
    }

    /**
     * 获取最大值（用于显示）
     *
     * @param dataList 原始数据
     * @return 最大值
     */
    private double getDisplayedMaxDouble(List<Double> dataList) {
        return getMaxDouble(dataList);
    }

    /**
     * A null or empty list gives 0. Otherwise the result is rounded to at most one decimal with a
     * Locale.US NumberFormat without grouping (what parseDouble reads) and parsed back, so 72.46
     * becomes 72.5.
     */
    private double getMinDouble(List<Double> dataList) {
        double minValue = 0;

        if (dataList == null || dataList.size() == 0) return minValue;
        minValue = dataList.get(0);

        for (double data : dataList) {
            if (data < minValue) {
                minValue = data;
            }
        }

        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setGroupingUsed(false);

        return Double.parseDouble(numberFormat.format(minValue));
    }

    /**
     * Works like getMinDouble but for the largest value, with the same 0 for empty input and the
     * same one-decimal rounding; a single value or an empty list therefore gives equal max and
     * min.
     */
    private double getMaxDouble(List<Double> dataList) {
        double maxValue = 0;

        if (dataList == null || dataList.size() == 0) return maxValue;
        maxValue = dataList.get(0);

        for (double data : dataList) {
            if (data > maxValue) {
                maxValue = data;
            }
        }

        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setGroupingUsed(false);

        return Double.parseDouble(numberFormat.format(maxValue));
    }

    // 根据 displayedMinValue,displayedMaxValue和LINE_COUNT 的值确定slope和intercept的值
    private void setConversionFormula(List<Double> dataList, int mode) {
        // 用于归一化
        double maxValue = displayedMaxValue;
        double minValue = displayedMinValue;

        // When the maximum is zero or the range is zero (an empty list gives both as 0), the
        // general formula cannot divide by the range. A fixed per-mode scale with intercept 0 is
        // used instead: for HEARTRATE each 20 units fill one grid row, so the y labels read 0, 20,
        // 40, 60, 80.
        if (Math.abs(maxValue) < 1e-6 || Math.abs(maxValue - minValue) < 1e-6) {
            switch (mode) {
                case HEARTRATE:
                    slope = LineGraphView.horizontalLinePixelInterval / 20.0;
                    intercept = 0;
                    break;
                case SPEED:
                    slope = LineGraphView.horizontalLinePixelInterval / 10.0;
                    intercept = 0;
                    break;
                case ALTITUDE:
                    slope = LineGraphView.horizontalLinePixelInterval / 10.0;
                    intercept = 0;
                    break;
                case STEP_FREQUENCY:
                    slope = LineGraphView.horizontalLinePixelInterval / 50.0;
                    intercept = 0;
                    break;
                default:
                    break;
            }
        } else {
            // y=slope*(x-intercept)
            intercept = minValue;
            // This maps the minimum to the baseline and the maximum to four rows up. For example,
            // min 60, max 100 and 69 px rows give slope 276 / 40 = 6.9, so 100 lands at 276 px, on
            // the top grid line.
            slope = LineGraphView.horizontalLinePixelInterval * LineGraphView.VERTICAL_LINE_COUNT / (maxValue - minValue);
        }
    }

    /**
     * Treats duration as seconds split into VERTICAL_LINE_COUNT equal steps; only a zero duration
     * fills all five slots with "0", and otherwise index 0 stays null.
     */
    private String[] setXaxisMarkers(int duration) {
        String[] xAxisMarkers = new String[LineGraphView.VERTICAL_LINE_COUNT + 1];

        // duration为0的时候
        if (duration == 0) {
            for (int i = 0; i < xAxisMarkers.length; ++i) {
                xAxisMarkers[i] = "0";
            }
            return xAxisMarkers;
        }

        // 运动时间小于60分钟
        if (duration < 3600) {
            for (int i = 1; i < xAxisMarkers.length; ++i) {
                // 1:10 1:20 ...
                xAxisMarkers[i] = String.format("%02d:%02d", duration / LineGraphView.VERTICAL_LINE_COUNT * i / 60, duration / LineGraphView.VERTICAL_LINE_COUNT * i % 60);
            }
        } else {
            // 如果运动时间不少于60分钟，标注改为分钟数
            for (int i = 1; i < xAxisMarkers.length - 1; ++i) {
                // From an hour on, labels are minutes with one decimal and the last one carries
                // the unit: 5400 s gives 22.5, 45.0, 67.5 and 90.0分钟. String.format uses the
                // default locale here, so the decimal separator follows the device.
                xAxisMarkers[i] = String.format("%.1f", (float) duration / 60 / LineGraphView.VERTICAL_LINE_COUNT * i);
            }

            xAxisMarkers[xAxisMarkers.length - 1] = String.format("%.1f分钟", (float) duration / 60);
        }

        return xAxisMarkers;
    }

    /**
     * 通用的生成y坐标点的标注
     *
     * @param minValue 要显示的最小值
     * @param maxValue 要显示的最大值
     * @param slope    斜率
     * @param intercept Y坐标截距
     * @return Y坐标的标注
     */
    private String[] setYaxisMarkers(double minValue, double maxValue, double slope, double intercept) {
        // Each label inverts the mapping at its grid line, value = rowPixels * i / slope +
        // intercept; with slope 6.9 and intercept 60, row 2 at 138 px reads 80. This
        // default-locale format keeps at most one decimal.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);

        String[] yAxisMarkers = new String[LineGraphView.HORIZONTAL_LINE_COUNT + 1];
        yAxisMarkers[0] = "0";
        for (int i = 0; i <= LineGraphView.HORIZONTAL_LINE_COUNT; ++i) {
            yAxisMarkers[i] = "" + numberFormat.format(
                    LineGraphView.horizontalLinePixelInterval * i / slope + intercept
            );
        }

        return yAxisMarkers;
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
     * A pixel position relative to the chart's bottom-left corner, with x growing rightward and y
     * upward.
     */
    class Coordinate {
        int x;
        int y;
    }
}
