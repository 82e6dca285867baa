/*
 * Plays a video on a TextureView and lets the user pan, pinch-zoom, mirror and rotate the picture
 * through one shared Matrix, then cuts the framed area into a circular square image per device.
 * init reads the video size and, on the next layout pass, scales the texture to cover either the
 * size given by refreshSize or the circle whose radius onLayout computed. start waits on a
 * background thread until onSurfaceTextureAvailable has given the player a Surface. clipFrames has
 * FFmpeg write numbered JPEG frames, and three io workers pick them up as they appear. Each worker
 * replays the on-screen turns and mirrors, masks each device's circle with its template from
 * generateTemplate, and writes a .bin file plus a running maximum brightness per device.
 * setDevices, and refreshTemplates when blur settings change, must run before clipFrames, because
 * the templates and the per-device rects come from the devices array.
 */
package com.dorvevex.f20ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.dorvevex.f20ad.connect.JpgBinTool;
import com.dorvevex.f20ad.libjpeg.Libjpeg;
import com.dorvevex.f20ad.lwplayer.FFmpegCmd;
import com.dorvevex.f20ad.lwplayer.FFmpegUtil;
import com.dorvevex.f20ad.lwplayer.OnLWProgressListener;
import com.dorvevex.f20ad.lwplayer.VideoInfo;
import com.dorvevex.f20ad.lwplayer.VideoPlayer;
import com.dorvevex.f20ad.protocol.DeviceCircle;
import com.dorvevex.f20ad.utilities.BitmapBrightnessUtil;
import com.dorvevex.f20ad.utilities.FileUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * The view is its own SurfaceTexture, pinch and touch listener, so every gesture edits
 * mSurfaceTextureMatrix directly and pushes it through updateTransform.
 */
