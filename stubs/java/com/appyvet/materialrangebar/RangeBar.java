// Stand-in for com.appyvet.materialrangebar.RangeBar (materialrangebar, served by no registry): a horizontal bar
// with a start and an end pin over the ticks 0..tickEnd (step 1), or one pin after setSeekPinByValue. Only the
// members the app calls; it reads no XML attributes.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public interface OnRangeBarTextListener {
        String getPinValue(RangeBar rangeBar, int tickIndex);
    }

    private static final int COLOR_BAR = 0xFF9E9E9E;
    private static final int COLOR_RANGE = 0xFF2196F3;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private float mTickEnd = 60;
    private boolean mIsRangeBar = true;
    private int mLeftIndex;
    private int mRightIndex = 60;
    // 0 none, 1 left pin, 2 right pin
    private int mDragging;

    private OnRangeBarChangeListener mListener;
    private OnRangeBarTextListener mPinTextListener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mBarPaint.setColor(COLOR_BAR);
        mBarPaint.setStrokeWidth(2 * mDensity);
        mRangePaint.setColor(COLOR_RANGE);
        mRangePaint.setStrokeWidth(4 * mDensity);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(11 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public void setPinTextListener(OnRangeBarTextListener listener) {
        mPinTextListener = listener;
        invalidate();
    }

    /**
     * The ticks run from 0 to end in steps of 1; pins past the new end move to it.
     */
    public void setTickEnd(float end) {
        // A tick end below 1 still leaves one tick here, and the pins are clamped into range; the
        // library's RangeBar throws IllegalArgumentException when fewer than two ticks would
        // result.
        mTickEnd = end;
        mLeftIndex = clamp(mLeftIndex);
        mRightIndex = clamp(mRightIndex);
        invalidate();
    }

    /**
     * Places both pins and reports them to the listener.
     */
    public void setRangePinsByValue(float leftValue, float rightValue) {
        mIsRangeBar = true;
        // Values outside the ticks are clamped here; the library's RangeBar throws
        // IllegalArgumentException for a pin value outside its tick range.
        mLeftIndex = clamp(Math.round(leftValue));
        mRightIndex = clamp(Math.round(rightValue));
        invalidate();
        notifyChange();
    }

    /**
     * Turns the bar into a single pin (the right one) and places it.
     */
    public void setSeekPinByValue(float value) {
        mIsRangeBar = false;
        mLeftIndex = 0;
        // An out-of-range value is clamped here, whereas the library throws
        // IllegalArgumentException.
        mRightIndex = clamp(Math.round(value));
        invalidate();
        notifyChange();
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    private int tickCount() {
        return Math.max(1, (int) mTickEnd + 1);
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, tickCount() - 1));
    }

    private String tickValue(int index) {
        return String.valueOf(index);
    }

    private void notifyChange() {
        if (mListener != null) {
            mListener.onRangeChangeListener(this, mLeftIndex, mRightIndex,
                    tickValue(mLeftIndex), tickValue(mRightIndex));
        }
    }

    private float barLeft() {
        return getPaddingLeft() + 16 * mDensity;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - 16 * mDensity;
    }

    private float xOf(int index) {
        int count = tickCount();
        if (count < 2) return barLeft();
        return barLeft() + (barRight() - barLeft()) * index / (count - 1);
    }

    private int indexAt(float x) {
        int count = tickCount();
        if (count < 2 || barRight() <= barLeft()) return 0;
        return clamp(Math.round((x - barLeft()) / (barRight() - barLeft()) * (count - 1)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (56 * mDensity) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - getPaddingBottom() - 16 * mDensity;
        canvas.drawLine(barLeft(), y, barRight(), y, mBarPaint);
        // Ticks are left out when they would crowd each other.
        int count = tickCount();
        if (count > 1 && (barRight() - barLeft()) / (count - 1) >= 6 * mDensity) {
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(xOf(i), y, 2 * mDensity, mBarPaint);
            }
        }
        float left = mIsRangeBar ? xOf(mLeftIndex) : barLeft();
        canvas.drawLine(left, y, xOf(mRightIndex), y, mRangePaint);
        if (mIsRangeBar) drawPin(canvas, mLeftIndex, y);
        drawPin(canvas, mRightIndex, y);
    }

    private void drawPin(Canvas canvas, int index, float y) {
        float x = xOf(index);
        canvas.drawCircle(x, y, 8 * mDensity, mRangePaint);
        // The label sits in a bubble above the pin.
        float bubbleY = y - 26 * mDensity;
        canvas.drawCircle(x, bubbleY, 13 * mDensity, mRangePaint);
        String text = mPinTextListener != null ? mPinTextListener.getPinValue(this, index) : tickValue(index);
        canvas.drawText(text, x, bubbleY - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer pin is taken; the single-pin bar only has the right one.
                if (mIsRangeBar && Math.abs(event.getX() - xOf(mLeftIndex)) < Math.abs(event.getX() - xOf(mRightIndex))) {
                    mDragging = 1;
                } else {
                    mDragging = 2;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                moveDraggedPin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveDraggedPin(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveDraggedPin(int index) {
        if (mDragging == 1 && index != mLeftIndex) {
            mLeftIndex = index;
        } else if (mDragging == 2 && index != mRightIndex) {
            mRightIndex = index;
        } else {
            return;
        }
        invalidate();
        notifyChange();
    }
}
