package com.dorvevex.f20ad.lwplayer;

/**
 * What VideoPlayer.getInfo reads from a video: size in pixels, frame rate and duration in whole
 * seconds. The native side builds it through the constructor.
 */
public class VideoInfo {
    private final float width;
    private final float height;
    private final double fps;
    private final long duration;

    public VideoInfo(float width, float height, double fps, long duration) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.duration = duration;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public double getFps() {
        return fps;
    }

    public long getDuration() {
        return duration;
    }
}