public class ResizableVideoView extends TextureView
        implements TextureView.SurfaceTextureListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    /**
     * Side length in pixels of each square output frame and of the circle mask drawn in it. It is
     * public, static and not final, so changing it alters the ratios in clipFrames and
     * generateTemplate for every instance.
     */
    public static float CIRCLE_CLIP_SIZE = 672f;

    /**
     * Created in the constructor, set to null by release, and created again in
     * onSurfaceTextureAvailable; every public control method checks it for null first.
     */
    private VideoPlayer mMediaPlayer;
    /**
     * Set true once a Surface has been handed to the player; start's background task polls it
     * every 20 ms before it plays.
     */
    private boolean mIsPrepared = false;
    private static final float GOLDEN_SECTION = 0.618f;
    private static final float SCALE_RATIO_MIN = 0.309f;
    private static final float SCALE_RATIO_MAX = 0.9269999f;
    /**
     * The single display transform. init resets it and applies the fit scale; gestures, mirrors
     * and turns post further changes on top; getTextureContentRectF maps the view rect through it
     * to find where the picture sits for clipping.
     */
    private final Matrix mSurfaceTextureMatrix = new Matrix();
    private float mVideoWidth;
    private float mVideoHeight;
    private Uri mVideoUri;
    // 视频路径
    private String mVideoPath;
    /**
     * Width divided by height, for example 1920 / 1080 ≈ 1.778; init uses it to keep the picture's
     * proportions when only one side is fitted.
     */
    private float mVideoAspectRatio;
    private CompositeDisposable mDisposables;
    public interface OnPreparedListener {
        void onPrepared();
    }

    private OnPreparedListener mListener;
    /**
     * The radius is set in onLayout and used by init's layout pass when refreshSize has not
     * supplied a target size; the four bounds describe a square of that diameter centred in the
     * view.
     */
    private float mCircleBorderRadius;
    private float mCircleBorderLeft;
    private float mCircleBorderTop;
    private float mCircleBorderRight;
    private float mCircleBorderBottom;
    private final ScaleGestureDetector mScaleGestureDetector;
    /**
     * Centroid of all pointers at the previous touch event, used as the reference point for drag
     * deltas.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    /**
     * Pointer count seen at the last event; when it changes, the reference centroid is reset so
     * that adding or lifting a finger does not make the picture jump.
     */
    private int mPointerCount;
    /**
     * These flags record what the user has done on screen, so applyExportTransform can replay it
     * on decoded frames; mRotateLevel counts clockwise quarter turns in the range 0 to 3.
     */
    private boolean isSymmetryX = false;
    private boolean isSymmetryY = false;
    private int mRotateLevel = 0;

    public ResizableVideoView(Context context) {
        this(context, null);
    }

    public ResizableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers this view as its own surface and touch listener and creates the player and gesture
     * detector; the Surface itself only arrives later through onSurfaceTextureAvailable.
     */
    public ResizableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        mDisposables = new CompositeDisposable();
        mMediaPlayer = new VideoPlayer();
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    /**
     * Reads the video's size from the player, clears any earlier scale, mirror and rotation, and
     * defers the fit-to-size scaling to the next global layout. At that point mViewWidth,
     * mViewHeight and the circle radius from onLayout are known.
     */
    public void init(String videoPath) {
        Log.d("wyt", "init: "+videoPath);
        mVideoPath = videoPath;

        videoInfo = mMediaPlayer.getInfo(mVideoPath);
        mVideoHeight = videoInfo.getHeight();
        mVideoWidth = videoInfo.getWidth();
        mVideoAspectRatio = mVideoWidth / mVideoHeight;
        mSurfaceTextureMatrix.reset();
        isSymmetryX = false;
        isSymmetryY = false;
        mRotateLevel = 0;
        Log.d("wyt123", "init: "+String.format("%s-%s", mVideoWidth, mVideoHeight));

        //设置surfaceTextureMatrix
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the fit run once per init; otherwise every
                // later layout would stack another scale on top of the matrix.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //默认占满
                float scaleX, scaleY;
                Log.d("wyt 333", "onGlobalLayout: "+mVideoWidth+"-"+mVideoHeight);
                // With no target size from refreshSize, the shorter video side is made equal to
                // the circle diameter. For example, with radius 300, a 1080x1920 video (ratio
                // 0.5625) in a 1000x800 view gives scaleX 0.6 and scaleY about 1.333, which is a
                // 600x1067 picture.
                if(devWidth == 0 || devHeight == 0){
                    if(mVideoWidth < mVideoHeight){
                        scaleX = (mCircleBorderRadius* 2) / mViewWidth;
                        scaleY = (mCircleBorderRadius* 2) / mVideoAspectRatio / mViewHeight;
                    }else {
                        scaleY = (mCircleBorderRadius* 2) / mViewHeight;
                        scaleX = (mCircleBorderRadius* 2) * mVideoAspectRatio / mViewWidth;
                    }
                }else{
                    // Covers the target area: the larger of the two per-axis factors is kept, so
                    // one side matches and the other overflows. For example, target 800x600 with a
                    // 1920x1080 video compares 0.417 with 0.556, takes the else branch, and gives
                    // a 1067x600 picture.
                    if(devWidth / mVideoWidth > devHeight / mVideoHeight){
                        scaleX = devWidth / mViewWidth;
                        scaleY = devWidth / mVideoAspectRatio / mViewHeight;
                    }else {
                        scaleY = devHeight / mViewHeight;
                        scaleX = devHeight * mVideoAspectRatio / mViewWidth;
                    }
                }



                Log.d("wyt123", "onGlobalLayout: "+String.format("%f-%f", scaleX, scaleY));
                // Scaling about the view centre keeps the picture centred, because the matrix was
                // reset in init before this pass.
                mSurfaceTextureMatrix.postScale(scaleX, scaleY, mViewWidth / 2, mViewHeight/ 2);
                setTransform(mSurfaceTextureMatrix);
            }
        });
    }

    /**
     * Filled by init; it stays null until init has run.
     */
    private VideoInfo videoInfo;

    public  VideoInfo getVideoInfo(){
        return videoInfo;
    }

    public void setOnProgressListener(OnLWProgressListener onProgressListener){
        mMediaPlayer.setOnProgressListener(onProgressListener);
    }


    /**
     * The wait and the play run on an io thread so the caller is not blocked. If the play status
     * is already non-negative, the player is closed and polled until the status drops below zero
     * before playing again. Exceptions from the player are swallowed, and the returned 0 carries
     * no meaning.
     */
    public void start() {
        if (mMediaPlayer == null || mVideoPath.isEmpty()) {
            return;
        }

        mDisposables.add(Observable.fromCallable(() -> {
            while (!mIsPrepared) {
                Thread.sleep(20);
            }

            try {
                if(mMediaPlayer.getPlayStatus() < 0){
                    mMediaPlayer.playing(mVideoPath);
                }else{
                    mMediaPlayer.close();
                    while(mMediaPlayer.getPlayStatus() >= 0){
                        Thread.sleep(20);
                    }
                    mMediaPlayer.playing(mVideoPath);
                }
            } catch (Exception e) {
            }
            return 0;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(val -> {
                }));
    }

    /**
     * Delegates to stopOrPlay, the same call stop makes; stop differs only in first checking that
     * the play status is non-negative.
     */
    public void pause(){
        if(mMediaPlayer != null){
            mMediaPlayer.stopOrPlay();
        }
    }

    public void seekTo(long sec){
        if(mMediaPlayer != null){
            mMediaPlayer.seekTo(sec);
        }
    }

    public long getCurrentPosition(){
        if(mMediaPlayer == null){
            return 0;
        }else{
            return mMediaPlayer.getCurrentPosition();
        }
    }

    public void stop() {
        if(mMediaPlayer != null && mMediaPlayer.getPlayStatus() >= 0){
            mMediaPlayer.stopOrPlay();
        }
    }

    public void close(){
        if(mMediaPlayer != null){
            mMediaPlayer.close();
        }
    }

    /**
     * Resets the player and drops the reference; onSurfaceTextureAvailable creates a fresh player
     * if the surface comes back.
     */
    public void release(){
        if(mMediaPlayer != null){
            mMediaPlayer.reset();
            mMediaPlayer = null;
        }
    }

    /**
     * Any non-negative play status counts as playing, which is the same test start uses to decide
     * whether it must close the player first.
     */
    public boolean isPlaying(){
        return mMediaPlayer != null && mMediaPlayer.getPlayStatus() >= 0;
    }

    public boolean isStop(){
        return mMediaPlayer != null && mMediaPlayer.getStopStatus() == 1;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A player released by onSurfaceTextureDestroyed is replaced here; the Surface wraps the
        // new texture, and only then is mIsPrepared raised so start can proceed.
        if (mMediaPlayer == null) {
            mMediaPlayer = new VideoPlayer();
        }
        mMediaPlayer.setSurface(new Surface(surfaceTexture));
        mIsPrepared = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true tells TextureView it may release the SurfaceTexture itself once this
        // callback returns.
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // The scale factor is relative to the previous scale event and is posted about the
        // fingers' focal point, so successive events compound; for example 1.1 followed by 1.1
        // gives 1.21 overall.
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        float pivotX = scaleGestureDetector.getFocusX();
        float pivotY = scaleGestureDetector.getFocusY();
        mSurfaceTextureMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
        updateTransform();

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        float[] values = new float[9];
        mSurfaceTextureMatrix.getValues(values);
        Timber.d("%s:%s", values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The pinch detector sees every event first; the code below handles dragging, so two
        // fingers can pan and zoom together.
        mScaleGestureDetector.onTouchEvent(event);

        // Averages all pointer positions; for example, fingers at (100,200) and (300,400) give a
        // centroid of (200,300).
        final int pointCnt = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < pointCnt; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointCnt;
        y /= pointCnt;

        if (pointCnt != mPointerCount) {
            mLastTouchX = x;
            mLastTouchY = y;
            mPointerCount = pointCnt;
        }

        // A move translates the matrix by the centroid's shift since the last event. Up and cancel
        // zero the count, so the next down differs from it and resets the reference point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                mSurfaceTextureMatrix.postTranslate(dx, dy);

                updateTransform();
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                mPointerCount = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mPointerCount = 0;
                break;
            }
        }

        float[] values = new float[9];
        mSurfaceTextureMatrix.getValues(values);
        Timber.d("%s:%s", values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
        // Consuming every event keeps the following moves coming to this listener.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real size change recomputes the view size and the centred circle square. For
        // example, a 1000x800 view with radius 300 gives left 200, top 100, right 800 and bottom
        // 700.
        if (changed) {
            mViewWidth = getWidth();
            mViewHeight = getHeight();

            // The radius is showRadius when refreshSize has set it, otherwise half of App's circle
            // diameter.
            mCircleBorderRadius = showRadius > 0 ? showRadius : (float) (App.getInstance().getCircleDiam() / 2.0);
            mCircleBorderLeft = (mViewWidth - (mCircleBorderRadius * 2)) / 2;
            mCircleBorderTop = (mViewHeight - (mCircleBorderRadius * 2)) / 2;
            mCircleBorderRight = mCircleBorderLeft + (mCircleBorderRadius * 2);
            mCircleBorderBottom = mCircleBorderTop + (mCircleBorderRadius * 2);

            Log.d("wyt123", "onLayout: "+ mCircleBorderRadius * 2);
        }
    }

    /**
     * Templates are rebuilt at once from the current isBlur and blurWidth, so refreshTemplates
     * must follow if those settings change later.
     */
    private DeviceCircle[] devices;
    public void setDevices(DeviceCircle[] devices) {
        this.devices = devices;
        templates = generateTemplate(devices);
    }

    public void symmetryX(){
        // The flag toggles, so two calls cancel out; the content rect is read before the flip, so
        // the picture flips in place about its current centre.
        isSymmetryX = !isSymmetryX;
        RectF textureContentRectF = getTextureContentRectF();

        // Mirrors top to bottom on screen about the content's centre, after any quarter turns, as
        // the export does.
        mSurfaceTextureMatrix.postScale(1, -1, textureContentRectF.centerX(), textureContentRectF.centerY());

        updateTransform();
    }

    public void symmetryY(){
        isSymmetryY = !isSymmetryY;
        RectF textureContentRectF = getTextureContentRectF();

        // Same as symmetryX, left to right.
        mSurfaceTextureMatrix.postScale(-1, 1, textureContentRectF.centerX(), textureContentRectF.centerY());

        updateTransform();
    }

    /**
     * Adding 1 or 3 modulo 4 keeps the level in 0 to 3 without going negative; for example,
     * rotateLeft from 0 gives 3, which is one clockwise turn short of a full turn.
     */
    public void rotateRight(){
        rotateByDegrees(90);
        mRotateLevel = (mRotateLevel + 1) % 4;
    }

    public void rotateLeft(){
        rotateByDegrees(-90);
        mRotateLevel = (mRotateLevel + 3) % 4;
    }

    private void rotateByDegrees(float degrees) {
        // Rotating about the centre of the displayed content turns the picture in place rather
        // than about the view origin.
        RectF textureContentRectF = getTextureContentRectF();

        mSurfaceTextureMatrix.postRotate(degrees, textureContentRectF.centerX(), textureContentRectF.centerY());
        // The export turns first and flips after, so a flip shown before this quarter turn is one
        // on the other axis after it.
        boolean symmetryX = isSymmetryX;
        isSymmetryX = isSymmetryY;
        isSymmetryY = symmetryX;
        updateTransform();
    }

    /**
     * Replays the on-screen edits on a decoded frame in a fixed order: turn by mRotateLevel
     * quarter turns, then mirror. isSymmetryX negates y and isSymmetryY negates x, and both
     * together amount to a half turn. A quarter turn swaps the sides, so a 1920x1080 frame at
     * level 1 becomes 1080x1920.
     */
    private Bitmap applyExportTransform(Bitmap source) {
        Bitmap current = source;
        if (mRotateLevel != 0) {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(mRotateLevel * 90);
            current = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotateMatrix, true);
        }

        if (isSymmetryX || isSymmetryY) {
            Matrix symmetryMatrix = new Matrix();
            float[] values = new float[]{1f, 0f, 0f,
                    0f, 1f, 0f,
                    0f, 0f, 1f};
            float width = current.getWidth();
            float height = current.getHeight();
            symmetryMatrix.setValues(values);
            if (isSymmetryX) {
                values[Matrix.MSCALE_Y] = -1f;
                symmetryMatrix.setValues(values);
                symmetryMatrix.postTranslate(0, height);
            }
            if (isSymmetryY) {
                values[Matrix.MSCALE_X] = -1f;
                symmetryMatrix.setValues(values);
                symmetryMatrix.postTranslate(width, 0);
            }
            Bitmap result = Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(), symmetryMatrix, true);
            // The intermediate rotated bitmap is recycled once it has been mirrored; the caller's
            // source bitmap is left untouched here.
            if (current != source) {
                current.recycle();
            }
            return result;
        }

        return current;
    }

    /**
     * setTransform stores the matrix; TextureView's private applyTransformMatrix is then invoked
     * by reflection so the new matrix shows immediately. Reflection failures are only printed, and
     * the matrix then applies whenever the view next applies it.
     */
    private void updateTransform() {
        alignCircleBorder();
        setTransform(mSurfaceTextureMatrix);
        try {
            Method applyTransformMatrix = getClass().getSuperclass().getDeclaredMethod("applyTransformMatrix");
            applyTransformMatrix.setAccessible(true);
            applyTransformMatrix.invoke(ResizableVideoView.this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private int mViewWidth;
    private int mViewHeight;

    /**
     * Maps the full view rect through the matrix, which gives where the displayed picture lies in
     * view coordinates. For example, a 1000x800 view scaled by 0.6 and 1.333 about its centre
     * gives left 200, right 800, top -133 and bottom 933.
     */
    private RectF getTextureContentRectF() {
        RectF rect = new RectF(0, 0, mViewWidth, mViewHeight);
        mSurfaceTextureMatrix.mapRect(rect);
        return rect;
    }

    private void alignCircleBorder() {
    }

    /**
     * showRadius takes effect at the next onLayout call that reports a changed layout.
     */
    public void refreshSize(int width, int height){
        if(width > height){
            // showRadius is half the shorter side, using integer division. For example, 800x600
            // gives 300. Call this before init's layout pass, since that pass reads devWidth and
            // devHeight.
            showRadius = height / 2;
        }else{
            showRadius = width/ 2;
        }

        devWidth = width;
        devHeight = height;
    }

    /**
     * Stores the settings read by createTemplate, the createTemplate1 and 2 variants and the ring
     * builders, and rebuilds the templates only when devices are present.
     */
    public void refreshTemplates(boolean isBlur, int blurWidth){
        this.isBlur = isBlur;
        this.blurWidth = blurWidth;
        if(devices != null && devices.length != 0){
            templates = generateTemplate(devices);
        }
    }

    /**
     * When true, clipImage draws the frame into its rect with no circle mask and no template.
     */
    public boolean noClipping = false;
    float showRadius = 0;
    float devWidth = 0;
    float devHeight = 0;
    public static final String BRIGHTNESS_FILE_NAME = "brightness";
    public static final String BRIGHTNESS1_FILE_NAME = "brightness1";
    /**
     * generateTemplate returns an empty map beyond these limits. 16M ARGB_8888 pixels at 4 bytes
     * each is 64 MiB per template bitmap.
     */
    private static final int MAX_TEMPLATE_EDGE = 8192;
    private static final long MAX_TEMPLATE_PIXELS = 16L * 1024L * 1024L;
    /**
     * Set from the FFmpeg callbacks; cmdEnd tells the pictureHandle workers that no further frame
     * files will appear, so a missing file can be filled in instead of waited for.
     */
    boolean cmdStart = false;
    boolean cmdEnd = false;
    boolean isBlur = false;
    int blurWidth = 30;

    /**
     * Clips the span from startSec to endSec at fps into per-device frame files. It lays out each
     * device's draw rect, clears and prepares the folders, starts FFmpeg, and then splits the
     * frame numbers across three workers. It returns at once when no devices are set.
     */
    public void clipFrames(int startSec, int endSec, int fps, JpgBinTool jpgBinTool, boolean highQ){
        if (devices == null || devices.length == 0) {
            return;
        }
        int durationSec = endSec - startSec;

        if(jpgBinTool != null){
            jpgBinTool.takeMold((int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE);
        }


        // Bounding box of all device circles in layout coordinates. ratio is based on the first
        // device's diameter alone; for example, diameter 336 gives a ratio of 2.
        int min_x = devices[0].x;
        int min_y = devices[0].y;
        int max_x = devices[0].x + devices[0].diam;
        int max_y = devices[0].y + devices[0].diam;

        float ratio = CIRCLE_CLIP_SIZE / devices[0].diam;
        for (DeviceCircle device: devices) {
            min_x = Math.min(min_x, device.x);
            min_y = Math.min(min_y, device.y);
            max_x = Math.max(max_x, (device.x + device.diam));
            max_y = Math.max(max_y, (device.y + device.diam));
        }

        // Centres the device group in the view; for example, a view 1000 wide and a group 700 wide
        // give start_x 150.
        int diff_x = getWidth() - (max_x - min_x);
        int diff_y = getHeight() - (max_y - min_y);
        int start_x = diff_x / 2;
        int start_y = diff_y / 2;

        // Each device's rect is where the whole transformed frame must be drawn inside that
        // device's square: the picture's offset from the device, scaled by ratio. For example,
        // left 200, circle.x 0, start_x 150 and ratio 2 give _left 100, and a 600-wide picture
        // becomes 1200 wide. Devices sharing a key overwrite each other.
        RectF rect = getTextureContentRectF();
        float left = rect.left;
        float top = rect.top;
        float width = rect.width() * ratio;
        float height = rect.height() * ratio;
        HashMap<String, Rect> rects = new HashMap<>();
        for (DeviceCircle circle: devices) {
            int _left = (int) ((left - circle.x - start_x) * ratio );
            int _top = (int) ((top - circle.y - start_y) * ratio);
            Rect jpgRect = new Rect(_left, _top, (int) (_left + width), (int) (_top + height));

            rects.put(circle.key, jpgRect);
        }
        // The frame folder is emptied before decoding because the workers treat any existing
        // numbered JPEG as a new frame; a failed delete is only logged.
        try {
            String videoOutFolder = String.format("%s/%s/", App.getInstance().getMediasFolder(), "clipvideo");
            FileUtil.delete(new File(videoOutFolder));
        }catch (Exception e){
            Log.d("wyt123", "ResizableVideoView: "+e.getMessage());
        }
        String videoOutFolder = String.format("%s/%s/", App.getInstance().getMediasFolder(), "clipvideo");
        File video_file = new File(videoOutFolder);
        if (!video_file.exists()) {
            video_file.mkdirs();
        }

        String outFolder = String.format("%s/%s/", App.getInstance().getMediasFolder(), "clipimage");
        File file = new File(outFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        for (DeviceCircle device : devices) {
            String deviceFolder = outFolder + device.key + "/";
            File deviceFile = new File(deviceFolder);
            if (!deviceFile.exists()) {
                deviceFile.mkdirs();
            }
        }

        // The audio folder is created if needed and emptied, so audio.wav is the only file left
        // from this run.
        File audioOutFolder = App.getInstance().getAudioFolder();
        if(!audioOutFolder.exists()) {
            audioOutFolder.mkdirs();
        }
        FileUtil.clearDir(audioOutFolder);

        String wavPath = String.format("%s/%s", audioOutFolder, "audio.wav");
        // Flags are reset before the command starts, so workers from this run do not see the
        // previous run's end signal.
        cmdStart = false;
        cmdEnd = false;
        App.isAudioExtractFinish = false;
        // FFmpeg writes the span as numbered JPEGs into videoOutFolder. When it ends, the audio of
        // the same span is extracted to audio.wav unless sending was cancelled, and
        // App.isAudioExtractFinish stays false until that second command ends.
        String[] command = FFmpegUtil.videoToImage(mVideoPath, startSec, durationSec, fps, videoOutFolder);
        FFmpegCmd.execute(command, new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {

                cmdStart = true;
            }

            @Override
            public void onEnd(int result) {
                // cmdEnd is set before the cancel check, so waiting workers also learn that
                // decoding has ended when the run is cancelled.
                cmdEnd = true;

                if(App.isCancelSend){
                    return;
                }

                String[] command = FFmpegUtil.extractAudio(mVideoPath, startSec, endSec - startSec, 44100, wavPath);
                FFmpegCmd.execute(command, new FFmpegCmd.OnHandleListener() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onEnd(int result) {
                        App.isAudioExtractFinish = true;
                    }
                });
            }
        });

        // The span endSec - startSec is multiplied by fps to get the number of numbered images to
        // wait for. For example, 7 - 2 at 25 fps gives 125, read as 1.jpg through 125.jpg.
        int frameCount = durationSec *  fps;

        // The quality value is passed unchanged to whichever encoder pictureHandle uses.
        int quality = 50;
        if(highQ){
            quality = 68;
        }

        // Maxima and brightness files from a previous run are cleared, so they cannot leak into
        // this run's results.
        deviceMaxBrightness.clear();
        deviceMaxBrightness1.clear();
        clearDeviceBrightnessFiles(outFolder);

        // Frame numbers are split into three ranges, each handled by its own io worker; for
        // example, 125 frames give 1–41, 42–83 and 84–125.
        int offsetFrames = frameCount / 3;
        int offsetFrames2 = frameCount * 2 / 3;
        pictureHandle(1, offsetFrames, videoOutFolder, rects, outFolder, jpgBinTool, quality);
        pictureHandle(offsetFrames + 1, offsetFrames2, videoOutFolder, rects, outFolder, jpgBinTool, quality);
        pictureHandle(offsetFrames2 + 1, frameCount, videoOutFolder, rects, outFolder, jpgBinTool, quality);

    }

    /**
     * Worker for one range of frame numbers. It polls for each numbered JPEG, applies the export
     * transform, clips it for every device, encodes a .bin file and tracks brightness. When
     * decoding has ended and a frame is missing, the previous frame's .bin is copied instead.
     * Cancellation through App.isCancelSend ends the loop early without saving brightness.
     */
    private void pictureHandle(int startFrames, int endFrames, String videoOutFolder, HashMap<String, Rect> rects, String outFolder, JpgBinTool jpgBinTool, int quality){
        Log.d("wyt quality", "pictureHandle: "+quality);
        mDisposables.add(Observable.fromCallable(() -> {
                    int count = startFrames;

                    while (count <= endFrames) {
                        if(App.isCancelSend){
                            return 0;
                        }

                        // Frame files are named by plain decimal number with no padding, starting
                        // at 1, matching frameCount in clipFrames.
                        File file = new File(videoOutFolder+ count + ".jpg");
                        if(!file.exists()){
                            // 帧尚未生成：解码结束后沿用上一帧
                            if(cmdEnd && count > 1){
                                for (DeviceCircle device: devices) {
                                    FileUtil.fileCopy(outFolder + device.key + "/" + (count - 1) + ".bin", outFolder + device.key + "/" + count + ".bin");
                                }

                                count++;
                            } else if (cmdEnd) {
                                // The decoder ended without a first image: there is nothing to
                                // clip or copy.
                                break;
                            }
                            // After a copy, count has advanced, so the loop moves on; otherwise it
                            // waits 1 ms and checks the same frame number again.
                            Thread.sleep(1);
                            continue;
                        }

                        Bitmap image = BitmapFactory.decodeFile(videoOutFolder+ count + ".jpg");
                        // count is not advanced here, so the same file is decoded again on the
                        // next pass, while the decoder may still be writing it. Once the decoder
                        // has ended, an image that still cannot be decoded is dropped and
                        // replaced like a missing one.
                        if(image ==  null){
                            Log.d("wyt", "clipFrames: bitmap is null");
                            if (cmdEnd) file.delete();
                            Thread.sleep(1);
                            continue;
                        }
                        // The frame is turned and mirrored to match what the user saw, before each
                        // device's rect is applied.
                        image = applyExportTransform(image);
                        for (DeviceCircle device : devices) {
                            // A device with no template, as happens when fewer than two devices
                            // are set, gets the circle mask alone.
                            Bitmap oImage = clipImage(rects.get(device.key), image, templates.get(device.key));
                            String file_path = outFolder + device.key + "/" + count + ".bin";
                            File file1 = new File(file_path);
                            if(!file1.exists()){
                                file1.createNewFile();
                            }
                            Log.d("wyt123", "pictureHandle: " +quality);

                            int brightness;
                            int brightness1;
                            // Without a JpgBinTool, Libjpeg writes the file and one average
                            // brightness is used for both values; with a tool, toJpeg returns the
                            // two values itself.
                            if(jpgBinTool == null) {
                                Libjpeg jpeg = new Libjpeg();
                                jpeg.nativeCompressBitmap2(oImage, quality, file_path);
                                brightness = BitmapBrightnessUtil.getAverageBrightness(oImage);
                                brightness1 = brightness;
                            }else{
                                int[] brightnessArr = jpgBinTool.toJpeg(oImage, file_path, quality);
                                brightness = brightnessArr[0];
                                brightness1 = brightnessArr[1];
                            }
                            updateDeviceMaxBrightness(device.key, brightness, brightness1);
                            Log.d("Brightness", "图片亮度值: " + brightness + ", " + brightness1);
                        }
                        count++;
                        Thread.sleep(1);
                    }

                    // Each worker writes the shared maxima when its range ends, so the files hold
                    // the highest values seen by all workers up to that moment, and the last
                    // worker to finish writes the final ones.
                    saveDeviceMaxBrightness(outFolder);
                    return 0;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(val -> {
                }, e -> {
                    Log.d("wyt", "clipFrames: " + e.getMessage());
                }));
    }

    /**
     * Highest brightness seen per device key; concurrent maps are used because the three workers
     * update them at the same time.
     */
    private final ConcurrentHashMap<String, Integer> deviceMaxBrightness = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Integer> deviceMaxBrightness1 = new ConcurrentHashMap<>();

    private void updateDeviceMaxBrightness(String deviceKey, int averageBrightness, int averageBrightness1) {
        updateDeviceMaxBrightnessMap(deviceMaxBrightness, deviceKey, averageBrightness);
        updateDeviceMaxBrightnessMap(deviceMaxBrightness1, deviceKey, averageBrightness1);
    }

    /**
     * Keeps the larger value without locking. putIfAbsent covers the first value, and replace
     * succeeds only if the stored value is still the one just read; otherwise the loop reads
     * again. For example, reading 120 with candidate 150 tries a replace; if another worker stored
     * 160 meanwhile, the reread gives 160 and 150 is dropped.
     */
    private void updateDeviceMaxBrightnessMap(ConcurrentHashMap<String, Integer> target,
                                              String deviceKey, int candidate) {
        Integer current = target.get(deviceKey);
        while (true) {
            if (current == null) {
                Integer previous = target.putIfAbsent(deviceKey, candidate);
                if (previous == null) {
                    return;
                }
                current = previous;
                continue;
            }
            if (candidate <= current) {
                return;
            }
            if (target.replace(deviceKey, current, candidate)) {
                return;
            }
            current = target.get(deviceKey);
        }
    }

    /**
     * Each device folder gets both files; a device with no recorded value is skipped by
     * writeBrightnessFile.
     */
    private void saveDeviceMaxBrightness(String outFolder) {
        if (devices == null) {
            return;
        }
        for (DeviceCircle device : devices) {
            String deviceFolder = outFolder + device.key + "/";
            writeBrightnessFile(deviceFolder + BRIGHTNESS_FILE_NAME, deviceMaxBrightness.get(device.key));
            writeBrightnessFile(deviceFolder + BRIGHTNESS1_FILE_NAME, deviceMaxBrightness1.get(device.key));
        }
    }

    /**
     * Overwrites the file with the value as decimal text, for example "187"; write errors are
     * logged and the stream is closed in any case.
     */
    private void writeBrightnessFile(String filePath, Integer maxBrightness) {
        if (maxBrightness == null) {
            return;
        }
        File brightnessFile = new File(filePath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(brightnessFile);
            fileOutputStream.write(String.valueOf(maxBrightness).getBytes());
        } catch (IOException e) {
            Log.e("Brightness", "saveDeviceMaxBrightness: " + e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void clearDeviceBrightnessFiles(String outFolder) {
        if (devices == null) {
            return;
        }
        for (DeviceCircle device : devices) {
            String deviceFolder = outFolder + device.key + "/";
            deleteBrightnessFile(deviceFolder + BRIGHTNESS_FILE_NAME);
            deleteBrightnessFile(deviceFolder + BRIGHTNESS1_FILE_NAME);
        }
    }

    /**
     * Deletes a brightness file if present and logs when the delete fails.
     */
    private void deleteBrightnessFile(String filePath) {
        File brightnessFile = new File(filePath);
        if (brightnessFile.exists() && !brightnessFile.delete()) {
            Log.w("Brightness", "clearDeviceBrightnessFiles failed: " + brightnessFile.getAbsolutePath());
        }
    }

    /**
     * Used by generateTemplate: an opaque circle filling the square is drawn first, and SRC_IN
     * then keeps the source only where that circle is, leaving the corners transparent.
     */
    private Bitmap clipImage(Rect rect, Bitmap bitmap){
        Bitmap image = Bitmap.createBitmap((int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);


        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        canvas.drawARGB(0,0,0,0);
        canvas.drawCircle(CIRCLE_CLIP_SIZE/2, CIRCLE_CLIP_SIZE/2, CIRCLE_CLIP_SIZE/2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return image;
    }

    private Bitmap BrightnessChange(Bitmap srcBitmap, float brightness) {
        Bitmap bitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();

        float[] mat = new float[]
                {
                        1, 0, 0, 0, brightness,
                        0, 1, 0, 0, brightness,
                        0, 0, 1, 0, brightness,
                        0, 0, 0, 1, 0
                };
        matrix.set(mat);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        return bitmap;
    }

    private Bitmap drawImgByPaths(LinkedList<PaintView.PathBean> pathBeans) {
        Bitmap bitmap = Bitmap.createBitmap((int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        for (PaintView.PathBean pathBean : pathBeans) {
            // 画文字
            canvas.drawTextOnPath(pathBean.text, pathBean.path, 0, 0, pathBean.paint);
        }

        Bitmap bitmapCop = Bitmap.createBitmap((int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmapCop);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        canvasTemp.drawARGB(0, 0, 0, 0);
        canvasTemp.drawCircle(CIRCLE_CLIP_SIZE / 2, CIRCLE_CLIP_SIZE / 2, CIRCLE_CLIP_SIZE / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvasTemp.drawBitmap(bitmap, null, new Rect(0, 0, (int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE), paint);

        return bitmapCop;
    }

    /**
     * Per-device-key mask images built by generateTemplate and looked up for each device in
     * pictureHandle.
     */
    private HashMap<String, Bitmap> templates = new HashMap<>();

    /**
     * Applies the same circle mask as the two-argument version, then draws the template over the
     * result with normal alpha blending. The template is stretched from -1 to 674, one pixel past
     * the top and left edges and two past the right and bottom, so it covers the square's border
     * too.
     */
    private Bitmap clipImage(Rect rect, Bitmap bitmap, Bitmap template) {
        Bitmap image = Bitmap.createBitmap((int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        final Paint paint = new Paint();

        if (!noClipping) {
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);

            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawCircle(CIRCLE_CLIP_SIZE / 2, CIRCLE_CLIP_SIZE / 2, CIRCLE_CLIP_SIZE / 2, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, null, rect, paint);
            //模板
            if (template != null) {
                Paint paintTemp = new Paint();
                paintTemp.setAlpha(255);
                canvas.drawBitmap(template, null, new Rect(-1,-1,(int)CIRCLE_CLIP_SIZE + 2,(int)CIRCLE_CLIP_SIZE + 2), paintTemp);
            }
        } else {
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap, null, rect, paint);
        }

        return image;
    }

    private void getVideoSize(Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), videoUri);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        mVideoHeight = Float.parseFloat(height);
        mVideoWidth = Float.parseFloat(width);

        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

        if (rotation.equals("90") || rotation.equals("270")) {
            float temp = mVideoWidth;
            mVideoWidth = mVideoHeight;
            mVideoHeight = temp;
        }

        mVideoAspectRatio = mVideoWidth / mVideoHeight;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mListener = listener;
    }

    /**
     * Builds one mask per device. The whole device layout is scaled so that the first device's
     * diameter maps to CIRCLE_CLIP_SIZE, and each device's square is then cut from a whole-layout
     * template. Fewer than two devices, a non-positive diameter, empty bounds or an oversize
     * result all yield an empty map. For example, two 336-diameter devices side by side give ratio
     * 2 and a 1344x672 template.
     */
    private HashMap<String, Bitmap> generateTemplate(DeviceCircle[] devices) {
        HashMap<String, Bitmap> bitmaps = new HashMap<>();
        if (devices == null || devices.length < 2) {
            return bitmaps;
        }

        int sourceDiameter = devices[0].diam;
        if (sourceDiameter <= 0) {
            Log.w("ResizableVideoView", "generateTemplate: invalid first device diameter");
            return bitmaps;
        }

        // Bounds are summed in long, so a large x plus a diameter cannot overflow int.
        long minX = devices[0].x;
        long minY = devices[0].y;
        long maxX = (long) devices[0].x + sourceDiameter;
        long maxY = (long) devices[0].y + sourceDiameter;
        for (DeviceCircle device : devices) {
            if (device.diam <= 0) {
                Log.w("ResizableVideoView", "generateTemplate: found invalid device diameter");
                return bitmaps;
            }

            minX = Math.min(minX, device.x);
            minY = Math.min(minY, device.y);
            maxX = Math.max(maxX, (long) device.x + device.diam);
            maxY = Math.max(maxY, (long) device.y + device.diam);
        }

        long sourceWidth = maxX - minX;
        long sourceHeight = maxY - minY;
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            Log.w("ResizableVideoView", "generateTemplate: invalid template bounds");
            return bitmaps;
        }

        double ratio = CIRCLE_CLIP_SIZE / sourceDiameter;
        if (ratio <= 0 || Double.isInfinite(ratio) || Double.isNaN(ratio)) {
            Log.w("ResizableVideoView", "generateTemplate: invalid ratio");
            return bitmaps;
        }

        long templateWidth = Math.round(sourceWidth * ratio);
        long templateHeight = Math.round(sourceHeight * ratio);
        if (templateWidth <= 0 || templateHeight <= 0 || templateWidth > MAX_TEMPLATE_EDGE || templateHeight > MAX_TEMPLATE_EDGE || templateWidth * templateHeight > MAX_TEMPLATE_PIXELS) {
            Log.w("ResizableVideoView", "generateTemplate: skip oversize template " + templateWidth + "x" + templateHeight);
            return bitmaps;
        }

        DeviceCircle[] _devices = new DeviceCircle[devices.length];
        int index = 0;
        for (DeviceCircle device : devices) {
            // Device positions are converted to template pixels relative to the group's top-left
            // corner.
            int _x = (int) Math.round((device.x - minX) * ratio);
            int _y = (int) Math.round((device.y - minY) * ratio);
            int _diam = (int) Math.round(device.diam * ratio);
            DeviceCircle _device = new DeviceCircle(device.key, _x, _y, _diam, device.level);
            _devices[index++] = _device;
        }

        //绘制整体模板
        Bitmap template = createTemplate(_devices, (int) templateWidth, (int) templateHeight);
        //绘制渐变模板1
        Bitmap template1 = createTemplate1(_devices, (int) templateWidth, (int) templateHeight, template);

        Libjpeg libjpeg = new Libjpeg();
        libjpeg.transparentBitmap(template1);

        //绘制渐变模板2
        Bitmap template2 = createTemplate2(_devices, (int) templateWidth, (int) templateHeight, template);

        //剪切模板
        for (int i = 0; i < _devices.length; i++) {
            DeviceCircle _device = _devices[i];

            Bitmap _template;
            // Level-0 devices are cut from template1 and all others from template2. The rect
            // shifts the template by minus the device's position, so that device's area lands at
            // the square's origin; a device at x 672, for example, gets a rect starting at -672.
            if (_device.level == 0) {
                //渐变模板
                _template = clipImage(new Rect(-_device.x, -_device.y, -_device.x + (int) templateWidth, -_device.y + (int) templateHeight), template1);
            } else {
                _template = clipImage(new Rect(-_device.x, -_device.y, -_device.x + (int) templateWidth, -_device.y + (int) templateHeight), template2);
            }

            bitmaps.put(_device.key, _template);
        }

        return bitmaps;
    }

    /**
     * Starts from the black template with its holes, draws the ring image at the top-left of each
     * level-0 device, then paints an opaque black inner disk. The SRC mode overwrites whatever the
     * ring image put there. isBlur chooses the stepped ring from createBlurLevel1 instead of
     * createBlurCircle with inner fade.
     */
    private Bitmap createTemplate1(DeviceCircle[] devices, int width, int height, Bitmap template) {
        Bitmap bm = isBlur ? createBlurLevel1((int) CIRCLE_CLIP_SIZE) :  createBlurCircle((int) CIRCLE_CLIP_SIZE, true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //绘制整体模板背景
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(template, 0, 0, null);

        int radius = 0;
        //绘制渐变图片
        for (DeviceCircle device : devices) {
            if(device.level != 0){
                continue;
            }
            canvas.drawBitmap(bm, device.x, device.y, null);
        }
        //绘制黑色遮罩
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        radius = 0;
        for (DeviceCircle device : devices) {
            if(device.level != 0){
                continue;
            }
            radius = device.diam/2;
            // The inner circle is 2 px wider than the hole cut in createTemplate.
            canvas.drawCircle(device.x+radius, device.y+radius, radius-blurWidth + 2, paint);
        }

        return bitmap;
    }

    /**
     * Same steps as createTemplate1, with the createBlurLevel2 ring or createBlurCircle without
     * inner fade. The inner disk is 4 px wider than the hole and sits 1 px lower.
     */
    private Bitmap createTemplate2(DeviceCircle[] devices, int width, int height, Bitmap template) {
        Bitmap bm = isBlur ? createBlurLevel2((int) CIRCLE_CLIP_SIZE) : createBlurCircle((int) CIRCLE_CLIP_SIZE, false);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //绘制整体模板背景
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(template, 0, 0, null);

        int radius = 0;
        //绘制渐变图片
        for (DeviceCircle device : devices) {
            if(device.level != 0){
                continue;
            }
            canvas.drawBitmap(bm, device.x, device.y, null);
        }
        //绘制黑色遮罩
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        radius = 0;
        for (DeviceCircle device : devices) {
            if(device.level != 0){
                continue;
            }
            radius = device.diam/2;
            canvas.drawCircle(device.x+radius, device.y+radius + 1, radius-blurWidth + 4, paint);
        }

        return bitmap;
    }

    /**
     * Fills the whole layout with opaque black, then uses the SRC mode with a transparent paint to
     * clear one disk per device. A level-0 hole is blurWidth smaller than the device; for example,
     * diameter 672 with blurWidth 30 gives radius 306, while other levels get the full 336.
     */
    private Bitmap createTemplate(DeviceCircle[] devices, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //绘制template图案
        canvas.drawColor(Color.BLACK);

        //绘制透明图层
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        int radius = 0;
        for (DeviceCircle device : devices) {
            radius = device.diam / 2;
            if(device.level == 0){
                canvas.drawCircle(device.x + radius, device.y + radius, radius - blurWidth, paint);
            }else{
                canvas.drawCircle(device.x + radius, device.y + radius, radius, paint);
            }
        }

        return bitmap;
    }

    //绘制设备亮度渐变图
    private Bitmap createBlurCircle(int diameter, boolean hasInsideBlur) {
        //绘制渐变图片
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        // Draws blurWidth concentric 1-px rings inward from the outer edge, all in colour
        // 10,10,10, with alpha from a quadratic in i - blurWidth.
        Canvas canvas = new Canvas(bitmap);

        //绘制透图层
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(1.0f);

        int color_depth = 10;
        int radius = diameter / 2;
        double a;
        for (int i = 0; i < blurWidth; i++) {
            int _i = i - blurWidth;
            // With the inner fade, alpha is 250·(i - bw)²/bw² - 80, clamped at 0. At blurWidth 30
            // the outer ring is 170, and rings from i = 13 inward are 0. Without it, alpha is 220
            // minus the same quadratic, rising from 0 at the edge to 219 at i = 29.
            if(hasInsideBlur){//裁剪模板
                a = 250.0 / (blurWidth*blurWidth) * _i * _i;
                a -= 80;
                if(a<0){a = 0;}
                paint.setColor(Color.argb((int) a, color_depth, color_depth, color_depth));
            }else{//底图模板
                a = 220 - (220.0 / (blurWidth*blurWidth) * _i * _i);
                paint.setColor(Color.argb((int) a, color_depth, color_depth, color_depth));
            }
            canvas.drawCircle(radius, radius, radius - i, paint);
        }

        return bitmap;
    }

    /**
     * Ring alpha falls quadratically inward from alpha_max to alpha_min, in integer arithmetic.
     * For example, blurWidth 30 gives 200 at the edge and 10 at i = 29.
     */
    private Bitmap createBlurLevel1(int diameter) {
        //绘制渐变图片
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //绘制透图层
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(1.0f);

        int color_depth = 10;
        int alpha_min = 30;
        int alpha_max = 220;

        // blurWidth 20 uses 10 to 210, 30 or 40 use 10 to 200, and any other width keeps 30 to
        // 220.
        switch(blurWidth){
            case 20:
                alpha_max = 210;
                alpha_min = 10;
                break;
            case 30:
            case 40:
                alpha_max = 200;
                alpha_min = 10;
                break;
        }

        int radius = diameter / 2;
        double a;
        for (int i = 0; i < blurWidth; i++) {
            a = ((alpha_max - alpha_min) * (i - blurWidth) * (i - blurWidth)) / (blurWidth * blurWidth);
            a += alpha_min;

            paint.setColor(Color.argb((int) a, color_depth, color_depth, color_depth));
            canvas.drawCircle(radius, radius, radius - i, paint);
        }

        return bitmap;
    }

    /**
     * The same range choice as createBlurLevel1, but alpha rises linearly inward from alpha_min.
     * With blurWidth 30, k is 190 / 30 ≈ 6.33, so the edge is 10 and i = 29 gives 193.
     */
    private Bitmap createBlurLevel2(int diameter) {
        //绘制渐变图片
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //绘制透图层
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(1.0f);

        int color_depth = 10;
        int alpha_min = 30;
        int alpha_max = 220;

        switch(blurWidth){
            case 20:
                alpha_max = 210;
                alpha_min = 10;
                break;
            case 30:
            case 40:
                alpha_max = 200;
                alpha_min = 10;
                break;
        }

        double k = (alpha_max - alpha_min)/(double) blurWidth;
        int radius = diameter / 2;
        double a;
        for (int i = 0; i < blurWidth; i++) {
            a = i * k;
            a += alpha_min;

            paint.setColor(Color.argb((int) a, color_depth, color_depth, color_depth));
            canvas.drawCircle(radius, radius, radius - i, paint);
        }

        return bitmap;
    }

    private void saveBitmap(Bitmap bm, String str_path) {
        File file = new File(str_path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
