/*
 * Draws a grid-backed area chart from a LineGraphViewModel: setData builds the model from raw
 * values, and onDraw reads its axis labels and pixel coordinates. The grid sizes are static fields
 * that init recomputes from dp on every construction. The model also reads graphWidth and
 * horizontalLinePixelInterval from them to turn values into pixels, so all instances share one
 * geometry. The grid spans from y = topSpaceWidth down to the baseline graphHeight, with
 * leftSpaceWidth kept free for y labels. Model coordinates are offsets from that bottom-left
 * corner, with y growing upward.
 */
package com.eldevik.process1start.page3finish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.eldevik.library.sdk.utils.DensityUtils;

import java.util.List;

public class LineGraphView extends View {
    public static final int VERTICAL_LINE_COUNT = 4;
    public static final int HORIZONTAL_LINE_COUNT = 4;

    private static final int DOT_RADIUS = 10;

    /**
     * These are static and overwritten by init with dp-based sizes, so the literals only stand
     * until the first instance is built; LineGraphViewModel reads them when scaling data.
     */
    public static int verticalLinePixelInterval = 180;
    public static int horizontalLinePixelInterval = 68;
    private static int leftSpaceWidth = 80;
    private static int topSpaceWidth = 80;
    private static int textSize = 30;

    /**
     * This is the y of the grid baseline: four rows above it leave exactly topSpaceWidth free at
     * the top.
     */
    private static int graphHeight = horizontalLinePixelInterval * HORIZONTAL_LINE_COUNT + topSpaceWidth;
    public static int graphWidth = verticalLinePixelInterval * VERTICAL_LINE_COUNT;

    Paint paint = new Paint();
    Path path = new Path();

    private LineGraphViewModel lineGraphViewModel;

    public LineGraphView(Context context) {
        super(context);
        init(context);
    }

    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public LineGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sizes come from dp so the chart follows screen density; at a 3x density, for example, rows
     * end up about 69 px apart and columns about 180 px. graphHeight and graphWidth must be
     * recomputed after the intervals, because their initializers used the old values.
     */
    private void init(Context context) {
        horizontalLinePixelInterval = DensityUtils.dip2px(context, 23);
        verticalLinePixelInterval = DensityUtils.dip2px(context, 60);
        leftSpaceWidth = DensityUtils.dip2px(context, 27);
        topSpaceWidth = DensityUtils.dip2px(context, 27);
        graphHeight = horizontalLinePixelInterval * HORIZONTAL_LINE_COUNT + topSpaceWidth;
        graphWidth = verticalLinePixelInterval * VERTICAL_LINE_COUNT;
        textSize = DensityUtils.dip2px(context, 10);
    }

    /**
     * Requires setData to have run first, since every label and point comes from
     * lineGraphViewModel.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // One paint is shared by everything drawn here, so each label draw switches to the label
        // color and then back to the grid color for the next line.
        paint.setColor(Color.parseColor("#C6D0DB"));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // 画横向直线
        for (int i = 0; i <= HORIZONTAL_LINE_COUNT; ++i) {
            paint.setStrokeWidth(2);
            // 实线
            canvas.drawLine(leftSpaceWidth, graphHeight - horizontalLinePixelInterval * i,
                    graphWidth + leftSpaceWidth, graphHeight - horizontalLinePixelInterval * i, paint);
            paint.setColor(Color.parseColor("#54616E"));
            String yAxisMarker = "" + lineGraphViewModel.getYaxisMarkers()[i];
            // Right-aligns the label 6 px left of the axis; moving the baseline down by half the
            // text size roughly centres it on its grid line.
            canvas.drawText(yAxisMarker,
                    leftSpaceWidth - paint.measureText(yAxisMarker) - 6, graphHeight + textSize / 2 - horizontalLinePixelInterval * i, paint);
            paint.setColor(Color.parseColor("#C6D0DB"));
        }

        // 画纵向直线
        for (int i = 0; i <= VERTICAL_LINE_COUNT; ++i) {
            paint.setStrokeWidth(2);
            // 虚线
            for (int j = 0; j < graphHeight - topSpaceWidth; j += 10) {
                canvas.drawLine(leftSpaceWidth + verticalLinePixelInterval * i, graphHeight - j,
                        leftSpaceWidth + verticalLinePixelInterval * i, graphHeight - j - 5, paint);
            }
            paint.setColor(Color.parseColor("#54616E"));
            String xAxisMarker = lineGraphViewModel.getXaxisMarkers()[i];
            // Index 0 is skipped because the model leaves that label unset for any non-zero
            // duration; the other labels are centred under their line.
            if (i != 0) {
                canvas.drawText(xAxisMarker,
                        leftSpaceWidth + verticalLinePixelInterval * i - paint.measureText(xAxisMarker) / 2,
                        graphHeight + textSize, paint);
            }
            paint.setColor(Color.parseColor("#C6D0DB"));
        }

        // 线路图
        paint.setColor(Color.parseColor("#FFB700"));
        // setColor replaces the alpha too, so the translucency has to follow it; the next draw's
        // first setColor makes the paint opaque again.
        paint.setAlpha(120);
        // 移动到初始的位置（左下角）
        path.reset();
        // The path is a reused field, so it is reset before use; starting at the bottom-left
        // corner lets the closed shape cover the area under the curve.
        path.moveTo(leftSpaceWidth, graphHeight);

        // 画线
        List<LineGraphViewModel.Coordinate> coordinateList = lineGraphViewModel.getCoordinateList();
        for (LineGraphViewModel.Coordinate coor : coordinateList) {
            // Model y is measured upward from the baseline, so it is subtracted from graphHeight.
            path.lineTo(leftSpaceWidth + coor.x, graphHeight - coor.y);
        }

        // 移动到最后的位置（右下角）
        path.lineTo(leftSpaceWidth + graphWidth, graphHeight);
        // Going down to the bottom-right and back to the start closes the shape along the
        // baseline; with the paint's default fill style, drawPath shades the whole area under the
        // line.
        path.lineTo(leftSpaceWidth, graphHeight);
        path.close();
        canvas.drawPath(path, paint);
        paint.setColor(Color.BLUE);
    }

    /**
     * Values are converted to pixels right here, using the static geometry as it is at this
     * moment.
     */
    public void setData(List<Double> dataList, int duration, int mode) {
        lineGraphViewModel = new LineGraphViewModel(dataList, duration, mode);
    }
}
