package com.dorvevex.f20ad.camera.listener;

/**
 * The buttons CaptureLayout shows over a taken photo or video.
 */
public interface TypeListener {
    void cancel();

    void confirm();
}
