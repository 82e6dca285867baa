/*
 * Shows a dialog holding one custom view that both draws the wheel and handles touches. The
 * wheel's paint is rebuilt at each size change from a hue sweep under a white radial fade. The
 * marker is placed from the view's HSV state. That state starts at the initial colour and is
 * overwritten by each touch before the listener is called.
 */
package com.dorvevex.f20ad.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

/**
 * A colour wheel: the angle picks the hue, the distance from the centre the saturation (white in
 * the middle). Every touch on the wheel reports the colour under the finger at once; the dialog
 * closes on back or a tap outside.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener mListener;
    private final int mInitialColor;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ColorWheelView(getContext()));
        setCanceledOnTouchOutside(true);
    }

    private class ColorWheelView extends View {

        private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float[] mHsv = new float[3];
        private final int mSize;

        ColorWheelView(Context context) {
            super(context);
            // The wheel asks for a 280 dp square, for example 840 px at density 3, and takes less
            // when the parent allows less.
            mSize = (int) (280 * getResources().getDisplayMetrics().density);
            mMarkerPaint.setStyle(Paint.Style.STROKE);
            mMarkerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            Color.colorToHSV(mInitialColor, mHsv);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float cx = w / 2f, cy = h / 2f;
            // Red appears at both ends so the sweep closes without a seam where 360 degrees meets
            // 0.
            int[] hues = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
            Shader sweep = new SweepGradient(cx, cy, hues, null);
            // Fades from opaque white at the centre to transparent at the rim, so saturation grows
            // outward.
            Shader white = new RadialGradient(cx, cy, radius(), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
            mWheelPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
        }

        private float radius() {
            // Keeps a margin of four stroke widths so that the marker, drawn with a radius of
            // three stroke widths, stays inside the view near the rim.
            return Math.min(getWidth(), getHeight()) / 2f - mMarkerPaint.getStrokeWidth() * 4;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            canvas.drawCircle(cx, cy, radius(), mWheelPaint);
            // The marker sits on the current colour, drawn in a contrasting shade.
            double angle = Math.toRadians(mHsv[0]);
            // Inverts the touch mapping: the hue gives the angle and the saturation the fraction
            // of the radius. Hue 90 with saturation 0.5 puts the marker half a radius straight
            // below the centre, since screen y grows downward.
            float x = cx + (float) Math.cos(angle) * mHsv[1] * radius();
            float y = cy + (float) Math.sin(angle) * mHsv[1] * radius();
            mMarkerPaint.setColor(mHsv[1] < 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(x, y, mMarkerPaint.getStrokeWidth() * 3, mMarkerPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            // atan2 gives -180 to 180 degrees, and negatives are moved into 0 to 360, so -90
            // (straight up) becomes 270.
            float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
            mHsv[0] = hue < 0 ? hue + 360 : hue;
            // Touches beyond the rim clamp to full saturation, so any touch in the view picks a
            // colour.
            mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
            // Brightness is always set to full, so a dark initial colour loses its darkness at the
            // first touch.
            mHsv[2] = 1f;
            invalidate();
            mListener.colorChanged(Color.HSVToColor(mHsv));
            return true;
        }
    }
}
