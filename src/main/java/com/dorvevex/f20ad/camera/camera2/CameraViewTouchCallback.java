package com.dorvevex.f20ad.camera.camera2;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;

/**
 * Touch handling uses these to read sensor characteristics, set a crop region, and reissue the
 * preview request.
 */
public interface CameraViewTouchCallback {
    /**
     * Update the camera preview.
     */
    void setRepeatingRequest() throws CameraAccessException;

    /**
     * CameraCharacteristics
     */
    CameraCharacteristics getCameraCharacteristics()
            throws CameraAccessException;

    /**
     * Sets the crop region.
     *
     * @param size crop region
     */
    void setCropRegion(Rect size);
}
