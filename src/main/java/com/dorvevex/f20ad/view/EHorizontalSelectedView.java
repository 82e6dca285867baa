package com.dorvevex.f20ad.view;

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
 * A horizontal picker of strings: seeSize items share the width, the selected one in the middle.
 * Dragging rolls the list; each time another item reaches the middle the listener hears its index
 * and text, and on release the list settles on it.
 */
public class EHorizontalSelectedView extends View {

    public interface OnRollingListener {
        void onRolling(int num, String message);
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<String> mData = new ArrayList<>();
    private int mSelectNum;
    private int mSeeSize = 5;
    // Finger offset of the current drag, in pixels (positive = rolled to the right).
    private float mOffset;
    private float mDownX;
    private int mDownNum;
    private boolean mDragging;
    private OnRollingListener mListener;

    public EHorizontalSelectedView(Context context) {
        this(context, null);
    }

    public EHorizontalSelectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EHorizontalSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setColor(Color.WHITE);
        mSelectedPaint.setTextSize(18 * density);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData = data;
        mSelectNum = Math.min(mSelectNum, Math.max(0, data.size() - 1));
        invalidate();
    }

    /**
     * Selects an item without telling the listener.
     */
    public void setSelectNum(int selectNum) {
        mSelectNum = Math.max(0, Math.min(selectNum, mData.size() - 1));
        invalidate();
    }

    /**
     * How many items the width shows.
     */
    public void setSeeSize(int seeSize) {
        mSeeSize = seeSize;
        invalidate();
    }

    public void setOnRollingListener(OnRollingListener listener) {
        mListener = listener;
    }

    private float itemWidth() {
        return (float) getWidth() / mSeeSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (-mSelectedPaint.ascent() + mSelectedPaint.descent()) * 2;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While dragging the items follow the finger from where they were at the touch.
        int reference = mDragging ? mDownNum : mSelectNum;
        float baseline = getHeight() / 2f;
        for (int i = 0; i < mData.size(); i++) {
            float x = getWidth() / 2f + mOffset + (i - reference) * itemWidth();
            if (x < -itemWidth() || x > getWidth() + itemWidth()) continue;
            Paint paint = i == mSelectNum ? mSelectedPaint : mTextPaint;
            canvas.drawText(mData.get(i), x, baseline - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownNum = mSelectNum;
                mDragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset = event.getX() - mDownX;
                // Rolling right brings the items on the left to the middle.
                int num = Math.max(0, Math.min(mDownNum - Math.round(mOffset / itemWidth()), mData.size() - 1));
                mOffset = Math.max((mDownNum - mData.size() + 1) * itemWidth(), Math.min(mOffset, mDownNum * itemWidth()));
                if (num != mSelectNum) {
                    mSelectNum = num;
                    if (mListener != null) {
                        mListener.onRolling(num, mData.get(num));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                mDragging = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
