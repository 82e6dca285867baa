/*
 * Plays a video into this view's texture through VideoPlayer and lets the user pan and pinch-zoom
 * the picture, then renders the on-screen framing into a series of per-frame images. init reads
 * the video size and fits its aspect ratio into the view through one shared transform matrix,
 * either immediately or after the first global layout. start waits on an io thread until
 * onSurfaceTextureAvailable has given the player a Surface. Touch handling and the scale detector
 * both post onto that same matrix, and clipFrames maps the view through it to find where the
 * picture sits. clipFrames then has ffmpeg extract frames while an io-thread loop composites each
 * with an overlay, and finally posts a "mergevideo" EventBus message.
 */
package com.dorvevex.f20ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.connect.MessageWrap;
import com.dorvevex.f20ad.libjpeg.Libjpeg;
import com.dorvevex.f20ad.lwplayer.FFmpegCmd;
import com.dorvevex.f20ad.lwplayer.FFmpegUtil;
import com.dorvevex.f20ad.lwplayer.OnLWProgressListener;
import com.dorvevex.f20ad.lwplayer.VideoInfo;
import com.dorvevex.f20ad.lwplayer.VideoPlayer;
import com.dorvevex.f20ad.utilities.FileUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * The view registers itself as its own surface, scale and touch listener in the constructor, so
 * all of these callbacks share the fields below.
 */
