/*
 * A FrameLayout with only the layout-inflation constructor and no behaviour beyond its parent's.
 */
package com.dorvevex.f20ad.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The camera area of CameraFragment's layout.
 */
public class CameraView extends FrameLayout {
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
