/*
 * Shows a bitmap under a pan, pinch-zoom and two-finger-rotate gesture matrix, with a centred
 * circle whose bounds the image edges are pushed to cover, and then uses that same matrix to cut
 * the image, or numbered video frames, into one CIRCLE_CLIP_SIZE square bitmap per DeviceCircle.
 * setBitmap resets the matrix and the zoom limits from the circle radius that onLayout computed,
 * while the flip and quarter-turn buttons record state that applyExportTransform replays on the
 * full-size source before clipping. setDevices and refreshTemplates build per-device mask
 * templates from the device layout; clipToCircle(JpgBinTool, ...) and clipResources map the
 * image's screen rect into each device's clip space, draw the template over the clipped image,
 * encode each result to a .bin file and record each device's highest brightness. Video frames are
 * processed in three RxJava batches on io threads, which share the devices, templates and
 * concurrent brightness maps.
 */
package com.dorvevex.f20ad.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.RotationGestureDetector;
import com.dorvevex.f20ad.connect.JpgBinTool;
import com.dorvevex.f20ad.libjpeg.Libjpeg;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * ImageView supporting zoom and drag gestures, which clips the image into the device circles.
 */
public class ResizableImageView extends AppCompatImageView {

    /**
     * Delay in milliseconds between AutoScaleRunnable steps, passed to postDelayed.
     */
    private static final int SCALE_DURATION = 10;
    /**
     * File names, inside each device's output folder, that hold that device's highest value of
     * each of the two brightness numbers collected per clipped bitmap.
     */
    public static final String BRIGHTNESS_FILE_NAME = "brightness";
    public static final String BRIGHTNESS1_FILE_NAME = "brightness1";
    /**
     * Largest edge accepted for a displayed source bitmap and for each edge of a generated
     * template; larger sources are scaled down and larger templates are skipped.
     */
    private static final int MAX_TEXTURE_SIZE = 4096;
    /**
     * Pixel-count cap for one template, 16,777,216 pixels; generateTemplate returns an empty map
     * instead of allocating above it.
     */
    private static final long MAX_TEMPLATE_PIXELS = 16L * 1024L * 1024L;

    private final ScaleGestureDetector mScaleGestureDetector;
    private final RotationGestureDetector mRotationGestureDetector;

    /**
     * Single transform shared by gestures, flips, rotations and the export rect mapping; every
     * change uses post* calls so it applies in screen space, and is then pushed with
     * setImageMatrix.
     */
    private final Matrix mMatrix = new Matrix();

    /**
     * Current scale relative to the bitmap, multiplied by the same factor given to mMatrix each
     * time; setBitmap derives min, mid and max from the circle size, and AutoScaleRunnable steps
     * mRatio towards a target.
     */
    private float mRatio, mRatioMin, mRatioMax, mRatioMid;

    /**
     * mRadius is the circle's radius in view pixels; mLastTouchX and mLastTouchY hold the previous
     * pointer centroid used for drag deltas.
     */
    private float mRadius, mLastTouchX, mLastTouchY;
    /**
     * Square bounding the centred circle in view coordinates, set in onLayout; alignCircleBorder
     * keeps the image's mapped edges outside it, and the screenshot clip methods crop at its
     * top-left corner.
     */
    private float mCircleBorderLeft, mCircleBorderTop, mCircleBorderRight, mCircleBorderBottom;
    private int mViewWidth, mViewHeight;

    private boolean mIsInAutoScale;
    /**
     * Pointer count at the last event; a change resets the drag reference so adding or lifting a
     * finger does not make the image jump.
     */
    private int mPointerCount;
    private boolean mEnableEdgeLimit = true;
    /**
     * Flip flags in export order: they describe flips applied after the quarter turns in
     * mRotateLevel, which is why rotateByDegrees swaps them.
     */
    private boolean isSymmetryX = false;
    private boolean isSymmetryY = false;
    /**
     * Quarter turns clockwise, kept in 0..3 and read by applyExportTransform; gesture rotation
     * only goes into mRotateAngle.
     */
    private int mRotateLevel = 0;
    private float mRotateAngle;
    /**
     * Device layout; x, y and diam are subtracted from view coordinates in the export mapping, and
     * key names each device's output folder and template.
     */
    private DeviceCircle[] devices = new DeviceCircle[0];
    /**
     * Per-device mask bitmaps keyed by device key, rebuilt by setDevices and refreshTemplates; a
     * missing key makes clipImage draw no overlay.
     */
    private HashMap<String, Bitmap> templates = new HashMap<>();
    /**
     * Highest brightness per device key for the current export; concurrent maps because the three
     * video batches update them from io threads.
     */
    private final ConcurrentHashMap<String, Integer> deviceMaxBrightness = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Integer> deviceMaxBrightness1 = new ConcurrentHashMap<>();

    /**
     * When true, clipImage skips the circular mask and the template and draws the image rect as
     * is.
     */
    public boolean noClipping = false;
    /**
     * showRadius, when positive, replaces the default circle radius at the next layout change;
     * devWidth and devHeight, when both non-zero, make setBitmap pick a scale that covers that
     * area. refreshSize sets all three.
     */
    float showRadius = 0;
    float devWidth = 0;
    float devHeight = 0;

    /**
     * Side in pixels of every per-device clip bitmap and ring bitmap, and the size the first
     * device's diameter is scaled to; it is public and static, so a change affects all instances.
     */
    public static float CIRCLE_CLIP_SIZE = 672;

