/*
 * Draws up to seven rows around mCurrentSelected, shifted by mMoveLen while a finger drags: five
 * rows fill the height, and one more each side shows while moving. Dragging steps the index by one
 * each time the offset passes half a row and keeps the remainder; release zeroes the offset and
 * reports the centre item.
 */
package com.eldevik.library.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: a vertical column of strings whose centre item is the selection. Dragging moves the
 * selection by whole items; on release the listener gets the selected text.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private static final int SHOWN_ITEMS = 5;

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected;
    private onSelectListener mSelectListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mItemHeight;
    private float mLastY;
    private float mMoveLen;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        // the index stays inside the new list: day 31 becomes 30 when April replaces January
        setmCurrentSelected(mCurrentSelected);
    }

    public List<String> getmDataList() {
        return mDataList;
    }

    public void setmCurrentSelected(int selected) {
        // Clamps into the list: 40 with 31 items gives 30, and -2 gives 0; an empty list also
        // gives 0, which holds no item.
        mCurrentSelected = Math.max(0, Math.min(selected, mDataList.size() - 1));
        invalidate();
    }

    public void setSelected(int selected) {
        setmCurrentSelected(selected);
    }

    /** The item shown in the centre: the one given by setmCurrentSelected until a drag moves it. */
    public String getLastSelect() {
        // Needs a non-empty list; onTouchEvent checks the size before calling it.
        return mDataList.get(mCurrentSelected);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Five rows fill the height: 500 px gives 100 px per row.
        mItemHeight = h / (float) SHOWN_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        // i runs from -3 to 3: the two rows each side of the centre plus one more, so a row
        // sliding in during a drag is drawn.
        for (int i = -SHOWN_ITEMS / 2 - 1; i <= SHOWN_ITEMS / 2 + 1; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = middle + mMoveLen + i * mItemHeight;
            // 1 at the centre, 0 at the edge: items shrink and fade away from the selection
            float scale = Math.max(0f, 1f - Math.abs(y - middle) / (middle + 1));
            // With 500 px height the centre row gets 65 px text at full alpha; a row 200 px away
            // gets scale about 0.2, about 37 px text and alpha about 112.
            mPaint.setTextSize(mItemHeight * (0.3f + 0.35f * scale));
            mPaint.setColor(index == mCurrentSelected ? Color.rgb(30, 210, 120) : Color.DKGRAY);
            mPaint.setAlpha((int) (255 * (0.3f + 0.7f * scale)));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs on
            // y.
            canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With 100 px rows, dragging 130 px down steps to the previous item and leaves an
                // offset of 30 px.
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // dragging down brings earlier items to the centre
                while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += mItemHeight;
                }
                // At either end the loops stop, and this cap keeps the list from being dragged
                // more than half a row past the first or last item.
                mMoveLen = Math.max(-mItemHeight / 2, Math.min(mMoveLen, mItemHeight / 2));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Drops the leftover offset so the selected item snaps to the centre; a cancel
                // also reports.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && mDataList.size() > 0) {
                    mSelectListener.onSelect(getLastSelect());
                }
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the moves
        // and the release that follow.
        return true;
    }
}
