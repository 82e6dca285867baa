/*
 * Drives the shared Camera2Tools instance from a fragment: binds views, sets up white-balance and
 * exposure pickers, and routes CaptureLayout button events to photo and video capture. Results
 * come back through CameraResultCallback and are shown in an ImageView or a looping VideoView.
 * Confirm saves the result and cancel discards it, and both resume the preview. mMediaType records
 * which kind of result is waiting. The camera is resumed in onResume and stopped in onStop.
 */
package com.dorvevex.f20ad.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraAccessException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.camera.CaptureLayout;
import com.dorvevex.f20ad.camera.camera2.AutoFitTextureView;
import com.dorvevex.f20ad.camera.camera2.Camera2Tools;
import com.dorvevex.f20ad.camera.camera2.CameraResultCallback;
import com.dorvevex.f20ad.camera.listener.CaptureListener;
import com.dorvevex.f20ad.camera.listener.ReturnListener;
import com.dorvevex.f20ad.camera.listener.TypeListener;
import com.dorvevex.f20ad.utilities.PhotoAlbumUtil;
import com.dorvevex.f20ad.view.EHorizontalSelectedView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Camera2Fragment extends Fragment implements CameraResultCallback {
    private static final String TAG = "wyt Camera2Fragment";
    private Unbinder unbinder;
    private Activity mActivity;
    @BindView(R.id.textureView)
    AutoFitTextureView mTextureView;
    @BindView(R.id.capture_layout)
    CaptureLayout mCaptureLayout;
    @BindView(R.id.video_preview)
    VideoView mVideoView;
    @BindView(R.id.image_photo)
    ImageView mPhoto;
    @BindView(R.id.picker_whitebalance)
    NumberPicker whiteBalancePicker;
    @BindView(R.id.picker_exposure)
    EHorizontalSelectedView exposurePicker;
    /**
     * Fourteen labels, from 2500K to 9000K in 500K steps; the picker index selects one.
     */
    private String[] whiteBalanceValue = {"2500K", "3000K", "3500K", "4000K", "4500K", "5000K", "5500K", "6000K", "6500K", "7000K", "7500K", "8000K", "8500K", "9000K"};
    private List<String> exposureValue;
    /**
     * True on Lollipop and later; cleared if camera init throws.
     */
    private boolean supportCamera;
    /**
     * 0 after a photo result, 1 after a video result; confirm uses it to choose what to save.
     */
    private int mMediaType;
    private MediaPlayer mediaPlayer;
    private String videoPath;
    private static final String TAG_PREVIEW = "预览";

    public Camera2Fragment() {
        supportCamera = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera2, container, false);
        // Must come before initData, which uses the bound views; the unbinder is released in
        // onDestroy.
        unbinder = ButterKnife.bind(this, v);
        initData();
        return v;
    }

    private void initData() {
        whiteBalancePicker.setDisplayedValues(whiteBalanceValue);
        whiteBalancePicker.setMinValue(0);
        whiteBalancePicker.setMaxValue(whiteBalanceValue.length - 1);
        // Index 5 shows "5000K".
        whiteBalancePicker.setValue(5);
        whiteBalancePicker.setWrapSelectorWheel(false);
        whiteBalancePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // The value sent mirrors the label: index 5 (5000K) sends 11500 - 5000 = 6500,
                // index 0 (2500K) sends 9000 and index 13 (9000K) sends 2500.
                Camera2Tools.getInstance().setWhiteBalanceWithValue(11500 - (2500 + (newVal * 500)));
            }
        });
        exposureValue = new ArrayList<>();
        // Labels "1" to "100"; the rolling callback passes the selected index straight to the
        // camera.
        for (int i = 1; i <= 100; i++) {
            exposureValue.add("" + i);
        }
        exposurePicker.setData(exposureValue);
        // Initial selection, replaced half a second later by the camera's best exposure.
        exposurePicker.setSelectNum(26);
        exposurePicker.setSeeSize(5);
        exposurePicker.setOnRollingListener(new EHorizontalSelectedView.OnRollingListener() {
            @Override
            public void onRolling(int num, String message) {
                Camera2Tools.getInstance().setExposureTimeWithIndex(num);
            }
        });


        //设置视频拍照最长录制时间
        mCaptureLayout.setDuration(10 * 1000);
        //设置按钮功能（拍照和录像）
        mCaptureLayout.setIconSrc(0, 0);
        //设置拍照点击效果监听
        mCaptureLayout.setTypeListener(new TypeListener() {
            @Override
            public void cancel() {
                //处理视频播放
                stopVideo();
                Camera2Tools.getInstance().resume(Camera2Fragment.this);
                mPhoto.setVisibility(View.INVISIBLE);
                mVideoView.setVisibility(View.INVISIBLE);
                //重置状态
                mCaptureLayout.resetCaptureLayout();
            }

            @Override
            public void confirm() {
                Camera2Tools.getInstance().resume(Camera2Fragment.this);
                if (mMediaType == 0) {
                    // Saves the bitmap that getMediaData put into the ImageView, named by the
                    // current time in milliseconds.
                    PhotoAlbumUtil.saveBitmap(((BitmapDrawable) mPhoto.getDrawable()).getBitmap(), "pic_" + System.currentTimeMillis() + ".jpg");
                } else {
                    stopVideo();  //停止播放
                    //保存视频
                    PhotoAlbumUtil.insertVideo(videoPath, getContext());
                }
                //重置状态
                mPhoto.setVisibility(View.INVISIBLE);
                mVideoView.setVisibility(View.INVISIBLE);
                mCaptureLayout.resetCaptureLayout();
            }
        });
        //设置返回按钮功能监听
        mCaptureLayout.setReturnListener(new ReturnListener() {
            @Override
            public void onReturn() {
                mActivity.finish();
            }
        });
        //设置拍照或录制的监听
        mCaptureLayout.setCaptureListener(new CaptureListener() {
            @Override
            public void takePictures() {
                Camera2Tools.getInstance().takePicture();
            }

            // A short recording stops with false, where recordEnd passes true.
            @Override
            public void recordShort(long time) {
                Camera2Tools.getInstance().stopRecord(false);
            }

            @Override
            public void recordStart() {
                Camera2Tools.getInstance().startRecord();
            }

            @Override
            public void recordEnd(long time) {
                Camera2Tools.getInstance().stopRecord(true);
            }

            @Override
            public void recordZoom(float zoom) {

            }

            @Override
            public void recordError() {

            }
        });
        try {
            // On CameraAccessException the texture view is hidden below.
            Camera2Tools.getInstance().init(getContext(), mTextureView);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // Without a camera the preview is not shown.
            supportCamera = false;
        }
        if (supportCamera) {
            mTextureView.setVisibility(View.VISIBLE);

        } else {
            mTextureView.setVisibility(View.GONE);
        }
        // Half a second after init, reads the camera's best exposure on the UI thread. It applies
        // that value to both the camera and the picker, so the two agree.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed during the wait; its views are unbound then.
                        if (exposurePicker == null) return;
                        int exp = Camera2Tools.getInstance().getExposureTimeBest();
                        Log.d(TAG, "run: " + exp);
                        Camera2Tools.getInstance().setExposureTimeWithIndex(exp);
                        exposurePicker.setSelectNum(exp);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also called after cancel and confirm to restart the preview following a capture.
        Camera2Tools.getInstance().resume(Camera2Fragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with resume in onResume.
        Camera2Tools.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVideo();
        // After this the bound view fields are null, which the delayed exposure task checks.
        unbinder.unbind();
    }


    @Override
    public void getMediaData(int mediatype, Bitmap data) {
        // The mediatype argument is ignored; a bitmap result always counts as a photo.
        mMediaType = 0;
        // Called from the camera side, so the view updates are posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPhoto.setImageBitmap(data);
                mPhoto.setVisibility(View.VISIBLE);
                //开启动画
                mCaptureLayout.startAlphaAnimation();
                mCaptureLayout.startTypeBtnAnimator();
            }
        });
    }

    @Override
    public void getVideoData(String videopath) {
        mMediaType = 1;
        this.videoPath = videopath;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.setVisibility(View.VISIBLE);
                //开启动画
                mCaptureLayout.startAlphaAnimation();
                mCaptureLayout.startTypeBtnAnimator();
                playVideo(videopath);
            }
        });

    }

    @Override
    public void getNv21Data(byte[] nv21dat, String method, int width, int height) {
    }

    public void playVideo(final String url) {
        // prepare() blocks, so it runs on a new thread; an existing player is reset and reused.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    } else {
                        mediaPlayer.reset();
                    }
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
                            //视频的高宽发生变化
                        }
                    });
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            // The surface is attached once preparation has finished, then playback
                            // starts and loops.
                            mediaPlayer.setSurface(mVideoView.getHolder().getSurface());
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setLooping(true);      // 循环播放
                    mediaPlayer.prepare();           //准备播放
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void stopVideo() {
        // Releases and clears the player only when it is playing, so the next playVideo builds a
        // fresh one.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
