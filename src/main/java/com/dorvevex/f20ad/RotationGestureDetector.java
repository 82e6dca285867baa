package com.dorvevex.f20ad;

import android.view.MotionEvent;

/**
 * Tracks the line through the first two pointers. On each move it reports the angle turned since
 * the last event, in degrees (clockwise on screen is positive, as Matrix.postRotate takes it),
 * about the middle of the two pointers.
 */
public class RotationGestureDetector {

    public interface OnRotationGestureListener {
        void onRotation(RotationGestureDetector detector);
    }

    private final OnRotationGestureListener mListener;
    private boolean mInProgress;
    private float mLastAngle;
    private float mAngleFactor;
    private float mFocusX, mFocusY;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        mListener = listener;
    }

    public float getAngleFactor() {
        return mAngleFactor;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2) {
            float angle = angle(event);
            if (mInProgress) {
                float delta = angle - mLastAngle;
                // Crossing ±180° is a small turn, not almost a full one.
                if (delta > 180) delta -= 360;
                if (delta < -180) delta += 360;
                mAngleFactor = delta;
                mFocusX = (event.getX(0) + event.getX(1)) / 2;
                mFocusY = (event.getY(0) + event.getY(1)) / 2;
                if (delta != 0) {
                    mListener.onRotation(this);
                }
            }
            mLastAngle = angle;
            mInProgress = true;
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            // A pointer landing or lifting can change which two pointers come first, so the next
            // move only takes a new reference line.
            mInProgress = false;
        }
        return true;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