    /**
     * isBlur selects the createBlurLevel1/2 rings over createBlurCircle when templates are built;
     * blurWidth is the ring thickness in pixels and also shrinks the level 0 holes.
     */
    boolean isBlur = false;
    int blurWidth = 30;
    /**
     * Holds the video batch subscriptions started by pictureHandle.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * The shorter constructors chain down to the three-argument one, which builds both gesture
     * detectors.
     */
    public ResizableImageView(Context context) {
        this(context, null);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setImageMatrix only takes effect with the MATRIX scale type; any other type would let
        // ImageView replace mMatrix with its own fitting.
        setScaleType(ImageView.ScaleType.MATRIX); // important

        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // make sure that drawable is not null
                if (getDrawable() == null) {
                    // With no drawable there is nothing to scale, but returning true still lets
                    // the detector keep tracking the gesture.
                    return true;
                }
                    // mRatio gets the same factor as postScale so it stays equal to the matrix
                    // scale; the focus point stays fixed on screen, and alignCircleBorder then
                    // pulls the image back over the circle.
                    float scale = detector.getScaleFactor();
                    mRatio *= scale;
                    mMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                    alignCircleBorder();
                    setImageMatrix(mMatrix);

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
        // Rotation is applied around the finger focus without alignCircleBorder, and the angle is
        // only summed into mRotateAngle; export quarter turns come from mRotateLevel alone.
        mRotationGestureDetector = new RotationGestureDetector(rotationDetector -> {
            mMatrix.postRotate(rotationDetector.getAngleFactor(),
                    rotationDetector.getFocusX(), rotationDetector.getFocusY());
            setImageMatrix(mMatrix);
            mRotateAngle += rotationDetector.getAngleFactor();
            Timber.d(String.valueOf(mRotateAngle));
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mViewWidth = getWidth();
            mViewHeight = getHeight();
            // The default radius is 0.309 of the shorter side. Example: a 1080x1920 view gives
            // 1080*0.618/2 = 333.7, so the circle square spans x 206.3 to 873.7. This only runs
            // when the layout changed, so refreshSize needs a later layout change to take effect.
            mRadius = showRadius > 0 ? showRadius  : (float) (Math.min(getWidth(), getHeight()) * 0.618 / 2);
            mCircleBorderLeft = (mViewWidth - 2 * mRadius) / 2;
            mCircleBorderTop = (mViewHeight - 2 * mRadius) / 2;
            mCircleBorderRight = mCircleBorderLeft + 2 *  mRadius;
            mCircleBorderBottom = mCircleBorderTop + 2 *  mRadius;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the drag handling, so a pinch also pans by the
        // centroid's movement.
        mScaleGestureDetector.onTouchEvent(event);
        mRotationGestureDetector.onTouchEvent(event);
        // Dragging follows the centroid of all pointers. Example: fingers at x 100 and 300 give x
        // 200.
        float x = 0, y = 0;
        final int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;

        // reset the reference point when the number of fingers changes
        if (pointerCount != mPointerCount) {
            mLastTouchX = x;
            mLastTouchY = y;
            mPointerCount = pointerCount;
        }

        // Only a plain ACTION_MOVE pans; multi-touch down and up actions match no case here, and
        // the pointer-count check above handles them.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
                mMatrix.postTranslate(dx, dy);
                alignCircleBorder();
                setImageMatrix(mMatrix);
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroing the count makes the next touch reset the reference point instead of
                // measuring from the old finger position.
                mPointerCount = 0;
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * set the bitmap image into the clip view
     *
     * @param bitmap the bitmap which need to be image cropped
     * @param degree rotate degree
     */
    public void setBitmap(Bitmap bitmap, int degree) {
        // The source size is read before any downscale, for the log below. getImageRectF uses the
        // shown bitmap's size, which the matrix is made for.
        final float sourceWidth = bitmap.getWidth();
        final float sourceHeight = bitmap.getHeight();
        // Scaling down before setImageBitmap keeps the drawable, and so every later matrix and
        // ratio, in the reduced size.
        bitmap = ensureBitmapWithinTextureLimit(bitmap);
        setImageBitmap(bitmap);
        mMatrix.reset();

        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();
        imageWidth = bitmapWidth;
        imageHeight = bitmapHeight;

        // Order matters: rotate about the bitmap centre, scale about the origin, then translate by
        // half the spare view size using the unrotated size, which lands the image centre on the
        // view centre for any degree. The centre (w/2,h/2) stays put, becomes (w*r/2,h*r/2) after
        // scaling, and dx moves it to mViewWidth/2.
        mMatrix.postRotate(degree, bitmapWidth / 2, bitmapHeight / 2);
        // The minimum fills the circle diameter with the shorter side. Example: radius 200 and a
        // 1000x800 bitmap give 400/800 = 0.5, so mid 1.0 and max 2.0; with edge limits off the
        // minimum halves to 0.25, giving 0.5 and 1.0.
        mRatioMin = mRadius * 2 / Math.min(bitmapWidth, bitmapHeight);
        if (!mEnableEdgeLimit) {
            mRatioMin *= 0.5f;
        }
        mRatioMid = mRatioMin * 2f;
        mRatioMax = mRatioMin * 4f;
        mRatio = getAppropriateRatio(bitmapWidth, bitmapHeight);

        Timber.d("mRadius: %s, mRatio: %s, bitmapWidth: %s, bitmapHeight: %s, sourceWidth: %s, sourceHeight: %s",
                mRadius, mRatio, bitmapWidth, bitmapHeight, sourceWidth, sourceHeight);
        mMatrix.postScale(mRatio, mRatio);
        float dx = (mViewWidth - bitmapWidth * mRatio) / 2;
        float dy = (mViewHeight - bitmapHeight * mRatio) / 2;
        mMatrix.postTranslate(dx, dy);
        // The degree argument only goes into mMatrix, so export state starts unrotated and
        // unflipped for every new bitmap.
        mRotateAngle = 0;
        mRotateLevel = 0;
        isSymmetryX = false;
        isSymmetryY = false;
        setImageMatrix(mMatrix);
    }

    /**
     * Scales so the longer edge becomes MAX_TEXTURE_SIZE, rounding each side and keeping it at
     * least 1. Example: 6000x4000 gives scale 0.6827 and 4096x2731. The same instance is returned
     * when already within the limit.
     */
    private Bitmap ensureBitmapWithinTextureLimit(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int largestEdge = Math.max(width, height);
        if (largestEdge <= MAX_TEXTURE_SIZE) {
            return bitmap;
        }

        float scale = MAX_TEXTURE_SIZE / (float) largestEdge;
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        Timber.w("Bitmap exceeds texture limit, scale down: %sx%s -> %sx%s",
                width, height, targetWidth, targetHeight);
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    /**
     * Shows the bitmap with no extra rotation.
     */
    public void setBitmap(final Bitmap bitmap) {
        setBitmap(bitmap, 0);
    }

    /**
     * Resolves the content Uri to a file path through the MediaStore DATA column, reads that
     * file's EXIF orientation and passes the matching rotation to setBitmap(Bitmap, int); only the
     * cursor's first row is read.
     */
    public void setBitmap(final Uri data) throws IOException {
        Cursor cursor = getContext().getContentResolver().query(data, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        cursor.close();
        ExifInterface exifInterface = new ExifInterface(imgPath);
        // 修正图片的旋转角度，设置好，以便显示正确的方向。
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        // Only the three pure rotations are mapped; mirrored or other orientations, and the 0
        // default when the tag is absent, leave the degree at 0.
        int degree = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data);
        setBitmap(bitmap, degree);
    }

    /**
     * Swaps the drawable without touching the matrix or imageWidth and imageHeight, so
     * getImageRectF keeps mapping the size from the last setBitmap call.
     */
    public void refreshBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Size of the bitmap last passed through setBitmap, after any downscale; getImageRectF maps
     * this rather than the drawable.
     */
    private float imageWidth, imageHeight;

    /**
     * Without a device size, fits the longer side to the circle diameter (radius 200 and 1000x800
     * give 0.4). With one, takes the larger axis ratio so the image covers devWidth x devHeight.
     * Example: 600x400 over 1000x800 picks 0.6 over 0.5.
     */
    private float getAppropriateRatio(float bitmapWidth, float bitmapHeight) {
        float max = Math.max(bitmapWidth, bitmapHeight);
        if(devWidth == 0 || devHeight == 0)return mRadius * 2 / max;
        else if(devWidth/bitmapWidth>devHeight/bitmapHeight)
            return devWidth/bitmapWidth;
        else
            return devHeight/bitmapHeight;

    }

    /**
     * Shifts the image so its mapped bounds cover the circle square. Example: circle left 200 and
     * image left 230 give deltaX -30. When the image is narrower than the square on an axis, the
     * right or bottom check runs last and its shift is used.
     */
    private void alignCircleBorder() {
        if (!mEnableEdgeLimit) {
            return ;
        }
        RectF rect = getBitmapMatrixRectF();
        float deltaX = 0, deltaY = 0;
        if (rect.left >= mCircleBorderLeft) {
            deltaX = mCircleBorderLeft - rect.left;
        }
        if (rect.right <= mCircleBorderRight) {
            deltaX = mCircleBorderRight - rect.right;
        }
        if (rect.top >= mCircleBorderTop) {
            deltaY = mCircleBorderTop - rect.top;
        }
        if (rect.bottom <= mCircleBorderBottom) {
            deltaY = mCircleBorderBottom - rect.bottom;
        }
        mMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * align the image to the view edges, or center it when it is smaller than the view
     */
    private void adjustAlign() {
        // Example: a 400 wide image mapped to 100..500 in an 800 wide view moves by (800-600)/2 =
        // 100 to 200..600; an image at least as wide as the view only closes a gap at its left or
        // right edge.
        RectF rect = getBitmapMatrixRectF();
        int width = getWidth(), height = getHeight();
        float deltaX = 0, deltaY = 0;
        if (rect.width() >= width) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }

            if (rect.right < width) {
                deltaX = width - rect.right;
            }
        } else {
            deltaX = (width - (rect.left + rect.right)) * 0.5f;
        }

        if (rect.height() >= height) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < height) {
                deltaY = height - rect.bottom;
            }
        } else {
            deltaY = (height - (rect.top + rect.bottom)) * 0.5f;
        }
        mMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * the drawable bounds mapped by the current matrix
     */
    private RectF getBitmapMatrixRectF() {
        // Uses the drawable's intrinsic size, which after setBitmap is the downscaled bitmap size;
        // with no drawable the rect stays empty at 0,0.
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(rect);
        }
        return rect;
    }
    /**
     * The export methods take its left, top and size as the image's placement on screen; with a
     * free rotation it is the axis-aligned bounds of the turned image.
     */
    public RectF getImageRectF(){
        RectF rectF = new RectF(0, 0, imageWidth, imageHeight);

        mMatrix.mapRect(rectF);
        return rectF;
    }

    /**
     * Mirrors the image top to bottom on screen about its centre, after any quarter turns, as the
     * export does.
     */
    public void symmetryX() {
        if (getDrawable() == null) {
            return;
        }
        // The flag only records the flip for applyExportTransform; the visible flip comes from the
        // -1 scale below.
        isSymmetryX = !isSymmetryX;
        RectF matrixRectF = getBitmapMatrixRectF();
        mMatrix.postScale(1, -1, matrixRectF.centerX(), matrixRectF.centerY());
        alignCircleBorder();
        setImageMatrix(mMatrix);
    }

    /**
     * Left-right counterpart of symmetryX, toggling isSymmetryY and scaling x by -1 about the
     * mapped centre.
     */
    public void symmetryY() {
        if (getDrawable() == null) {
            return;
        }
        isSymmetryY = !isSymmetryY;
        RectF matrixRectF = getBitmapMatrixRectF();
        mMatrix.postScale(-1, 1, matrixRectF.centerX(), matrixRectF.centerY());
        alignCircleBorder();
        setImageMatrix(mMatrix);
    }

    /**
     * Turns the view 90 degrees clockwise and counts one quarter turn, keeping mRotateLevel in
     * 0..3.
     */
    public void rotateRight() {
        rotateByDegrees(90);
        mRotateLevel = (mRotateLevel + 1) % 4;
    }

    /**
     * Adding 3 modulo 4 removes one quarter turn without going negative. Example: level 0 becomes
     * 3.
     */
    public void rotateLeft() {
        rotateByDegrees(-90);
        mRotateLevel = (mRotateLevel + 3) % 4;
    }

    /**
     * Rotates about the mapped centre of the image and adds to mRotateAngle, which also sums
     * gesture angles.
     */
    private void rotateByDegrees(float degrees) {
        if (getDrawable() == null) {
            return;
        }
        RectF matrixRectF = getBitmapMatrixRectF();
        mMatrix.postRotate(degrees, matrixRectF.centerX(), matrixRectF.centerY());
        mRotateAngle += degrees;
        // The export turns first and flips after, so a flip shown before this quarter turn is one
        // on the other axis after it.
        boolean symmetryX = isSymmetryX;
        isSymmetryX = isSymmetryY;
        isSymmetryY = symmetryX;
        alignCircleBorder();
        setImageMatrix(mMatrix);
    }

    /**
     * Replays the view's quarter turns and flips on a full-size export source: turns by 90 per
     * level first, then mirrors. A rotated copy is recycled once the flipped copy exists; the
     * input bitmap is never recycled here, and with no turns or flips it is returned itself.
     */
    private Bitmap applyExportTransform(Bitmap bitmap) {
        Bitmap transformed = bitmap;
        if (mRotateLevel != 0) {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(90 * mRotateLevel);
            transformed = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
        }

        if (!isSymmetryX && !isSymmetryY) {
            return transformed;
        }

        Matrix symmetryMatrix = new Matrix();
        // Starts from identity values; each flag sets its own scale entry to -1 and reloads the
        // matrix, so both flags together give a point flip equal to a half turn.
        float[] matrixValues = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        float localWidth = transformed.getWidth();
        float localHeight = transformed.getHeight();
        symmetryMatrix.setValues(matrixValues);
        if (isSymmetryX) {
            matrixValues[Matrix.MSCALE_Y] = -1;
            symmetryMatrix.setValues(matrixValues);
            symmetryMatrix.postTranslate(0, localHeight);
        }
        if (isSymmetryY) {
            matrixValues[Matrix.MSCALE_X] = -1;
            symmetryMatrix.setValues(matrixValues);
            symmetryMatrix.postTranslate(localWidth, 0);
        }
        Bitmap symmetryBitmap = Bitmap.createBitmap(transformed, 0, 0,
                transformed.getWidth(), transformed.getHeight(), symmetryMatrix, true);
        if (transformed != bitmap) {
            transformed.recycle();
        }
        return symmetryBitmap;
    }

    /**
     * clip the image file for every device and save the results under the clip image folder
     */
    public void clipToCircle(JpgBinTool jpgToBinTool, String path, boolean highQ) {
        // Needs at least one device; the first device's diameter sets the scale from device units
        // to clip pixels. Example: diam 224 with size 672 gives scale 3.
        if(devices == null || devices.length==0)return;

        // With a JpgBinTool, takeMold receives the clip size before any toJpeg call.
        if(jpgToBinTool!=null) jpgToBinTool.takeMold((int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE);
        DeviceCircle dev = devices[0];
        int minX = dev.x, minY = dev.y;
        int maxX = dev.x + dev.diam, maxY = dev.y + dev.diam;
        /*核心 CIRCLE_CLIP_SIZE 是预览大小         dev是真实的大小   scale是相对真实大小的放大倍数*/

        float scale = CIRCLE_CLIP_SIZE / dev.diam;
        Log.d("trace", "clipToCircle: scale"+scale);
        // Bounding box of all device circles; only its width and height are used below, to centre
        // the device group in the view.
        for(DeviceCircle dev0: devices)
        {
            minX = Math.min(minX, dev0.x);
            minY = Math.min(minY, dev0.y);
            maxX = Math.max(maxX, dev0.x + dev0.diam);
            maxY = Math.max(maxY, dev0.y + dev0.diam);
        }

        /**
         * 考虑像素平移以居中
         * 原始图像是居中的  0|0  所以要以此为基准偏移
         */
        int widthAll=maxX-minX, heightAll=maxY-minY;
        /**所有屏的中心与映控的中心相差多少*/
        int startX = (getWidth()-widthAll)/2, startY = (getHeight()-heightAll)/2;
        // startX/startY centre the combined device bounds in this view. Each rect below
        // is where the whole image lands inside one device's clip bitmap. Example: scale 2,
        // offX=100, dev.x=50, startX=20 gives l=(100-50-20)*2=60.
        float realW, realH;

        // 从图片中间扣取的位置
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The image is decoded again from path at full size rather than taken from the drawable,
        // and its screen rect is scaled into clip pixels. Example: a 500x400 screen rect with
        // scale 3 becomes 1500x1200, the size each device rect gets.
        RectF rectF = getImageRectF();
        float offX = rectF.left;
        float offY = rectF.top;
        realW = rectF.width()*scale;
        realH = rectF.height()*scale;

        Rect rect;
        HashMap<String, Rect> drects = new HashMap<>();
        for(DeviceCircle dev1 : devices)
        {
            int l = (int) ((offX - dev1.x - startX)*scale);
            int t = (int) ((offY - dev1.y - startY)*scale);
            rect = new Rect(l,t,(int)(l+realW),(int)(t+realH));
            drects.put(dev1.key, rect);
        }
        // use the rect to clip the image

        int quality = 50;
        // JPEG quality passed to both encoders: 50 normally, 68 when highQ.
        if(highQ)
        {
            quality = 68;
        }

        // Output goes to clipimage/<device key>/ under the media folder; every device folder is
        // created before encoding.
        String parentPath = String.format("%s/%s/", App.getInstance().getMediasFolder(),"clipimage");
        File myDir = new File(parentPath);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        for(DeviceCircle dev2 : devices) {
            File devPath = new File(parentPath + dev2.key + "/");
            if (!devPath.exists()) {
                devPath.mkdirs();
            }
        }
        // Flips and quarter turns are replayed once on the decoded file, and the result is shared
        // by all devices.
        Bitmap old =applyExportTransform(bitmap);
        // Maxima and old brightness files are cleared first, so the files written at the end hold
        // only this export's values.
        deviceMaxBrightness.clear();
        deviceMaxBrightness1.clear();
        clearDeviceBrightnessFiles(parentPath);
        for (DeviceCircle dev1 : devices) {
            // Each device gets its own CIRCLE_CLIP_SIZE square, with its template drawn on top
            // when one exists.
            Bitmap saveBitmap = clipImage(drects.get(dev1.key), old, templates.get(dev1.key));

            // A single image is always saved as 1.bin in the device folder.
            String jpgname = parentPath+ dev1.key + "/1.bin";
            File file = new File(jpgname);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            int averageBrightness = 0;
            int averageBrightness1 = 0;
            // Without a JpgBinTool, Libjpeg writes the file and one average brightness feeds both
            // maps; with one, toJpeg writes the file and returns both values.
            if(jpgToBinTool==null){
                final Libjpeg libjpeg = new Libjpeg();
                libjpeg.nativeCompressBitmap2(saveBitmap, quality, jpgname);
                averageBrightness = BitmapBrightnessUtil.getAverageBrightness(saveBitmap);
                averageBrightness1 = averageBrightness;
            }else{
                int[] brightness = jpgToBinTool.toJpeg(saveBitmap, jpgname, quality);
                averageBrightness = brightness[0];
                averageBrightness1 = brightness[1];
            }
            updateDeviceMaxBrightness(dev1.key, averageBrightness, averageBrightness1);
            Log.d("Brightness", "图片亮度值: " + averageBrightness + ", " + averageBrightness1);
        }
        // Writes both brightness files for every device after all devices are encoded.
        saveDeviceMaxBrightness(parentPath);
    }
    /**
     * clip the view to a bitmap
     * @return the bitmap
     */
    public Bitmap clipToCircle(LinkedList<PaintView.PathBean> textPaths) {
        /*create bitmap and canvas */
        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Renders the view, drawable through the current matrix, onto a full-size bitmap, then
        // draws every text path on top before cropping.
        Canvas canvas = new Canvas(bm);
        draw(canvas);
        if (!textPaths.isEmpty()) {
            for (PaintView.PathBean textPath : textPaths) {
                canvas.drawTextOnPath(textPath.text, textPath.path, 0, 0, textPath.paint);
            }
        }
        // Crops the circle's bounding square from the screenshot; mRadius is truncated to int
        // before doubling, so radius 333.7 gives a 666 square.
        bm = Bitmap.createBitmap(bm, (int)mCircleBorderLeft, (int)mCircleBorderTop, (int) mRadius * 2, (int) mRadius * 2);
        // The crop is stretched into a 672x672 bitmap. An opaque white circle is drawn first and
        // SRC_IN then keeps the crop only inside it, leaving the corners transparent.
        final int imageWidth = 336;
        Bitmap circleBitmap = Bitmap.createBitmap(imageWidth * 2, imageWidth * 2, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        circleCanvas.drawARGB(0, 0, 0, 0);
        /* draw a circle */
        circleCanvas.drawCircle(imageWidth, imageWidth, imageWidth, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        circleCanvas.drawBitmap(bm, null, new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight()), paint);
        return circleBitmap;
    }
    /**
     * clip the view to a bitmap
     * @return the bitmap
     */
    public Bitmap clipToSquare() {
        /*create bitmap and canvas */
        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        draw(canvas);
        // Same crop as the text-path clipToCircle without text or circular mask, returning the raw
        // square at view resolution.
        return Bitmap.createBitmap(bm, (int)mCircleBorderLeft, (int)mCircleBorderTop, (int) mRadius * 2, (int) mRadius * 2);
    }

    /**
     * Turning limits off stops alignCircleBorder from moving the image; setBitmap also reads the
     * flag to halve the minimum zoom, so that part applies from the next setBitmap.
     */
    public void enableEdgeLimit(boolean enable) {
        mEnableEdgeLimit = enable;
    }

    /**
     * clip the frames of a video for every device，视频处理
     */
    public void clipResources(String path, int startSec, int endSec, int fps, JpgBinTool jpgToBinTool, boolean highQ) {
        // Same device-to-clip mapping as the single-image clipToCircle, applied to the numbered
        // frame files in path instead of one image.
        if(devices == null || devices.length==0)return;

        if(jpgToBinTool!=null) jpgToBinTool.takeMold((int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE);

        DeviceCircle dev = devices[0];
        int minX = dev.x, minY = dev.y;
        int maxX = dev.x + dev.diam, maxY = dev.y + dev.diam;
        float scale = CIRCLE_CLIP_SIZE / dev.diam;

        for(DeviceCircle dev0: devices)
        {
            minX = Math.min(minX, dev0.x);
            minY = Math.min(minY, dev0.y);
            maxX = Math.max(maxX, dev0.x + dev0.diam);
            maxY = Math.max(maxY, dev0.y + dev0.diam);
        }

        /**
         * 考虑像素平移以居中
         * 原始图像是居中的  0|0  所以要以此为基准偏移
         */
        int widthAll=maxX-minX, heightAll=maxY-minY;
        /**所有屏的中心与映控的中心相差多少*/
        int startX = (getWidth()-widthAll)/2, startY = (getHeight()-heightAll)/2;
        float realW, realH;

        RectF rectF = getImageRectF();
        float offX = rectF.left;
        float offY = rectF.top;
        realW = rectF.width()*scale;
        realH = rectF.height()*scale;

        Rect rect;
        HashMap<String, Rect> drects = new HashMap<>();
        for(DeviceCircle dev1 : devices)
        {
            int l = (int) ((offX - dev1.x - startX)*scale);
            int t = (int) ((offY - dev1.y - startY)*scale);
            rect = new Rect(l,t,(int)(l+realW),(int)(t+realH));
            drects.put(dev1.key, rect);
        }
        /* use the rect to clip the image */

        /*先清空以前的缓存*/
        File myDir = App.getInstance().getAudioFolder();
        // The audio folder is emptied through FileUtil.clearDir before the output folders are
        // prepared.
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        FileUtil.clearDir(myDir);
        /*将图片保存在 Mediasfolder  clipimage文件夹下*/
        String parentPath = String.format("%s/%s/", App.getInstance().getMediasFolder(),"clipimage");
        File file = new File(parentPath);
        if (!file.exists()) {
            file.mkdir();
        }
        for(DeviceCircle dev2 : devices) {
            File devPath = new File(parentPath + dev2.key + "/");
            if (!devPath.exists()) {
                devPath.mkdirs();
            }
        }
        /*共几张*/
        int imgcount = (endSec-startSec)*fps;
        /*起始帧偏移*/
        int frameOffset = startSec*fps;

        int quality = 50;
        if(highQ)
            quality = 68;

        // Maxima and brightness files are reset before any batch starts, since all three batches
        // add to the same maps.
        deviceMaxBrightness.clear();
        deviceMaxBrightness1.clear();
        clearDeviceBrightnessFiles(parentPath);

        //分3批

        int off = imgcount/3;
        // Splits output frames into three contiguous ranges started at once, each on its own io
        // subscription. Example: startSec 2, endSec 5, fps 10 give imgcount 30 and ranges 1..10,
        // 11..20, 21..30. The fixed 20 is pictureHandle's sfps argument. clipResources returns
        // before these batches finish.
        pictureHandle(frameOffset, 1, off,20, fps, path, drects, parentPath, jpgToBinTool, quality);
        int off2 = imgcount*2/3;
        pictureHandle(frameOffset, off+1, off2,20, fps, path, drects, parentPath, jpgToBinTool, quality);
        pictureHandle(frameOffset, off2+1, imgcount,20, fps, path, drects, parentPath, jpgToBinTool, quality);
    }
    /**
     * Encodes output frames firstFrame..lastFrame (inclusive, 1-based) on the io scheduler. Every
     * batch reads the shared devices, drects and templates while it runs. On cancel it returns before writing
     * brightness files. Otherwise, when the batch ends, it writes the maxima collected so far by
     * all batches.
     */
    private void pictureHandle(int frameOffset, int firstFrame, int lastFrame,int sfps, int fps, String path, HashMap<String, Rect> drects, String cpath, JpgBinTool jpgToBinTool, int quality) {
        Log.d("trace quality", "pictureHandle: "+quality);
        // The callable runs on Schedulers.io and its result is delivered on the main thread to an
        // empty consumer; the subscription is kept in mDisposables.
        mDisposables.add(Observable.fromCallable(() -> {
            for(int frame = firstFrame; frame<=lastFrame; frame++)
            {
                // Checked before each frame, so a cancel lets the frame in progress finish first.
                if(App.isCancelSend)return 0;
                int fno = frameOffset + frame;
                // Maps an output frame number to a source file sampled at sfps. Example: startSec=2,
                // fps=10 gives frameOffset=20. Frame 1 is then fno 21 and reads 21*20/10 = 42.bin.
                int org = fno*sfps/fps;
                // Integer division can repeat or skip sources when fps differs from sfps. Example:
                // fps 40 makes fno 1, 2, 3 read 0.bin, 1.bin, 1.bin.
                String ipath = path+"/"+ org+".bin";

                if(new File(ipath).exists())
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(path + "/" + org + ".bin");
                    // A file that fails to decode is skipped without a copy, leaving that output
                    // frame number absent.
                    if(bitmap==null)continue;
                    Bitmap old =applyExportTransform(bitmap);

                    for(DeviceCircle dev1 : devices) {
                        Bitmap saveBitmap = clipImage(drects.get(dev1.key), old, templates.get(dev1.key));
                        String jpg2bin = cpath + dev1.key + "/" + frame + ".bin";
                        File file2 = new File(jpg2bin);
                        if (!file2.exists())
                            file2.createNewFile();
                        int averageBrightness = 0;
                        int averageBrightness1 = 0;
                        if(jpgToBinTool==null){
                            new Libjpeg().nativeCompressBitmap2(saveBitmap, quality, jpg2bin);
                            averageBrightness = BitmapBrightnessUtil.getAverageBrightness(saveBitmap);
                            averageBrightness1 = averageBrightness;
                        }else{
                            int[] brightness = jpgToBinTool.toJpeg(saveBitmap, jpg2bin, quality);
                            averageBrightness = brightness[0];
                            averageBrightness1 = brightness[1];
                        }
                        updateDeviceMaxBrightness(dev1.key, averageBrightness, averageBrightness1);
                        Log.d("Brightness", "图片亮度值: " + averageBrightness + ", " + averageBrightness1);
                    }
                }else if(frame>1){
                    /*缺失的帧用上一帧代替*/
                    for(DeviceCircle dev2 : devices)
                        FileUtil.fileCopy(cpath + dev2.key + "/" + (frame-1) + ".bin", cpath + dev2.key + "/" + frame + ".bin");
                }
                Thread.sleep(1L);
            }
            saveDeviceMaxBrightness(cpath);
            return 0;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(a -> {

        }));
    }

    /**
     * Folds one clip's two brightness values into the per-device maxima.
     */
    private void updateDeviceMaxBrightness(String devKey, int brightness, int brightness1) {
        updateDeviceMaxBrightnessMap(deviceMaxBrightness, devKey, brightness);
        updateDeviceMaxBrightnessMap(deviceMaxBrightness1, devKey, brightness1);
    }

    /**
     * Lock-free maximum: putIfAbsent claims an empty key, and replace succeeds only if the stored
     * value is still the one compared, so a concurrent update makes the loop re-read. Example:
     * stored 90, this 120, another thread writes 130 first; replace fails, the re-read gives 130
     * and the loop returns.
     */
    private void updateDeviceMaxBrightnessMap(ConcurrentHashMap<String, Integer> map, String devKey, int brightness) {
        Integer previous = map.get(devKey);
        while (true) {
            if (previous == null) {
                previous = map.putIfAbsent(devKey, brightness);
                if (previous == null) {
                    return;
                }
                continue;
            }
            if (brightness <= previous) {
                return;
            }
            if (map.replace(devKey, previous, brightness)) {
                return;
            }
            previous = map.get(devKey);
        }
    }

    /**
     * Works on a local copy of devices so the loop sees one array even if setDevices runs
     * meanwhile; a device with no recorded value gets no file.
     */
    private void saveDeviceMaxBrightness(String cpath) {
        DeviceCircle[] currentDevices = devices;
        if (currentDevices == null) {
            return;
        }
        for (DeviceCircle dev : currentDevices) {
            writeBrightnessFile(cpath + dev.key + "/" + BRIGHTNESS_FILE_NAME, deviceMaxBrightness.get(dev.key));
            writeBrightnessFile(cpath + dev.key + "/" + BRIGHTNESS1_FILE_NAME, deviceMaxBrightness1.get(dev.key));
        }
    }

    /**
     * Overwrites the file with the value as decimal text; write errors are logged, not thrown.
     */
    private void writeBrightnessFile(String path, Integer value) {
        if (value == null) {
            return;
        }
        File brightnessFile = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(brightnessFile);
            fos.write(String.valueOf(value).getBytes());
        } catch (IOException e) {
            Log.e("Brightness", "saveDeviceMaxBrightness: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Same local copy and per-device paths as saveDeviceMaxBrightness, deleting both files.
     */
    private void clearDeviceBrightnessFiles(String cpath) {
        DeviceCircle[] currentDevices = devices;
        if (currentDevices == null) {
            return;
        }
        for (DeviceCircle dev : currentDevices) {
            deleteBrightnessFile(cpath + dev.key + "/" + BRIGHTNESS_FILE_NAME);
            deleteBrightnessFile(cpath + dev.key + "/" + BRIGHTNESS1_FILE_NAME);
        }
    }

    /**
     * A failed delete is only logged; a file that does not exist is skipped.
     */
    private void deleteBrightnessFile(String path) {
        File brightnessFile = new File(path);
        if (brightnessFile.exists() && !brightnessFile.delete()) {
            Log.w("Brightness", "clearDeviceBrightnessFiles failed: " + brightnessFile.getAbsolutePath());
        }
    }

    /**
     * use the rect to clip the image
     * @param rect the rect
     * @param old the bitmap resource
     * @return the new bitmap
     */
    private Bitmap clipImage(Rect rect, Bitmap old)  {
        // Draws the whole source scaled into rect on a CIRCLE_CLIP_SIZE square, masked by the
        // inscribed circle through SRC_IN, so only rect pixels inside the circle survive and the
        // rest stays transparent. generateTemplate uses it to cut each device's piece out of a
        // shared template.
        Bitmap bitmap = Bitmap.createBitmap((int)CIRCLE_CLIP_SIZE, (int)CIRCLE_CLIP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true); //抗锯齿
        paint.setColor(Color.BLACK);
        canvas.drawARGB(0, 0, 0, 0); //背景透明
        canvas.drawCircle(CIRCLE_CLIP_SIZE/2, CIRCLE_CLIP_SIZE/2, CIRCLE_CLIP_SIZE/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(old, null, rect, paint); //注意只裁剪矩形内的图
        return bitmap;
    }

    /**
     * Pads a non-square bitmap into a square of its longer side, centred. Example: 300x200 draws
     * into (0,50,300,250) on a 300x300 bitmap with transparent bands. A square input is returned
     * as is.
     */
    private Bitmap toSquare(Bitmap old) {
        if(old.getWidth() == old.getHeight()) return old;

        int w = old.getWidth(), h = old.getHeight(), max;
        if(w>h)
            max = w;
        else
            max = h;
        Bitmap bitmap = Bitmap.createBitmap(max, max, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true); //抗锯齿
        paint.setColor(Color.BLACK);
        int l = (max-w)/2, t = (max-h)/2;
        canvas.drawBitmap(old, null, new Rect(l,t,max-l,max-t), paint);
        return bitmap;
    }

    /**
     * With clipping, the image is masked to the inscribed circle as in the two-argument form, then
     * the device template is drawn on top without a blend mode, stretched to run past every edge
     * of the square. With noClipping the rect is drawn unmasked and the template is ignored.
     */
    private Bitmap clipImage(Rect rect, Bitmap old, Bitmap template)  {
        Bitmap bitmap = Bitmap.createBitmap((int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        if(!noClipping) {
            paint.setAntiAlias(true); //去锯齿
            paint.setColor(Color.BLACK);
            canvas.drawARGB(0, 0, 0, 0); //背景透明
            canvas.drawCircle(CIRCLE_CLIP_SIZE / 2, CIRCLE_CLIP_SIZE / 2, CIRCLE_CLIP_SIZE / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(old, null, rect, paint); //注意只裁剪矩形内的图
            if (template != null) {
                Paint paint1 = new Paint();
                paint1.setAlpha(255);
                canvas.drawBitmap(template, null, new Rect(-1, -1, (int) CIRCLE_CLIP_SIZE+2, (int) CIRCLE_CLIP_SIZE+2), paint1);
            }
        }else{
            paint.setAlpha(255);
            canvas.drawBitmap(old, null, rect,paint);
        }

        return bitmap;
    }

    /**
     * 修改图片亮度 新图像 = 原图像 + brightness
     * @param bmp
     * @param bright (-可以改成负数  +-255)
     */
    private Bitmap BrightnessChange(Bitmap bmp, float bright) {
        // Adds bright to each of red, green and blue in 0..255 colour units and leaves alpha
        // unchanged, drawing into a new bitmap of the same size.
        Bitmap dstbmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[] { 1, 0, 0, 0, bright, 0, 1, 0, 0, bright, 0, 0,
                1, 0, bright, 0, 0, 0, 1, 0 });
        Paint paint = new Paint();
        paint.setAntiAlias(true); //去锯齿
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        new Canvas(dstbmp).drawBitmap(bmp, 0, 0, paint);
        return dstbmp;
    }

    /**
     * auto scale to target ratio
     */
    private class AutoScaleRunnable implements Runnable {

        /**
         * Each run multiplies the scale by 1.07 or 0.93 around (x,y) and reposts itself after
         * SCALE_DURATION until mRatio passes targetRatio, then applies the exact remaining factor.
         * Example: ratio 1 to target 1.2 steps 1.07, 1.1449, 1.225, then 1.2/1.225 = 0.98.
         */
        static final float BIGGER = 1.07f;
        static final float SMALLER = 0.93f;
        private float targetRatio;
        private final float tmpRatio;

        private final float x;
        private final float y;

        AutoScaleRunnable(float targetRatio, float x, float y) {
            this.targetRatio = targetRatio;
            this.x = x;
            this.y = y;

            // The direction is chosen once; equal ratios take SMALLER, step once down and then
            // correct back up.
            if (mRatio < targetRatio) {
                tmpRatio = BIGGER;
            } else {
                tmpRatio = SMALLER;
            }
        }

        @Override
        public void run() {
            mMatrix.postScale(tmpRatio, tmpRatio, x, y);
            alignCircleBorder();
            setImageMatrix(mMatrix);

            mRatio *= tmpRatio;
            // if ratio is zooming & mRatio is zooming beyond the targetRatio or vice versa
            if ((tmpRatio > 1 && mRatio < targetRatio) || (tmpRatio < 1 && mRatio > targetRatio)) {
                postDelayed(this, SCALE_DURATION);
            } else {
                float deltaRatio = targetRatio / mRatio;
                mMatrix.postScale(deltaRatio, deltaRatio, x, y);
                alignCircleBorder();
                setImageMatrix(mMatrix);

                mRatio *= deltaRatio;
                // Clears mIsInAutoScale only when the target is reached.
                mIsInAutoScale = false;
            }
        }
    }

    /**
     * chang the template image
     * @param devices the device data
     */
    public void setDevices(DeviceCircle[] devices) {
        // Replaces the layout and rebuilds every template at once; fewer than two devices give an
        // empty template map.
        this.devices = devices;
        templates = generateTemplate(devices);
    }
    /**
     * Sets the circle radius for the next layout change to half the shorter side with integer
     * division (601x400 gives 200), and stores the size getAppropriateRatio covers at the next
     * setBitmap.
     */
    public void refreshSize(int width, int height) {
       if(width>height) showRadius = height/2;
       else showRadius = width/2;
        devWidth = width;
        devHeight = height;
    }

    /**
     * generate all the tier 0/1 template for the finish step.
     * @param isBlur is show the tier 0 template
     * @param width blur width
     */
    public void refreshTemplates(boolean isBlur, int width) {
        // With no devices the rebuild is skipped and the previous map stays.
        this.isBlur = isBlur;
        this.blurWidth = width;
        if(devices != null && devices.length !=0 ) templates = generateTemplate(devices);
    }

    /**
     * generate all the tier 0/1 template for the finish step.
     * @param devices all the devices need to steak
     * @return the template hashmap
     */
    private HashMap<String, Bitmap> generateTemplate(DeviceCircle[] devices) {
        // Scales the layout so the first device becomes CIRCLE_CLIP_SIZE wide, draws combined
        // templates over the bounding box and cuts each device's square out of them. Any
        // non-positive diameter, unusable ratio or oversize result returns an empty map.
        HashMap<String, Bitmap> out = new HashMap<>();
        if (devices == null || devices.length < 2) {
            return out;
        }
        if (devices[0].diam <= 0) {
            Log.w("ResizableImageView", "generateTemplate: invalid first device diameter");
            return out;
        }
        // Bounds are kept in long so adding a diameter to a coordinate cannot overflow int.
        long minX = devices[0].x, minY = devices[0].y;
        long maxX = (long) devices[0].x + devices[0].diam;
        long maxY = (long) devices[0].y + devices[0].diam;
        for (DeviceCircle device : devices) {
            if (device.diam <= 0) {
                Log.w("ResizableImageView", "generateTemplate: found invalid device diameter");
                return out;
            }
            minX = Math.min(minX, device.x);
            minY = Math.min(minY, device.y);
            maxX = Math.max(maxX, device.x + (long) device.diam);
            maxY = Math.max(maxY, device.y + (long) device.diam);
        }
        long widthAll = maxX - minX;
        long heightAll = maxY - minY;
        if (widthAll <= 0 || heightAll <= 0) {
            Log.w("ResizableImageView", "generateTemplate: invalid template bounds");
            return out;
        }

        double ratio = CIRCLE_CLIP_SIZE / devices[0].diam;
        if (ratio <= 0 || Double.isInfinite(ratio) || Double.isNaN(ratio)) {
            Log.w("ResizableImageView", "generateTemplate: invalid ratio");
            return out;
        }

        // Example: first diam 100 with size 672 gives ratio 6.72; devices spanning 200x100 give a
        // 1344x672 template, within the limits.
        long templateWidthLong = Math.round(widthAll * ratio);
        long templateHeightLong = Math.round(heightAll * ratio);
        if (templateWidthLong <= 0 || templateHeightLong <= 0
                || templateWidthLong > MAX_TEXTURE_SIZE
                || templateHeightLong > MAX_TEXTURE_SIZE
                || templateWidthLong * templateHeightLong > MAX_TEMPLATE_PIXELS) {
            Log.w("ResizableImageView", "generateTemplate: skip oversize template "
                    + templateWidthLong + "x" + templateHeightLong);
            return out;
        }

        int templateWidth = (int) templateWidthLong;
        int templateHeight = (int) templateHeightLong;
        DeviceCircle[] newCircle = new DeviceCircle[devices.length];
        int i = 0;
        for (DeviceCircle device : devices) {
            // Positions are rebased on the bounding box's top-left, then scaled and rounded to
            // whole pixels.
            int l = (int) Math.round((device.x - minX) * ratio);
            int t = (int) Math.round((device.y - minY) * ratio);
            int diam = (int) Math.round(device.diam * ratio);
            newCircle[i] = new DeviceCircle(device.key, l, t, diam, device.level);
            i++;
        }
        // template is the base with holes; template1 and template2 both start as copies of it with
        // rings and centres added, and template1 also goes through Libjpeg.transparentBitmap
        // before being cut.
        Bitmap template = createTemplate(newCircle, templateWidth, templateHeight);
        Bitmap template1 = createTemplate1(newCircle, templateWidth, templateHeight, template);
        Libjpeg libjpeg = new Libjpeg();
        libjpeg.transparentBitmap(template1);
        Bitmap template2 = createTemplate2(newCircle, templateWidth, templateHeight, template);
        for (i = 0; i < newCircle.length; i++) {
            Bitmap bitmap = null;
            // The negative offset places this device's scaled circle at 0..CIRCLE_CLIP_SIZE of the
            // clip bitmap. Example: a device at scaled x=672 uses rect (-672,0,672,672) on a
            // 1344x672 template. Level 0 devices take the template1 variant and all others take
            // template2.
            if(newCircle[i].level==0)
                bitmap = clipImage(new Rect(-newCircle[i].x, -newCircle[i].y, -newCircle[i].x + templateWidth, -newCircle[i].y + templateHeight), template1);
            else
                bitmap = clipImage(new Rect(-newCircle[i].x, -newCircle[i].y, -newCircle[i].x + templateWidth, -newCircle[i].y + templateHeight), template2);
            // Keys match DeviceCircle.key, which the export lookups use.
            out.put(newCircle[i].key, bitmap);
        }
        return out;
    }
    /**
     * Writes a single-circle tier1.png: the inside-blur ring, then an opaque black centre of
     * radius CIRCLE_CLIP_SIZE/2-8, which is 328 at size 672; SRC writes the black over the ring
     * there.
     */
    public void generalPng(){
        Bitmap blurBitmap = createBlurCircle((int) CIRCLE_CLIP_SIZE, true);
        Bitmap template = Bitmap.createBitmap((int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(template);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(blurBitmap,0,0,null);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        float radius = CIRCLE_CLIP_SIZE/2-10;
        canvas.drawCircle(CIRCLE_CLIP_SIZE/2,CIRCLE_CLIP_SIZE/2, radius+2 , paint);
        saveBitmap(template, String.format("%s/", App.getInstance().getMediasFolder()) + "tier1.png");
    }
    /**
     * Same as generalPng with the outer-only ring and radius CIRCLE_CLIP_SIZE/2-28, 308 at size
     * 672, saved as tier2.png.
     */
    public void generalPng1(){
        Bitmap blurBitmap = createBlurCircle((int) CIRCLE_CLIP_SIZE, false);
        Bitmap template = Bitmap.createBitmap((int) CIRCLE_CLIP_SIZE, (int) CIRCLE_CLIP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(template);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(blurBitmap,0,0,null);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        float radius = CIRCLE_CLIP_SIZE/2-30;
        canvas.drawCircle(CIRCLE_CLIP_SIZE/2,CIRCLE_CLIP_SIZE/2, radius+2 , paint);
        saveBitmap(template, String.format("%s/", App.getInstance().getMediasFolder()) + "tier2.png");
    }

    /**
     * use all the circle for device can create the tier 0 template, but some device not need to steak an circle
     * @param dev all devices
     * @param width template width
     * @param height template height
     * @return tier 0 template, but some circle need to clear
     */
    private Bitmap createTemplate1(DeviceCircle[] dev, int width, int height, Bitmap template) {
        // Ring width left uncovered by the black centre: blurWidth-1 with the level rings, 10 with
        // createBlurCircle. Example: diam 672 and blurWidth 30 with isBlur give a centre radius of
        // 336-29+2 = 309.
        Bitmap blurBitmap;
        int width1 = 10;
        Log.d("trace123", "createTemplate1: "+isBlur);
        if(isBlur) {
            blurBitmap = createBlurLevel1((int) CIRCLE_CLIP_SIZE);
            width1 = blurWidth-1;
        }else{
            blurBitmap = createBlurCircle((int) CIRCLE_CLIP_SIZE, true);
            width1 = 10;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // Copies the base, then draws the ring bitmap at each level 0 device's top-left; the ring
        // bitmap is CIRCLE_CLIP_SIZE square, the size the first device is scaled to.
        canvas.drawBitmap(template,0,0,null);

        for (DeviceCircle dev1 : dev) {
            if (dev1.level == 0) {
                canvas.drawBitmap(blurBitmap, dev1.x, dev1.y, null);
            }
        }
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        // SRC replaces pixels outright, so each centre becomes opaque black whatever the ring or
        // base drew there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        for (DeviceCircle dev1 : dev) {
            if (dev1.level == 0) {
                int radius = dev1.diam / 2;
                canvas.drawCircle(dev1.x + radius, dev1.y + radius, radius-width1+2 , paint);//绘制中心
            }
        }

        return bitmap;
    }

    /**
     * As createTemplate1 with the second ring style, a centre radius of radius-blurWidth+4 and a
     * one pixel downward shift. Example: diam 672 and blurWidth 30 give radius 310 centred at
     * y+337.
     */
    private Bitmap createTemplate2(DeviceCircle[] dev, int width, int height, Bitmap template) {
        Bitmap blurBitmap;
        Log.d("trace123", "createTemplate2: "+isBlur);
        if(isBlur)
            blurBitmap = createBlurLevel2((int) CIRCLE_CLIP_SIZE);
        else
            blurBitmap = createBlurCircle((int) CIRCLE_CLIP_SIZE, false);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        canvas.drawBitmap(template,0,0,null);
        for (DeviceCircle dev1 : dev) {
            if (dev1.level == 0) {
                canvas.drawBitmap(blurBitmap, dev1.x, dev1.y, null);
            }
        }

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        for (DeviceCircle dev1 : dev) {
            if (dev1.level == 0) {
                int radius = dev1.diam / 2;
                canvas.drawCircle(dev1.x + radius, dev1.y + radius+1, radius - blurWidth+4, paint);
            }
        }
        return bitmap;
    }

    /**
     * use all the circle for device can create the tier 0 template
     * @param dev all devices
     * @param width template width
     * @param height template height
     * @return tier 0 template
     */
    private Bitmap createTemplate(DeviceCircle[] dev, int width, int height) {
        // Starts fully black, then SRC with a transparent colour clears one hole per device: level
        // 0 holes shrink by blurWidth, other levels clear their whole circle.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        for (DeviceCircle dev1 : dev) {
            int radius = dev1.diam / 2;
            if (dev1.level == 0) {
                canvas.drawCircle(dev1.x + radius, dev1.y + radius, radius - blurWidth , paint);//绘制中心
            } else {
                canvas.drawCircle(dev1.x + radius, dev1.y + radius, radius, paint);//对于冗余进行掩模
            }
        }
        return bitmap;
    }

    /**
     * create blur for each device.
     * @param diam bitmap diameter
     * @return the blur bitmap, not am template
     */
    /* 生成一个外扩内缩的模糊圆 */
    private Bitmap createBlurCircle(int diam, boolean hasInsideBlur) {
        // Strokes 1 pixel rings from the edge inward, i = 0 at full radius. With hasInsideBlur
        // alpha falls from 170 at the edge to 0 midway (blurWidth 30: i 0 gives 250-80 = 170, i 15
        // gives 62-80, clamped to 0); without it alpha rises from 0 at the edge to 219 innermost.
        Bitmap bitmap = Bitmap.createBitmap(diam, diam, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(1);
        int alpha;
        int radius = diam / 2;
        for (int i = 0; i < blurWidth; i++) {
            if(hasInsideBlur) {
                alpha = (int) (250.0 / (blurWidth * blurWidth) * (i - blurWidth) * (i - blurWidth) - 80);
                if(alpha < 0) alpha =0;
                paint.setColor(Color.argb(alpha, 10, 10, 10));
            }else{
                alpha = (int) (220 - ((double) 220 / (blurWidth * blurWidth)) * (i - blurWidth) * (i - blurWidth));
                paint.setColor(Color.argb(alpha, 10, 10, 10));
            }
            canvas.drawCircle(radius, radius, radius - i, paint);
        }
        return bitmap;
    }

    /**
     * create blur for each device.
     * @param diam bitmap diameter
     * @return the blur bitmap, not am template
     */
    /* 生成一个外扩内缩的模糊圆 */
    private Bitmap createBlurLevel1(int diam) {
        // Ring alpha falls quadratically from end at the outer edge to star innermost, in integer
        // arithmetic. Example: blurWidth 30 gives 200 at i 0 and 10 + 190/900 = 10 at i 29. Any
        // blurWidth other than 20, 30 or 40 uses 30 and 220.
        Bitmap bitmap = Bitmap.createBitmap(diam, diam, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(1);
        int alpha;
        int star, end;
        switch (blurWidth){
            case 20:
                star = 10;
                end = 210;
                break;
            case 30:
            case 40:
                star = 10;
                end = 200;
                break;
            default:
                star = 30;
                end = 220;
                break;
        }

        int radius = diam / 2;
        for (int i = 0; i < blurWidth; i++) {
            alpha = (int) ((end-star)*(i - blurWidth) * (i - blurWidth) / (blurWidth*blurWidth) + star);
            paint.setColor(Color.argb(alpha, 10, 10, 10));
            canvas.drawCircle(radius, radius, radius - i, paint);
        }
        return bitmap;
    }

    /**
     * Linear ring alpha that runs the other way, rising from star at the edge by
     * (end-star)/blurWidth per ring. Example: blurWidth 30 gives 10 at i 0 and 10 + 6.33*29 = 193
     * innermost.
     */
    private Bitmap createBlurLevel2(int diam) {
        Bitmap bitmap = Bitmap.createBitmap(diam, diam, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(1);
        int alpha;
        int star, end;
        switch (blurWidth){
            case 20:
                star = 10;
                end = 210;
                break;
            case 30:
            case 40:
                star = 10;
                end = 200;
                break;
            default:
                star = 30;
                end = 220;
                break;
        }
        double f = ((double) (end-star))/blurWidth;
        int radius = diam / 2;
        for (int i = 0; i < blurWidth; i++) {
            alpha = (int) (f*i+star);
            paint.setColor(Color.argb(alpha, 10, 10, 10));
            canvas.drawCircle(radius, radius, radius- i, paint);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG, where the quality argument has no effect, creating the file first;
     * IO errors are printed rather than thrown.
     */
    private void saveBitmap(Bitmap bm, String name) {
        File ph = new File(name);
        if(!ph.exists()) {
            try {
                ph.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(ph);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
