/*
 * Runs one camera through camera2 behind a lazily created singleton. init picks the camera and the
 * sizes. resume starts a handler thread and opens the device once the TextureView's surface
 * exists, and each opened device gets a capture session holding the preview surface plus a JPEG
 * ImageReader. startRecord replaces that session with one feeding the preview and a MediaRecorder,
 * and an aborted recording brings the preview session back. Manual white balance, exposure and the
 * pinch-zoom crop are kept in fields and written into requests by applySettings, while the
 * repeating request's callback remembers the automatic exposure for manual use. Device callbacks
 * and picture saving run on the handler thread, which stop ends.
 */
package com.dorvevex.f20ad.camera.camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * The back camera through camera2, for Camera2Fragment: the preview on an AutoFitTextureView,
 * photos decoded by SavePicRunnable, videos recorded into Constants' video folder, manual white
 * balance and exposure, and pinch zoom on the preview. Results go to the CameraResultCallback
 * given to resume, on the camera thread.
 */
public class Camera2Tools implements CameraViewTouchCallback {
    // Preview and video sizes are kept at most this wide.
    private static final int MAX_PREVIEW_WIDTH = 1920;
    // The exposure picker's positions, 0..EXPOSURE_STEPS.
    private static final int EXPOSURE_STEPS = 99;

    /**
     * Created by the first getInstance and never cleared here, so the chosen camera and its
     * settings outlive each resume and stop.
     */
    private static Camera2Tools instance;

    private AutoFitTextureView mTextureView;
    private CameraManager mCameraManager;
    private String mCameraId;
    private CameraCharacteristics mCharacteristics;
    private Size mPreviewSize;
    private Size mPictureSize;
    private Size mVideoSize;
    /**
     * Used both as the JPEG orientation and as the video orientation hint.
     */
    private int mSensorOrientation;
    /**
     * Replaced on every resume; photo and video results go to whichever callback was given last.
     */
    private CameraResultCallback mCallback;

    /**
     * Created by resume and ended by stop; a null handler is how openCamera knows the tools are
     * stopped.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    /**
     * Builder of the current repeating request. startPreview and startRecord replace it, while
     * updatePreview and setCropRegion change the one in use.
     */
    private CaptureRequest.Builder mPreviewBuilder;
    /**
     * Wraps the preview texture; created once, shared by the preview and recording sessions, and
     * released in stop.
     */
    private Surface mPreviewSurface;
    private ImageReader mImageReader;
    private MediaRecorder mMediaRecorder;
    private String mVideoPath;
    /**
     * True only after MediaRecorder.start has run, which tells stopRecord whether stop may be
     * called.
     */
    private boolean mRecording;

    // 0 = automatic white balance, else the colour temperature in K.
    private int mWhiteBalance;
    // -1 = automatic exposure, else a position of the exposure picker.
    private int mExposureIndex = -1;
    /**
     * Null leaves the crop at the camera's default, which is no zoom.
     */
    private Rect mCropRegion;
    // What the automatic exposure chose last, in ns and ISO.
    private long mAutoExposureTime;
    /**
     * Reused as a fixed ISO when the exposure time is set by hand, so brightness then changes only
     * through the time.
     */
    private int mAutoSensitivity;

    public static synchronized Camera2Tools getInstance() {
        // The method is synchronized, so two threads cannot each create an instance.
        if (instance == null) {
            instance = new Camera2Tools();
        }
        return instance;
    }

