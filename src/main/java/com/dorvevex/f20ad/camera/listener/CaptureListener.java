package com.dorvevex.f20ad.camera.listener;

/**
 * What the shutter of CaptureLayout reports: a tap takes a photo, a hold records.
 */
public interface CaptureListener {
    void takePictures();

    /**
     * The hold ended before the shortest recording; the recording is to be dropped.
     */
    void recordShort(long time);

    void recordStart();

    /**
     * The hold ended, or the longest recording was reached.
     */
    void recordEnd(long time);

    void recordZoom(float zoom);

    void recordError();
}
