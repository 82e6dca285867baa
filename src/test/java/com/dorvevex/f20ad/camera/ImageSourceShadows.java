package com.dorvevex.f20ad.camera;

import android.graphics.Canvas;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

/**
 * What the camera sensor or the screen put into an ImageReader, where Robolectric's shadows stop:
 * a still capture posts a frame to each of its target surfaces, and an image's single plane holds
 * the bytes the test set (JPEG for the camera, RGBA pixels for the screen).
 */
public class ImageSourceShadows {
    public static volatile byte[] content;
    public static volatile int rowStride;
    public static volatile int pixelStride;

    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Planes extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            ByteBuffer buffer = ByteBuffer.wrap(content);
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Capture extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            for (Surface surface : request.getTargets()) {
                Canvas canvas = surface.lockCanvas(null);
                surface.unlockCanvasAndPost(canvas);
            }
            return 1;
        }
    }
}