    /**
     * Picks the first back camera (else the first camera) and sizes the preview for it. Without
     * a camera nothing opens later.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void init(Context context, AutoFitTextureView textureView) throws CameraAccessException {
        mTextureView = textureView;
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] ids = mCameraManager.getCameraIdList();
        // The first id is the fallback; the loop replaces it with the first back-facing one, for
        // example "1" among ["0", "1"] if "1" faces back.
        mCameraId = ids.length == 0 ? null : ids[0];
        for (String id : ids) {
            Integer facing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                mCameraId = id;
                break;
            }
        }
        // Without any camera the sizes stay null and resume returns early, because it checks
        // mCameraId first.
        if (mCameraId == null) {
            return;
        }
        mCharacteristics = mCameraManager.getCameraCharacteristics(mCameraId);
        StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Photos take the largest JPEG size with no width cap, while the preview and video sizes
        // are capped at MAX_PREVIEW_WIDTH.
        mPictureSize = largest(map.getOutputSizes(ImageFormat.JPEG), Integer.MAX_VALUE);
        mPreviewSize = largest(map.getOutputSizes(SurfaceTexture.class), MAX_PREVIEW_WIDTH);
        mVideoSize = largest(map.getOutputSizes(MediaRecorder.class), MAX_PREVIEW_WIDTH);
        Integer orientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        mSensorOrientation = orientation == null ? 0 : orientation;
        // The screen is portrait, the sensor landscape.
        mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
        mTextureView.setOnTouchListener(new ZoomTouchListener(textureView.getContext(), this));
        // mkdirs just returns false when the folders already exist, and that result is not
        // checked.
        new File(Constants.SAVE_PIC_PATH).mkdirs();
        new File(Constants.SAVE_VIDEO_DIR).mkdirs();
    }

    /**
     * Expects at least one size. For [4000x3000, 1920x1080, 1280x720] with a cap of 1920, the
     * first is too wide, 1920x1080 replaces it, and 1280x720 is smaller, so 1920x1080 wins. If
     * none fits, sizes[0] is kept.
     */
    private static Size largest(Size[] sizes, int maxWidth) {
        Size best = sizes[0];
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (size.getWidth() <= maxWidth && (best.getWidth() > maxWidth || area > (long) best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Shows the preview again, opening the camera once the preview surface is there.
     */
    public void resume(CameraResultCallback callback) {
        mCallback = callback;
        if (mCameraId == null) {
            return;
        }
        // One thread serves every resume until stop ends it.
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("Camera2Tools");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
        // There are three cases: a device still open only needs a new session, a ready surface
        // allows opening now, and otherwise opening waits for the surface.
        if (mCameraDevice != null) {
            startPreview();
        } else if (mTextureView.isAvailable()) {
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself once
                    // it is destroyed.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        // Opening is refused after stop, when there is no handler, and while a device is already
        // open, so a second call cannot open it twice.
        if (mBackgroundHandler == null || mCameraDevice != null) {
            return;
        }
        // Holds at most two JPEG images at once, at the picture size.
        mImageReader = ImageReader.newInstance(mPictureSize.getWidth(), mPictureSize.getHeight(), ImageFormat.JPEG, 2);
        // Each image is saved right here on the handler thread to a file named after the current
        // milliseconds, because run() is called directly.
        mImageReader.setOnImageAvailableListener(reader -> new SavePicRunnable(reader.acquireNextImage(),
                new File(Constants.SAVE_PIC_PATH + System.currentTimeMillis() + Constants.PICTURE_IMG_SUFFIX),
                0, mCallback).run(), mBackgroundHandler);
        try {
            mCameraManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    mCameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    // Clearing the device field makes the next resume open the camera again
                    // instead of building a session on a dead device.
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    Timber.e("camera error %d", error);
                    camera.close();
                    mCameraDevice = null;
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            Timber.e(e);
        }
    }

    private Surface previewSurface() {
        if (mPreviewSurface == null) {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // Setting the buffer size makes the camera deliver frames at the preview size whatever
            // the view's size. The texture must already exist, which holds because the device is
            // only opened once it is available.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mPreviewSurface = new Surface(texture);
        }
        return mPreviewSurface;
    }

    private void startPreview() {
        try {
            // The old session is closed first because a device runs one session at a time and this
            // one replaces it.
            closeSession();
            Surface surface = previewSurface();
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(surface);
            // The ImageReader joins the session so that takePicture can target it without
            // reconfiguring, while the repeating request fills only the preview.
            createSession(Arrays.asList(surface, mImageReader.getSurface()), false);
        } catch (CameraAccessException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Configuration is asynchronous. mSession is set only in onConfigured, so takePicture and
     * updatePreview do nothing until then.
     */
    private void createSession(List<Surface> surfaces, boolean record) throws CameraAccessException {
        mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                mSession = session;
                try {
                    // The builder is new, so the stored white balance, exposure and crop must be
                    // written into it again.
                    applySettings(mPreviewBuilder);
                    setRepeatingRequest();
                    if (record) {
                        // The recorder starts only after the repeating request feeds its surface,
                        // and mRecording follows it.
                        mMediaRecorder.start();
                        mRecording = true;
                    }
                } catch (CameraAccessException | IllegalStateException e) {
                    Timber.e(e);
                }
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                Timber.e("capture session not configured");
            }
        }, mBackgroundHandler);
    }

    private void closeSession() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
    }

    /**
     * Closes the camera and its thread; resume opens it again.
     */
    public void stop() {
        // The session is closed before the recorder and the device, so no request still targets
        // their surfaces.
        closeSession();
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
            mRecording = false;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        if (mBackgroundThread != null) {
            // quitSafely lets messages already queued run first; clearing the handler makes
            // openCamera refuse until the next resume.
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

    /**
     * The photo arrives at the callback's getMediaData with type 0.
     */
    public void takePicture() {
        if (mSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            // The still request gets the same white balance, exposure and crop as the preview, so
            // the photo matches what was shown.
            applySettings(builder);
            builder.set(CaptureRequest.JPEG_ORIENTATION, mSensorOrientation);
            // No capture callback is needed, because the image arrives through the ImageReader's
            // listener.
            mSession.capture(builder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Records video and sound into a new file of Constants.SAVE_VIDEO_DIR until stopRecord.
     */
    public void startRecord() {
        // Without an open device there is nothing to record from, and a recorder still held means
        // a recording is already running.
        if (mCameraDevice == null || mMediaRecorder != null) {
            return;
        }
        try {
            // The preview session has to go before the recording session, with its extra surface,
            // can be created.
            closeSession();
            mVideoPath = Constants.SAVE_VIDEO_DIR + System.currentTimeMillis() + Constants.VIDEO_IMG_SUFFIX;
            mMediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: sources before the output format, and the format
            // before the file, size and encoders.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(mVideoPath);
            // Encodes at 10 Mbit/s and 30 frames per second at the video size chosen in init.
            mMediaRecorder.setVideoEncodingBitRate(10000000);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOrientationHint(mSensorOrientation);
            // prepare has to come before getSurface, which has no input surface until then.
            mMediaRecorder.prepare();
            Surface preview = previewSurface();
            Surface recorder = mMediaRecorder.getSurface();
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            mPreviewBuilder.addTarget(preview);
            mPreviewBuilder.addTarget(recorder);
            createSession(Arrays.asList(preview, recorder), true);
        } catch (CameraAccessException | IOException | RuntimeException e) {
            Timber.e(e);
        }
    }

    /**
     * A normal end hands the video to the callback's getVideoData; otherwise it is deleted and the
     * preview shows again.
     */
    public void stopRecord(boolean normalEnd) {
        if (mMediaRecorder == null) {
            return;
        }
        // Closing the session first stops frames reaching the recorder's surface while it stops.
        closeSession();
        boolean recorded = false;
        if (mRecording) {
            try {
                mMediaRecorder.stop();
                recorded = true;
            } catch (RuntimeException e) {
                // Stopped before any frame was written.
                Timber.e(e);
            }
        }
        mRecording = false;
        mMediaRecorder.release();
        mMediaRecorder = null;
        // After a normal end the preview stays stopped; because the device is still open, resume
        // restarts it through startPreview.
        if (normalEnd && recorded) {
            mCallback.getVideoData(mVideoPath);
        } else {
            // The unusable file is removed and a fresh preview session replaces the closed
            // recording session.
            new File(mVideoPath).delete();
            startPreview();
        }
    }

    /**
     * Gives the picture the colour of light at the given temperature (K); used in place of the
     * automatic white balance from then on.
     */
    public void setWhiteBalanceWithValue(int kelvin) {
        // Values of 0 or below skip the manual branch of applySettings.
        mWhiteBalance = kelvin;
        updatePreview();
    }

    /**
     * Sets a fixed exposure time, position 0..99 from the shortest to the longest the sensor
     * takes (on a logarithmic scale), in place of the automatic exposure.
     */
    public void setExposureTimeWithIndex(int index) {
        // The position is clamped, so 150 becomes 99 and -1 becomes 0; this method never switches
        // back to automatic exposure.
        mExposureIndex = Math.max(0, Math.min(index, EXPOSURE_STEPS));
        updatePreview();
    }

    /**
     * The exposure position nearest to what the automatic exposure chose; the middle of the scale
     * until the camera has reported one.
     */
    public int getExposureTimeBest() {
        Range<Long> range = exposureRange();
        if (range == null || mAutoExposureTime <= 0) {
            return EXPOSURE_STEPS / 2;
        }
        double lower = Math.log(range.getLower());
        // This inverts the mapping in applySettings. With a range of 100000 to 1000000000 ns and
        // an automatic time of 10000000 ns, the index is 99 · 2 / 4 = 49.5, which rounds to 50.
        double index = EXPOSURE_STEPS * (Math.log(mAutoExposureTime) - lower) / (Math.log(range.getUpper()) - lower);
        return (int) Math.max(0, Math.min(Math.round(index), EXPOSURE_STEPS));
    }

    private Range<Long> exposureRange() {
        return mCharacteristics == null ? null : mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
    }

    private void updatePreview() {
        if (mSession == null) {
            return;
        }
        try {
            // The change is written into the running builder and sent again as the repeating
            // request, so the preview shows it at once.
            applySettings(mPreviewBuilder);
            setRepeatingRequest();
        } catch (CameraAccessException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    private void applySettings(CaptureRequest.Builder builder) {
        // The camera's automatic white balance is turned off and the colour is set through fixed
        // channel gains computed from the temperature.
        if (mWhiteBalance > 0) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_OFF);
            builder.set(CaptureRequest.COLOR_CORRECTION_MODE, CameraMetadata.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            builder.set(CaptureRequest.COLOR_CORRECTION_TRANSFORM, new ColorSpaceTransform(new int[]{1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1}));
            builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, gains(mWhiteBalance));
        }
        Range<Long> range = exposureRange();
        if (mExposureIndex >= 0 && range != null) {
            double lower = Math.log(range.getLower());
            // The positions are spread evenly between the logs of the limits. With a range of
            // 100000 to 1000000000 ns, position 33 gives 100000 · 10000^(1/3) ≈ 2154000 ns.
            double time = Math.exp(lower + (Math.log(range.getUpper()) - lower) * mExposureIndex / EXPOSURE_STEPS);
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, (long) time);
            // Until the camera has reported an automatic ISO, the sensitivity is left as the
            // request had it.
            if (mAutoSensitivity > 0) {
                builder.set(CaptureRequest.SENSOR_SENSITIVITY, mAutoSensitivity);
            }
        }
        if (mCropRegion != null) {
            // The crop goes into every request built here, so photos and recordings keep the pinch
            // zoom.
            builder.set(CaptureRequest.SCALER_CROP_REGION, mCropRegion);
        }
    }

    /**
     * Channel gains that tint the picture like a black body at the given temperature (after
     * Tanner Helland's fit of its colour), green kept at 1.
     */
    private static RggbChannelVector gains(int kelvin) {
        // At 6500 K, t is 65. That gives r = 255, g ≈ 99.47 · ln 65 − 161.12 ≈ 254.1 and b ≈
        // 138.52 · ln 55 − 305.04 ≈ 250.0, so the red gain is about 1.004 and the blue gain about
        // 0.984.
        double t = kelvin / 100.0;
        double r = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
        double g = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661 : 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        double b = t >= 66 ? 255 : t <= 19 ? 1 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        // Red is capped at 255 and blue kept at least 1, and both are divided by green so that
        // green's gain stays 1.
        return new RggbChannelVector((float) (Math.min(r, 255) / g), 1, 1, (float) (Math.max(b, 1) / g));
    }

    @Override
    public void setRepeatingRequest() throws CameraAccessException {
        if (mSession == null) {
            return;
        }
        // Each completed preview frame reports the exposure actually used; the callback runs on
        // the handler thread.
        mSession.setRepeatingRequest(mPreviewBuilder.build(), new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                Integer aeMode = result.get(CaptureResult.CONTROL_AE_MODE);
                Long time = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
                Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
                // Values are stored only while automatic exposure is on, so in manual mode the
                // last automatic time and ISO are kept.
                if (aeMode != null && aeMode != CameraMetadata.CONTROL_AE_MODE_OFF && time != null && iso != null) {
                    mAutoExposureTime = time;
                    mAutoSensitivity = iso;
                }
            }
        }, mBackgroundHandler);
    }

    @Override
    public CameraCharacteristics getCameraCharacteristics() throws CameraAccessException {
        // Asked of the camera manager on every call, so each pinch step reads the characteristics
        // afresh.
        return mCameraManager.getCameraCharacteristics(mCameraId);
    }

    @Override
    public void setCropRegion(Rect size) {
        // The stored crop reaches later builders through applySettings; the running request
        // changes only when setRepeatingRequest is called after this.
        mCropRegion = size;
        if (mPreviewBuilder != null) {
            mPreviewBuilder.set(CaptureRequest.SCALER_CROP_REGION, size);
        }
    }

    /**
     * Pinch zoom on the preview: crops the sensor's active area around its centre, up to the
     * camera's digital zoom.
     */
    private static class ZoomTouchListener implements View.OnTouchListener {
        private final ScaleGestureDetector mDetector;
        /**
         * The zoom factor builds up over pinch steps and is clamped to between 1 and the camera's
         * maximum digital zoom.
         */
        private float mZoom = 1;

        ZoomTouchListener(Context context, CameraViewTouchCallback callback) {
            mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    try {
                        CameraCharacteristics characteristics = callback.getCameraCharacteristics();
                        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                        Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                        if (maxZoom == null || active == null) {
                            return false;
                        }
                        // For example, a zoom of 1.5 and a scale factor of 2 give 3, which is cut
                        // to 2 if the camera's maximum is 2.
                        mZoom = Math.max(1, Math.min(mZoom * detector.getScaleFactor(), maxZoom));
                        // Half the crop size. For a 4000x3000 active area at zoom 2, w is 1000 and
                        // h is 750, so the crop is 2000x1500 around the area's centre.
                        int w = (int) (active.width() / mZoom) / 2;
                        int h = (int) (active.height() / mZoom) / 2;
                        callback.setCropRegion(new Rect(active.centerX() - w, active.centerY() - h, active.centerX() + w, active.centerY() + h));
                        // Sending the repeating request again applies the new crop to the preview
                        // at once.
                        callback.setRepeatingRequest();
                    } catch (CameraAccessException e) {
                        Timber.e(e);
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mDetector.onTouchEvent(event);
        }
    }
}
