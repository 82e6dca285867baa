/*
 * Plays a numbered sequence of .bin frames from a folder onto a surface at a fixed rate. setData
 * must come first: it records the folder, the frame count and whether numbering starts at 0 or 1.
 * play ticks an RxJava interval, decodes each frame with Glide off the main thread and draws it to
 * the surface. Start, progress and stop are reported to the listener on the main thread. The first
 * frame is drawn whenever the surface is created or playback stops, and destroying the surface
 * cancels playback.
 */
package com.dorvevex.f20ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvevex.f20ad.GlideApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ImagePlayView extends SurfaceView{
    /**
     * Frame size used while the view has neither width nor height.
     */
    private static final int DEFAULT_PREVIEW_SIZE = 512;

    private SurfaceHolder mSurfaceHolder;

    private Disposable mPlayDisposable;
    private OnPlayStateChangedListener listener;

    private String mFolderPath;
    private int mFrameCount;
    /**
     * Either 0 or 1; frame files are numbered upward from this index.
     */
    private int mFirstFrameIndex;

    public ImagePlayView(Context context) {
        this(context, null);
    }

    public ImagePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Giving both dimensions the width spec makes the view measure as a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private void init() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Timber.d("surface created");
                // A fresh surface holds no image, so the first frame is redrawn each time the
                // surface appears.
                updateImageByIndex(mFirstFrameIndex);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Timber.d("surface destroyed");
                if (mPlayDisposable != null) {
                    // Playback draws to this surface, so it is cancelled along with it.
                    mPlayDisposable.dispose();
                }
            }
        });

        setFocusable(true);
        setKeepScreenOn(true);
        setFocusableInTouchMode(true);
    }

    public void setData(String folderPath, int count) throws FileNotFoundException {
        Timber.d("set data");
        File file = new File(folderPath);

        if (!file.exists()) {
            throw new FileNotFoundException("file not found: " + folderPath);
        }

        mFolderPath = folderPath;
        mFrameCount = count;
        // A folder without 0.bin is taken to number its frames from 1.
        mFirstFrameIndex = new File(file, "0.bin").exists() ? 0 : 1;
    }

    /**
     * Ticks every 1000 / fps milliseconds using integer division, so 30 fps gives 33 ms, and fps 0
     * throws ArithmeticException.
     */
    public void play(int fps) {
        if (listener != null) listener.onStart();
        // A playback still running is replaced, not left beside the new one.
        if (mPlayDisposable != null) mPlayDisposable.dispose();

        mPlayDisposable = Observable.interval(1000 / fps, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(tick -> {
                    // With count 3 and first index 1, ticks 0, 1 and 2 draw 1.bin, 2.bin and
                    // 3.bin, and tick 3 calls stop.
                    if (tick < mFrameCount) {
                        long index = mFirstFrameIndex + tick;
                        if (listener != null) {
                            Observable.just(0)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(integer -> {
                                       // onUpdate gets the tick, a zero-based position, not the
                                       // file index.
                                       listener.onUpdate(tick);
                                    });
                        }

                        try {
                            // Runs on the io scheduler because Glide's blocking get waits for the
                            // decode.
                            updateImage(index);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // stop disposes this same subscription from inside it, so no further ticks
                        // arrive.
                        stop();
                    }
                });
    }

    /**
     * Notifies onStop on the main thread, cancels playback and redraws the first frame. play also
     * calls it once the sequence ends.
     */
    public void stop() {
        if (listener != null) {
            Observable.just(0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> {
                        listener.onStop();
                    });
        }

        if (mPlayDisposable != null) {
            mPlayDisposable.dispose();
        }

        updateImageByIndex(mFirstFrameIndex);
    }

    public void updateImageByIndex(int index) {
        // Uses a new thread because updateImage blocks until Glide finishes decoding.
        new Thread(() -> {
            try {
                updateImage(index);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Builds the path folder/index.bin and decodes it with Glide at a square size. That size is
     * the view width, falling back to the height and then to 512. It waits for the result and
     * draws it at the top left of the surface.
     */
    private void updateImage(long index) throws ExecutionException, InterruptedException {
        StringBuilder sb = new StringBuilder();
        sb.append(mFolderPath);
        sb.append("/");
        sb.append(index);
        sb.append(".bin");

        String filePath = sb.toString();

        Log.d("wyt", "updateImage: " + filePath);

        int size = getWidth();
        if (size <= 0) {
            size = getHeight();
        }

        if (size <= 0) {
            size = DEFAULT_PREVIEW_SIZE;
        }

        Bitmap bitmap = GlideApp.with(this)
                .asBitmap()
                .load(filePath)
                .override(size, size)
                .submit()
                .get();

        Canvas canvas = mSurfaceHolder.lockCanvas();
        // lockCanvas returns null when the surface is not ready, in which case the frame is not
        // drawn.
        if (canvas != null && bitmap != null) {
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Every call to these from this view is posted to the main thread.
     */
    public interface OnPlayStateChangedListener {
        void onStart();
        void onStop();
        void onUpdate(long index);
    }

}
