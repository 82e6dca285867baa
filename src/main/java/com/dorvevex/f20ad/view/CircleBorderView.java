/*
 * Draws in three layers: a shade over everything outside the device circles, a white outline
 * around each circle, then the text paths. setDevices only stores its input and waits for
 * refresh(), while addText redraws at once. The text list is kept by reference, so later changes
 * to it show at the next draw.
 */
package com.dorvevex.f20ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dorvevex.f20ad.protocol.DeviceCircle;

import java.util.LinkedList;

/**
 * Overlay of the editors: shows the device circles (their bounding box centred in the view, as
 * ResizableImageView clips them), dims what lies outside them, and draws the text paths on top.
 */
public class CircleBorderView extends View {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutside = new Path();

    private DeviceCircle[] mDevices;
    private int mDevicesWidth, mDevicesHeight;
    private LinkedList<PaintView.PathBean> mTextPaths;

    public CircleBorderView(Context context) {
        this(context, null);
    }

    public CircleBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, for example 6 px on a screen of density 3.
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(Color.WHITE);
        // Black at 60 percent opacity: alpha 0x99 is 153 of 255.
        mShadePaint.setColor(0x99000000);
    }

    /**
     * The circles, with the size of their bounding box; drawn at the next refresh().
     */
    public void setDevices(DeviceCircle[] devices, int width, int height) {
        mDevices = devices;
        mDevicesWidth = width;
        mDevicesHeight = height;
    }

    public void addText(LinkedList<PaintView.PathBean> textPaths) {
        mTextPaths = textPaths;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDevices != null) {
            // Centres the bounding box in the view; a 1080-wide view with a 900-wide box gives
            // left 90, and each circle's x is added to that.
            float left = (getWidth() - mDevicesWidth) / 2f;
            float top = (getHeight() - mDevicesHeight) / 2f;
            mOutside.reset();
            // Inverse filling paints every point not inside any of the added circles, so the area
            // outside all of them is shaded and the circles stay clear.
            mOutside.setFillType(Path.FillType.INVERSE_WINDING);
            for (DeviceCircle device : mDevices) {
                float radius = device.diam / 2f;
                // x and y are the circle's top-left corner inside the box, so the centre lies one
                // radius further right and down.
                mOutside.addCircle(left + device.x + radius, top + device.y + radius, radius, Path.Direction.CW);
            }
            canvas.drawPath(mOutside, mShadePaint);
            for (DeviceCircle device : mDevices) {
                float radius = device.diam / 2f;
                canvas.drawCircle(left + device.x + radius, top + device.y + radius, radius, mBorderPaint);
            }
        }
        if (mTextPaths != null) {
            for (PaintView.PathBean textPath : mTextPaths) {
                canvas.drawTextOnPath(textPath.text, textPath.path, 0, 0, textPath.paint);
            }
        }
    }
}