public class VideoGestureView extends TextureView implements TextureView.SurfaceTextureListener,
        ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {


    private VideoPlayer mMediaPlayer;
    private String mVideoPath;
    /**
     * Becomes true once a Surface has been handed to the player; start() polls it before it plays.
     */
    private boolean mIsPrepared = false;
    private int mViewWidth;
    private int mViewHeight;
    private float mVideoWidth;
    private float mVideoHeight;
    /**
     * The single transform given to setTransform; the aspect fit, pinch scaling and panning all
     * accumulate on it.
     */
    private final Matrix mSurfaceTextureMatrix = new Matrix();
    /**
     * Centroid of all pointers at the previous touch event, used as the baseline for pan deltas.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    private CompositeDisposable mDisposables;
    private final ScaleGestureDetector mScaleGestureDetector;
    /**
     * Pointer count seen at the previous event; when it changes, the baseline is reset so that
     * adding or lifting a finger does not make the picture jump.
     */
    private int mPointerCount;
    private ResizableVideoView.OnPreparedListener mListener;
    private Uri mVideoUri;
    private boolean isGlobalLayoutDone = false;
    private VideoInfo videoInfo;
    volatile boolean cmdStart = false;
    /**
     * Set from the ffmpeg end callback and read by the io-thread loop in clipFrames to decide
     * whether a missing frame file can still appear.
     */
    volatile boolean cmdEnd = false;

    public VideoGestureView(Context context) {
        this(context, null);
    }

    public VideoGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);

        mDisposables = new CompositeDisposable();
        mMediaPlayer = new VideoPlayer();

        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    public void init(String videoPath) {
        mVideoPath = videoPath;
        Log.d("wyt", "init: " + mVideoPath);
        videoInfo = mMediaPlayer.getInfo(mVideoPath);
        mVideoHeight = videoInfo.getHeight();
        mVideoWidth = videoInfo.getWidth();
        // Before the first layout, mViewWidth and mViewHeight have not been filled in by onLayout,
        // so the fit waits for the global layout callback, which removes itself and runs once.
        if (!isGlobalLayoutDone) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d("wyt", "onGlobalLayout: ");
                    isGlobalLayoutDone = true;
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float scaleGestureX = 1, scaleGestureY = 1;
                    // The longer side fills the view and the shorter side shrinks about the
                    // centre; for example, a 1080x1920 video gives scaleGestureX = 0.5625, and a
                    // square video takes the else branch with a scale of 1.
                    if (mVideoWidth < mVideoHeight) {
                        scaleGestureX = mVideoWidth / mVideoHeight;
                    } else {
                        scaleGestureY = mVideoHeight / mVideoWidth;
                    }
                    mSurfaceTextureMatrix.postScale(scaleGestureX, scaleGestureY, mViewWidth / 2, mViewHeight / 2);
                    setTransform(mSurfaceTextureMatrix);
                }
            });
        } else {
            // Brings any earlier pan and zoom back to filling the view, so the new aspect scale is
            // not stacked on the previous transform.
            resetMatrix();
            float scaleGestureX = 1, scaleGestureY = 1;
            if (mVideoWidth < mVideoHeight) {
                scaleGestureX = mVideoWidth / mVideoHeight;
            } else {
                scaleGestureY = mVideoHeight / mVideoWidth;
            }
            mSurfaceTextureMatrix.postScale(scaleGestureX, scaleGestureY, mViewWidth / 2, mViewHeight / 2);
            setTransform(mSurfaceTextureMatrix);
        }
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setOnProgressListener(OnLWProgressListener onProgressListener) {
        mMediaPlayer.setOnProgressListener(onProgressListener);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public void start() {
        if (mMediaPlayer == null || mVideoPath.isEmpty()) {
            return;
        }
        mDisposables.add(Observable.fromCallable(() -> {
                    while (!mIsPrepared) Thread.sleep(20);
                    try {
                        // A negative status means nothing is playing, as isPlaying also assumes;
                        // otherwise the current playback is closed and the loop waits for the
                        // status to drop below zero before it starts again. Exceptions are
                        // swallowed and the result is ignored.
                        if (mMediaPlayer.getPlayStatus() < 0) {
                            mMediaPlayer.playing(mVideoPath);
                        } else {
                            mMediaPlayer.close();
                            while (mMediaPlayer.getPlayStatus() >= 0)
                                Thread.sleep(20);
                            mMediaPlayer.playing(mVideoPath);
                        }
                    } catch (Exception ignored) {
                    }
                    return 0;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                }));
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stopOrPlay();
        }
    }

    public void seekTo(long pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(pos);
        }
    }

    public long getCurrentPosition() {
        if (mMediaPlayer == null) {
            return 0;
        } else {
            return mMediaPlayer.getCurrentPosition();
        }
    }

    public void stop() {
        // stopOrPlay is called only while the status is non-negative, that is, only when isPlaying
        // would report true.
        if (mMediaPlayer != null && mMediaPlayer.getPlayStatus() >= 0) {
            mMediaPlayer.stopOrPlay();
        }
    }

    public void close() {
        if (mMediaPlayer != null) {
            mMediaPlayer.close();
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            // After this, mMediaPlayer is null, so start() returns early until
            // onSurfaceTextureAvailable creates a new player.
            mMediaPlayer.reset();
            mMediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.getPlayStatus() >= 0;
    }

    public boolean isStop() {
        return mMediaPlayer != null && mMediaPlayer.getStopStatus() == 1;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mMediaPlayer == null) {
            // Recreates the player if release() cleared it, for example when the surface is
            // destroyed and then becomes available again.
            mMediaPlayer = new VideoPlayer();
        }
        mMediaPlayer.setSurface(new Surface(surface));
        mIsPrepared = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        // Returning true lets TextureView release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, so posting it on each event
        // compounds the zoom. Scaling about the focus point keeps the spot between the fingers
        // fixed; a factor of 1.1 at (100,200) grows the picture by 10% around that point.
        float scaleFactor = detector.getScaleFactor();
        mSurfaceTextureMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        updateTransform();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        final float[] values = new float[9];
        mSurfaceTextureMatrix.getValues(values);
        Timber.d("%s:%s", values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first; the same event then also drives the pan below, so a
        // pinch can move and scale at once.
        mScaleGestureDetector.onTouchEvent(event);

        final int pointerCount = event.getPointerCount();
        float x = 0, y = 0;

        // Averages all pointers into one centroid; fingers at (100,100) and (300,300) act as a
        // single point at (200,200).
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;

        if (pointerCount != mPointerCount) {
            mLastTouchX = x;
            mLastTouchY = y;
            mPointerCount = pointerCount;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float xd = x - mLastTouchX;
                float yd = y - mLastTouchY;

                // Translates by the centroid's movement since the last event, in view pixels.
                mSurfaceTextureMatrix.postTranslate(xd, yd);
                updateTransform();

                mLastTouchX = x;
                mLastTouchY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Clearing the count makes the first event of the next gesture differ from it,
                // which re-baselines the last position.
                mPointerCount = 0;
                break;
            case MotionEvent.ACTION_UP:
                mPointerCount = 0;
                break;
        }

        final float[] values = new float[9];
        mSurfaceTextureMatrix.getValues(values);
        Timber.d("%s:%s", values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The size is refreshed only when the layout changed; init and resetMatrix read these
        // values.
        if (changed) {
            mViewWidth = getWidth();
            mViewHeight = getHeight();
        }
    }

    private void updateTransform() {
        setTransform(mSurfaceTextureMatrix);
        try {
            final Class<?> superclass = getClass().getSuperclass();
            // After setTransform, the superclass's non-public applyTransformMatrix is called by
            // reflection. That superclass is TextureView only when this exact class is
            // instantiated. Reflection failures are printed, and the transform stays set.
            final Method applyTransformMatrix = superclass.getDeclaredMethod("applyTransformMatrix");
            applyTransformMatrix.setAccessible(true);
            applyTransformMatrix.invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    void resetMatrix() {
        RectF rectF = getTextureContentRectF();
        Log.d("wyt", "resetMatrix: " + rectF);
        // The content already fills the view exactly, so there is nothing to undo.
        if (rectF.left == 0 && rectF.top == 0 && rectF.width() == mViewWidth && rectF.height() == mViewHeight) {
            return;
        }
        float translateX = rectF.left;
        float translateY = rectF.top;
        float translateValX = (mViewWidth - rectF.width()) / 2;
        float translateValY = (mViewHeight - rectF.height()) / 2;
        // Centres the content rect, then scales it about the view centre to fill the view. For a
        // 1000x2000 view with the content at left 100, top 300, size 500x1000: the rect moves by
        // (150,200) to left 250, top 500, then doubles about (500,1000) to 0,0,1000,2000. Callers
        // must apply the matrix themselves afterwards.
        mSurfaceTextureMatrix.postTranslate(translateValX - translateX, translateValY - translateY);
        float scaleX = mViewWidth / rectF.width();
        float scaleY = mViewHeight / rectF.height();
        mSurfaceTextureMatrix.postScale(scaleX, scaleY, mViewWidth / 2, mViewHeight / 2);
    }

    private RectF getTextureContentRectF() {
        // Maps the full view rectangle through the current matrix, giving where the video picture
        // currently lies in view coordinates, possibly partly off-screen.
        RectF rect = new RectF(0, 0, mViewWidth, mViewHeight);
        mSurfaceTextureMatrix.mapRect(rect);
        return rect;
    }

    public void clipFrames(int start, int end, int frameRate, int length, String path) {
        RectF rectF = getTextureContentRectF();
        // The picture's on-screen rectangle, truncated to whole pixels, is where each extracted
        // frame is drawn in clipImage.
        Rect src = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        String videoOutFolder = String.format("%s/%s/", App.getInstance().getMediasFolder(), "clipimage");
        File videoOutDir = new File(videoOutFolder);
        if (!videoOutDir.exists()) {
            videoOutDir.mkdir();
        }
        // Both flags are cleared before launching, so an end signal from an earlier run cannot
        // make this loop give up on frames early.
        cmdStart = false;
        cmdEnd = false;
        FFmpegCmd.execute(FFmpegUtil.videoToImage(mVideoPath, start, end - start, frameRate, videoOutFolder), new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                cmdStart = true;
            }

            @Override
            public void onEnd(int resultCode) {
                cmdEnd = true;
            }
        });
        mDisposables.add(Observable.fromCallable(() -> {
                    // Expected frame count, with files numbered from 1; for example, start 2, end
                    // 5 and 10 fps give frames 1.jpg to 30.jpg.
                    int len = (end - start) * frameRate;
                    int i = 1;
                    while (i < len + 1) {
                        if (new File(videoOutFolder + i + ".jpg").exists()) {
                            Bitmap frame = BitmapFactory.decodeFile(videoOutFolder + i + ".jpg");
                            // ffmpeg may still be writing it: read it again a moment later. Once
                            // ffmpeg has ended, an image that cannot be read is dropped and
                            // replaced like a missing one.
                            if (frame == null) {
                                if (cmdEnd) new File(videoOutFolder + i + ".jpg").delete();
                                Thread.sleep(1);
                                continue;
                            }
                            // Cycles through the overlay images 1..length; with length 4, frames
                            // 1-4 use overlays 1-4, frame 5 uses 1, and frame 8 gives remainder 0,
                            // which maps to 4.
                            int index = i % length;
                            if (index == 0) {
                                index = length;
                            }
                            Bitmap clipImage = clipImage(src, frame, BitmapFactory.decodeFile(String.format("%s/%s/%s.bin",
                                    App.getInstance().getMediasFolder(), "tempimage", index)));
                            String outPath = path + "/" + i + ".bin";
                            File file = new File(outPath);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // Each composite is written as path/i.bin at quality 100, so output
                            // numbering matches the frame numbering.
                            new Libjpeg().nativeCompressBitmap2(clipImage, 100, outPath);
                        } else {
                            // Wait for ffmpeg to write this frame; once it has finished, reuse the previous frame
                            if (!cmdEnd) {
                                Thread.sleep(1);
                                continue;
                            }
                            // ffmpeg ended without a first frame: there is nothing to copy.
                            if (i <= 1) {
                                break;
                            }
                            // Repeats the previous output so that the numbered sequence in path
                            // has no gaps.
                            FileUtil.fileCopy(path + "/" + (i - 1) + ".bin", path + "/" + i + ".bin");
                        }
                        i++;
                    }
                    return 0;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    try {
                        String outFolder = String.format("%s/%s/", App.getInstance().getMediasFolder(), "clipimage");
                        // Runs on the main thread after the loop returns; the extracted jpgs are
                        // deleted, and a failure there is only logged, so the merge message is
                        // still posted.
                        FileUtil.delete(new File(outFolder));
                    } catch (Exception e) {
                        Log.d("wyt123", "ResizableVideoView: " + e.getMessage());
                    }
                    postMessage("mergevideo", 0, "VideoGestureView", 0);
                }));
    }

    private Bitmap clipImage(Rect rect, Bitmap frame, Bitmap overlay) {
        // A transparent canvas the size of the view: the frame is stretched into the picture's
        // on-screen rect, with anything outside the canvas clipped, and the overlay is then
        // stretched over the whole view on top.
        Bitmap bgBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        Canvas bgCanvas = new Canvas(bgBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        bgCanvas.drawARGB(0, 0, 0, 0);
        bgCanvas.drawBitmap(frame, null, rect, paint
        );
        Paint overlayPaint = new Paint();
        overlayPaint.setAlpha(255);
        bgCanvas.drawBitmap(overlay, null, new Rect(0, 0, mViewWidth, mViewHeight), overlayPaint);
        return bgBitmap;
    }

    private void getVideoSize(Uri videoUri) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), videoUri);

        // Reads the stored pixel size from the container metadata.
        String hVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String wVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

        mVideoHeight = Float.parseFloat(hVideo);
        mVideoWidth = Float.parseFloat(wVideo);

        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // if video is rotated 90 or 270 degrees
        // switch width/height
        if (rotation.equals("90") || rotation.equals("270")) {
            float temp = mVideoWidth;
            mVideoWidth = mVideoHeight;
            mVideoHeight = temp;
        }
    }

    public void setOnPreparedListener(ResizableVideoView.OnPreparedListener listener) {
        mListener = listener;
    }

    private static <T> void postMessage(String event, int code, String key, T t) {
        // Wraps the values into a MessageWrap and posts it to the default EventBus, which delivers
        // it to whatever subscribers are registered.
        MessageWrap messageWrap = new MessageWrap();
        messageWrap.setEvent(event);
        messageWrap.setCode(code);
        messageWrap.setKey(key);
        messageWrap.setData(t);
        EventBus.getDefault().post(messageWrap);
    }
}
