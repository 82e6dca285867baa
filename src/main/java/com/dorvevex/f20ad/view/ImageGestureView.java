/*
 * Shows an image that the user pans with any number of fingers, pinch-zooms and twists, all by
 * editing one Matrix that is applied as the image matrix. Loading a bitmap resets that matrix: it
 * rotates the bitmap about its centre, fits its longer side to the view and centres it. The
 * gesture callbacks then post further transforms onto the same matrix. The view size captured in
 * onLayout feeds that fit, so a bitmap should be set after layout. Loading from a uri reads the
 * EXIF orientation first and passes that angle into the same reset.
 */
package com.dorvevex.f20ad.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvevex.f20ad.RotationGestureDetector;

import java.io.IOException;

public class ImageGestureView extends AppCompatImageView {

    /**
     * Cumulative transform. Each gesture posts onto it, so changes compose in screen space, and
     * only setBitmap clears them.
     */
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleGestureDetector;
    private final RotationGestureDetector mRotationGestureDetector;

    private int mViewWidth, mViewHeight;
    /**
     * Total scale: the fit ratio from setBitmap times every pinch factor since then. For example,
     * a ratio of 0.5 followed by factors 1.1 and 1.1 gives 0.605.
     */
    private float mRatio;

    /**
     * Centroid of the pointers at the last move, used to turn the next centroid into a pan delta.
     */
    private float mLastTouchX, mLastTouchY;
    /**
     * Pointer count seen last; when it changes, the centroid baseline is reset.
     */
    private int mPointerCount;

    private float mRotateAngle;

    public ImageGestureView(Context context) {
        this(context, null);
    }

    public ImageGestureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ImageGestureView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // The MATRIX scale type makes the view draw with the image matrix; under other scale types
        // the posted transforms would not show.
        setScaleType(ImageView.ScaleType.MATRIX);

        mScaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // With no image, pinches are ignored and the matrix and ratio stay
                        // untouched.
                        if (getDrawable() != null) {
                            float factor = detector.getScaleFactor();
                            mRatio *= factor;
                            // Scaling about the focus keeps the point between the fingers fixed on
                            // screen.
                            mMatrix.postScale(factor, factor, detector.getFocusX(),
                                    detector.getFocusY());
                            setImageMatrix(mMatrix);
                        }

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

        // Rotation is posted about the gesture focus, and the detector's angle is also summed into
        // mRotateAngle.
        mRotationGestureDetector = new RotationGestureDetector(detector -> {
            mMatrix.postRotate(detector.getAngleFactor(), detector.getFocusX(), detector.getFocusY());
            setImageMatrix(mMatrix);
            mRotateAngle += detector.getAngleFactor();
        });
    }


    @Override
    protected void onLayout(boolean change, int left, int top, int right, int bottom) {
        super.onLayout(change, left, top, right, bottom);

        // The size is refreshed only when the layout changed; setBitmap reads these cached values.
        if (change) {
            mViewWidth = getWidth();
            mViewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the pan code runs, so a two-finger gesture can
        // pan, zoom and rotate at once.
        mScaleGestureDetector.onTouchEvent(event);
        mRotationGestureDetector.onTouchEvent(event);

        final int count = event.getPointerCount();

        // average position of all pointers
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        // A MotionEvent always carries at least one pointer, so count is never zero here.
        x /= count;
        y /= count;

        // When a finger lands or lifts, the centroid jumps. Resetting the baseline here makes that
        // event's delta zero, so the image does not leap.
        if (count != mPointerCount) {
            mLastTouchX = x;
            mLastTouchY = y;
            mPointerCount = count;
        }

        int action = event.getAction();
        switch (action) {
            // getAction is not masked here, but a move carries no pointer index, so moves with any
            // number of fingers reach this case.
            case MotionEvent.ACTION_MOVE:
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                mMatrix.postTranslate(dx, dy);
                setImageMatrix(mMatrix);

                mLastTouchX = x;
                mLastTouchY = y;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Zero differs from any real count, so the next gesture starts with a fresh
                // baseline.
                mPointerCount = 0;
                break;

        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Rebuilds the matrix in three steps: rotate about the bitmap centre, scale by the fit ratio,
     * then centre in the view. For a 2000x1000 bitmap in a 1000x1000 view, the ratio is 1000/2000
     * = 0.5, the scaled size is 1000x500 and the shift is (0, 250). Before layout the view size is
     * zero, so the ratio is zero.
     */
    public void setBitmap(Bitmap bitmap, int rotate) {
        setImageBitmap(bitmap);

        mMatrix.reset();

        final float width = bitmap.getWidth();
        final float height = bitmap.getHeight();

        mMatrix.postRotate(rotate, width / 2, height / 2);

        // A landscape bitmap fits its width to the view width; a square or portrait one fits its
        // height to the view height.
        if (width > height) {
            mRatio = mViewWidth / width;
        } else {
            mRatio = mViewHeight / height;
        }

        mMatrix.postScale(mRatio, mRatio);

        mMatrix.postTranslate((mViewWidth - width * mRatio) / 2, (mViewHeight - height * mRatio) / 2);

        mRotateAngle = 0;

        setImageMatrix(mMatrix);
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, 0);
    }

    /**
     * Finds the file path behind the uri through the MediaStore DATA column and reads its EXIF
     * orientation. It then decodes the bitmap from the uri and applies the angle. Orientations
     * other than the three rotations, including mirrored ones and a missing tag, give 0.
     * IOException comes from the EXIF read or the decode.
     */
    public void setBitmap(Uri uri) throws IOException {
        ContentResolver contentResolver = getContext().getContentResolver();

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        cursor.close();

        ExifInterface exifInterface = new ExifInterface(filePath);
        int rotate = 0;
        switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);

        setBitmap(bitmap, rotate);
    }

    /**
     * Swaps the bitmap but keeps the current matrix, so zoom, pan and rotation carry over to the
     * new image.
     */
    public void refreshBitmap(Bitmap bitmap) {
        this.setImageBitmap(bitmap);
    }

    /**
     * Maps the view's own bounds through the current matrix, giving where that rectangle lands
     * after all transforms.
     */
    public RectF getBitmapMatrixRectF() {
        RectF rectF = new RectF(0, 0, mViewWidth, mViewHeight);

        mMatrix.mapRect(rectF);

        return rectF;
    }

    /**
     * Renders the view as currently shown, matrix included, into a new ARGB bitmap the size of the
     * view.
     */
    public Bitmap clipToSquare() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        draw(canvas);

        return bitmap;
    }
}
