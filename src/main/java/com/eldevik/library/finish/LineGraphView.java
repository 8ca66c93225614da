/*
 * Custom view that draws one chart: a 4 by 4 grid with axis labels, and the samples as a
 * translucent filled area under a stroked outline. All values, labels and point positions come
 * from a LineGraphViewModel that setData builds; onDraw only reads it and flips the model's upward
 * y into canvas coordinates. The layout sizes are static and are rewritten by every constructor.
 * LineGraphViewModel reads graphWidth and horizontalLinePixelInterval from them, so it scales to
 * whichever LineGraphView was constructed last.
 */
package com.eldevik.library.finish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.DensityUtils;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sync.MyApp;

import java.util.Iterator;
import java.util.List;

public class LineGraphView extends View {


    public static final int HORIZONTAL_LINE_COUNT = 4;
    public static final int VERTICAL_LINE_COUNT = 4;
    /**
     * Defaults used only until the first constructor runs init; because they are static, every
     * instance and the view model share the last values set.
     */
    public static int horizontalLinePixelInterval = 68;
    public static int verticalLinePixelInterval = 180;
    private static int leftSpaceWidth = 80;
    private static int topSpaceWidth = 80;
    private static int textSize = 30;
    /**
     * The y of the chart's baseline: four grid intervals plus the top margin. With the defaults
     * this is 68 * 4 + 80 = 352.
     */
    private static int graphHeight = LineGraphView.horizontalLinePixelInterval * HORIZONTAL_LINE_COUNT + topSpaceWidth;
    /**
     * The plot width to the right of the left margin; with the defaults 180 * 4 = 720, which is
     * the x the model's last sample reaches.
     */
    public static int graphWidth = verticalLinePixelInterval * VERTICAL_LINE_COUNT;
    Paint paint = new Paint();
    Paint rimPaint = new Paint();
    Path path = new Path();
    Path rimPath = new Path();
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
     * 初始化
     */
    private void init(Context context) {
        // Overwrites the shared statics with DensityUtils.dip2px results for this context.
        // graphHeight and graphWidth are recomputed here because their initialisers ran once, with
        // the old defaults.
        horizontalLinePixelInterval = DensityUtils.dip2px(context, 23);
        verticalLinePixelInterval = DensityUtils.dip2px(context, 60);
        leftSpaceWidth = DensityUtils.dip2px(context, 27);
        topSpaceWidth = DensityUtils.dip2px(context, 27);
        graphHeight = horizontalLinePixelInterval * HORIZONTAL_LINE_COUNT + topSpaceWidth;
        graphWidth = verticalLinePixelInterval * VERTICAL_LINE_COUNT;
        textSize = DensityUtils.dip2px(context, 10);

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // One paint serves the grid lines, the text and the fill; its colour is switched for each
        // label and set back to the grid colour afterwards.
        paint.setColor(Color.parseColor("#C6D0DB"));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // The outline uses one colour when the package name contains "run" and another colour
        // otherwise.
        if (FileUtils.getPackageName(MyApp.get()).contains("run")) {
            rimPaint.setColor(Color.parseColor("#0EAA7A"));
        } else {
            rimPaint.setColor(Color.parseColor("#e5a21c"));
        }
        rimPaint.setStrokeWidth(6);// 设置画笔宽度
        rimPaint.setStyle(Paint.Style.STROKE);// 设置空心
        rimPaint.setAntiAlias(true);

        // 横线及Y轴刻度
        for (int i = 0; i <= 4; i++) {
            paint.setStrokeWidth(2);// 设置画笔宽度
            // Line i sits i intervals above the baseline; the loop bound of 4 matches
            // HORIZONTAL_LINE_COUNT and the five-entry marker array.
            canvas.drawLine(leftSpaceWidth, graphHeight - horizontalLinePixelInterval * i, graphWidth + leftSpaceWidth,
                    graphHeight - horizontalLinePixelInterval * i, paint);
            paint.setColor(Color.parseColor("#54616E"));
            String leftText = lineGraphViewModel.getYaxisMarkers()[i] + "";
            // The label is right-aligned 6 px left of the plot and lowered by half the text size,
            // so it centres on its line.
            canvas.drawText(leftText, leftSpaceWidth - paint.measureText(leftText) - 6, graphHeight + textSize / 2 - horizontalLinePixelInterval * i, paint);
            paint.setColor(Color.parseColor("#C6D0DB"));
        }
        // 竖线及X轴刻度
        int verticalLineHeight = 5;
        // The vertical lines are dashed, with 5 px segments every 10 px, running from the baseline
        // up to the top grid line, where j stops below four intervals.
        int verticalLineInterval = 10;
        for (int i = 0; i <= 4; i++) {
            paint.setStrokeWidth(2);// 设置画笔宽度
            // 画竖线
            for (int j = 0; j < graphHeight - topSpaceWidth; j = j + verticalLineInterval) {
                canvas.drawLine(leftSpaceWidth + verticalLinePixelInterval * i, graphHeight - j, leftSpaceWidth
                        + verticalLinePixelInterval * i, graphHeight - j - verticalLineHeight, paint);
            }
            paint.setColor(Color.parseColor("#54616E"));
            // 显示文字
            String text = lineGraphViewModel.getXaxisMarkers()[i];
            // Index 0 is never drawn, so that marker may be null. Each other label is centred
            // under its line, one text size below the baseline.
            if (i != 0) {
                canvas.drawText(text, leftSpaceWidth + verticalLinePixelInterval * i - paint.measureText(text) / 2,
                        graphHeight + textSize, paint);
            }
            paint.setColor(Color.parseColor("#C6D0DB"));
        }

        {
            // The fill colour follows the same package-name rule as the outline; alpha 120 out of
            // 255 lets the grid show through.
            if (FileUtils.getPackageName(getContext()).contains("run")) {
                paint.setColor(getResources().getColor(R.color.run_main_color));
            } else {
                paint.setColor(getResources().getColor(R.color.bike_main_color));
            }
            paint.setAlpha(120);// 设置透明度
            //绘制路径
            path.reset();
            rimPath.reset();
            // Both paths start at the bottom-left origin, so the outline rises from the baseline
            // to the first sample.
            path.moveTo(leftSpaceWidth, graphHeight);
            rimPath.moveTo(leftSpaceWidth, graphHeight);
            List<LineGraphViewModel.Coordinate> coordinateList = lineGraphViewModel.getCoordinateList();
            Iterator<LineGraphViewModel.Coordinate> iterator = coordinateList.iterator();
            while (iterator.hasNext()) {
                LineGraphViewModel.Coordinate point = iterator.next();
                // Model y grows upward from the baseline, so it is subtracted from graphHeight; x
                // is shifted right by the left margin.
                path.lineTo(leftSpaceWidth + point.x, graphHeight - point.y);
                rimPath.lineTo(leftSpaceWidth + point.x, graphHeight - point.y);
            }
            // Running the fill along the baseline to the right edge and back to the origin turns
            // the curve into the area beneath it. rimPath stays open and is only stroked. An empty
            // list leaves only a flat outline along the baseline.
            path.lineTo(leftSpaceWidth + graphWidth, graphHeight);
            path.lineTo(leftSpaceWidth, graphHeight);
            path.close();
            //绘制填充区域
            canvas.drawPath(path, paint);
            canvas.drawPath(rimPath, rimPaint);
        }


    }

    /**
     * 设置数据
     *
     * @param dataList    要显示的数据
     * @param xaxisLength X轴时长
     */
    public void setData(List<Double> dataList, int xaxisLength, int mode) {
        // Replaces the whole model. The caller must call invalidate to redraw, and for PACE the
        // model edits dataList in place.
        lineGraphViewModel = new LineGraphViewModel(dataList, xaxisLength, mode);
    }
}
