/*
 * Scroll container for BarChartView that converts its horizontal scroll offset into a bar index by
 * dividing by BAR_INTERVAL. Whenever that index changes during a touch or a scroll, it broadcasts
 * REFRESH with the index in "count", which BarChartFragment uses to update its text fields. When
 * the finger lifts, a handler polls the offset every 50 ms until it stops changing. onScrollStop
 * then selects the bar at the floored index and scrolls exactly onto it. The offset field
 * remembers the last index broadcast, and hasStopped is set by a snap and cleared by every scroll
 * change.
 */
package com.eldevik.process3history.page1history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.eldevik.bike.BikeLog;

public class BarChartHorizontalScrollView extends HorizontalScrollView {

    public static final String REFRESH = "REFRESH";
    public static final String BAR_NUMBER = "barNumber";
    private BarChartView barChartView;
    /**
     * Last index broadcast. It starts at 0, matching the fragment's initial refreshTextViews(0),
     * so no broadcast is sent until the index actually moves.
     */
    private int offset = 0;
    private Context context;

    public BarChartHorizontalScrollView(Context context) {
        super(context);
        this.context = context;
    }

    @SuppressWarnings("unused")
    public BarChartHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    @SuppressWarnings("unused")
    public BarChartHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Integer division floors the offset to a bar index. For example, 300 px / 140 = 2.
        int currentOffset = computeHorizontalScrollOffset() / BarChartView.BAR_INTERVAL;
        if (currentOffset != offset) {
            offset = currentOffset;
            Bundle bundle = new Bundle();
            bundle.putInt("count", currentOffset);
            Intent intent = new Intent(REFRESH);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }

        boolean consumed = false;
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // After the finger lifts, the offset is polled every 50 ms, longer than a frame. The
            // snap runs once two polls see the same offset, so flings settle first.
            scrollStopHandler.sendMessageDelayed(scrollStopHandler.obtainMessage(1), 50);
            consumed = false;
        } else {
            consumed = true;
        }

        return consumed;// 抬起手指时返回false
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        int currentOffset = computeHorizontalScrollOffset() / BarChartView.BAR_INTERVAL;
        if (currentOffset != offset) {
            offset = currentOffset;
            Bundle bundle = new Bundle();
            bundle.putInt("count", currentOffset);
            Intent intent = new Intent(REFRESH);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
        // Clearing this flag lets the next scroll stop snap again, including the movement caused
        // by a snap's own smoothScrollTo.
        hasStopped = false;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view. lastX keeps
     * the offset seen at the previous poll, even across gestures, so a first poll that finds the
     * offset unchanged snaps at once.
     */
    private Handler scrollStopHandler = new Handler() {
        private int lastX = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (lastX == computeHorizontalScrollOffset()) {
                    onScrollStop();
                } else {
                    scrollStopHandler.sendMessageDelayed(scrollStopHandler.obtainMessage(1), 50);
                    lastX = computeHorizontalScrollOffset();
                }
            }
        }
    };

    // need to call this after creating BarChartView and BarChartHorizontalScrollView.
    public void setBarChartView(BarChartView barChartView) {
        this.barChartView = barChartView;
    }

    private boolean hasStopped = false;

    /**
     * The index is floored, not rounded. For example, offset 430 gives 3 and snaps to 420. An
     * index past the end selects the last bar: with 2 bars, offset 430 selects bar 1 and scrolls
     * to 140. With no bars, the selection is -1 and the view scrolls to 0.
     */
    private void onScrollStop() {
        BikeLog.i("BarChartHorizontalScrollView", "onScrollStop");

        int exactIntervalNum = computeHorizontalScrollOffset() / BarChartView.BAR_INTERVAL;
        if (!hasStopped) {
            hasStopped = true;

            int barListSize = barChartView.getBarList().size();
            if (exactIntervalNum < barListSize) {
                barChartView.setSelectedPosition(exactIntervalNum);
                barChartView.invalidate();
                smoothScrollTo(exactIntervalNum * BarChartView.BAR_INTERVAL, 0);
            } else {
                BikeLog.i("BarChartHorizontalScrollView", "scrollTo:" + barListSize * BarChartView.BAR_INTERVAL);
                if (barListSize > 0) {
                    barChartView.setSelectedPosition(barListSize - 1);
                    barChartView.invalidate();
                    smoothScrollTo((barListSize - 1) * BarChartView.BAR_INTERVAL, 0);
                } else {
                    barChartView.setSelectedPosition(-1);
                    barChartView.invalidate();
                    smoothScrollTo(barListSize * BarChartView.BAR_INTERVAL, 0);
                }
            }
        }

    }
}
