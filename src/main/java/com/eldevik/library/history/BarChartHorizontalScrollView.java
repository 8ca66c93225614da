/*
 * Scrolls the bar chart horizontally, maps the scroll offset to a bar index, and snaps to a bar
 * once scrolling settles. Each touch event and scroll change divides the offset by BAR_INTERVAL.
 * When that index changes, it broadcasts REFRESH with the index as "count", which the hosting
 * fragment uses to update its totals. Lifting the finger starts a 50 ms poll, and when the offset
 * stops changing, onScrollStop selects the bar and scrolls exactly onto its slot. setBarChartView
 * must be called before scrollToEnd runs or any stop is handled.
 */
package com.eldevik.library.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class BarChartHorizontalScrollView extends HorizontalScrollView {

    public static final String BAR_NUMBER = "barNumber";
    public static final String REFRESH = "REFRESH";

    private BarChartView barChartView;
    /**
     * Last bar index broadcast. Only a change to it triggers another broadcast.
     */
    private int offset = 0;

    private Context context;

    /**
     * Polls every 50 ms and calls onScrollStop once two polls in a row see the same offset. The
     * period spans several frames, so a fling still moving always shows a new offset. lastX
     * persists across polls.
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

    /**
     * Makes a settled scroll snap once. Each onScrollChanged clears it, including the one caused
     * by the snap itself.
     */
    private boolean hasStopped = false;

    public BarChartHorizontalScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public BarChartHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public BarChartHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // For a bar interval of 100 px, an offset of 250 maps to bar 2, because integer division
        // drops the partial slot.
        int newOffset = computeHorizontalScrollOffset() / BarChartView.BAR_INTERVAL;

        if (newOffset != offset) {
            offset = newOffset;
            Bundle extras = new Bundle();
            extras.putInt("count", newOffset);
            Intent intent = new Intent(REFRESH);
            intent.putExtras(extras);
            context.sendBroadcast(intent);
        }

        // The superclass has already handled the event. Polling starts on lift so that a fling is
        // followed until it stops.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scrollStopHandler.sendMessageDelayed(scrollStopHandler.obtainMessage(1), 50);
            return false;
        }
        return true;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        int newOffset = computeHorizontalScrollOffset() / BarChartView.BAR_INTERVAL;
        if (newOffset != offset) {
            offset = newOffset;

            Bundle extras = new Bundle();
            extras.putInt("count", newOffset);
            Intent intent = new Intent(REFRESH);
            intent.putExtras(extras);
            context.sendBroadcast(intent);
        }

        hasStopped = false;
    }

    public void setBarChartView(BarChartView barChartView) {
        this.barChartView = barChartView;
    }

    /**
     * Selects the last bar and scrolls so its slot reaches the left edge: 10 bars give index 9 and
     * a target of 9 × BAR_INTERVAL.
     */
    public void scrollToEnd() {
        int count = barChartView.getBarList().size() - 1;
        barChartView.setSelectedPosition(count);
        barChartView.invalidate();
        smoothScrollTo(count * BarChartView.BAR_INTERVAL, 0);
    }

    private void onScrollStop() {
        int offset = computeHorizontalScrollOffset() / BarChartView.BAR_INTERVAL;
        if (!hasStopped) {
            hasStopped = true;
            int barNumber = barChartView.getBarList().size();
            // An index past the last bar, from scrolling beyond the end, snaps to the last bar.
            // With no bars the selection becomes -1 and the scroll returns to 0.
            if (offset < barNumber) {
                barChartView.setSelectedPosition(offset);
                barChartView.invalidate();
                smoothScrollTo(offset * BarChartView.BAR_INTERVAL, 0);
            } else if (barNumber > 0) {
                barChartView.setSelectedPosition(barNumber - 1);
                barChartView.invalidate();
                smoothScrollTo((barNumber - 1) * BarChartView.BAR_INTERVAL, 0);
            } else {
                barChartView.setSelectedPosition(-1);
                barChartView.invalidate();
                smoothScrollTo(barNumber * BarChartView.BAR_INTERVAL, 0);
            }
        }
    }
}
