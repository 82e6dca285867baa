/*
 * Lets the user pick a time range of a video, preview it on a layout of one or more round devices,
 * transform it, and then hand it over for sending. onCreateView turns the argument keys into
 * DeviceCircle positions, either from each device's stored coordinates or from "row-col" device
 * names in checkJointNew. calculCoordinates then scales them to the app's circle diameter for the
 * circle view and the video view. The range bar sets mStartTime and mEndTime, and onProgress
 * counts frames in pts to move the playing indicator. onSend checks the range, configures clipping
 * from the first device, clips frames, returns a MediaFile, and tells every device to get ready
 * one second later.
 */
package com.dorvevex.f20ad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.appyvet.materialrangebar.RangeBar;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.activity.EditMediaActivity;
import com.dorvevex.f20ad.activity.PaintsActivity;
import com.dorvevex.f20ad.connect.Device;
import com.dorvevex.f20ad.connect.JpgBinTool;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.lwplayer.OnLWProgressListener;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.protocol.DeviceCircle;
import com.dorvevex.f20ad.utilities.AppUtil;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.dorvevex.f20ad.view.CircleBorderView;
import com.dorvevex.f20ad.view.ResizableVideoView;
import com.suke.widget.SwitchButton;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * onSend and calculCoordinates are interface overrides called from outside this class, and
 * onProgress is the player's progress callback, so clip state here is shared between UI events and
 * player callbacks.
 */
public class EditVideoMediaFragment extends Fragment implements EditMediaActivity.OnSendListener, EditMediaActivity.OnRefreshListener, OnLWProgressListener {
    /**
     * Offset added to the player's current position when pauseVideo records mPauseTime.
     */
    private final static int PLAY_ADJUST_TIME = 500;
    @BindView(R.id.quality_switch)
    SwitchButton qualitySwitch;
    @BindView(R.id.quality_layout_mark)
    LinearLayout qualityMarkLayout;
    @BindView(R.id.duration_editor)
    RangeBar mDurationEditor;
    @BindView(R.id.video_view)
    ResizableVideoView mVideoView;
    @BindView(R.id.circle_view)
    CircleBorderView mCircleView;
    @BindView(R.id.play_and_pause)
    ImageButton mPlayAndPause;
    @BindView(R.id.playing_indicator)
    LinearLayout mPlayingIndicator;
    @BindView(R.id.playing_indicator_container)
    LinearLayout mPlayingIndicatorContainer;
    @BindView(R.id.play_duration)
    TextView mPlayDuration;
    @BindView(R.id.start_time)
    TextView mStartTimeText;
    @BindView(R.id.end_time)
    TextView mEndTimeText;
    @BindView(R.id.blur_spinner)
    Spinner mBlurSpinner;
    @BindView(R.id.blur_layout)
    LinearLayout mBlurLayout;
    @BindView(R.id.blur_layout_mark)
    LinearLayout mBlurMarkLayout;
    private String TAG = "abc EditVideoMediaFragment";
    protected Uri mUri;
    protected String fileName;
    protected String filePath;
    protected String address;

    /**
     * Read from resources in onCreate, and only when an arguments bundle exists.
     */
    private int mRangeBarMaxValue;

    private Unbinder mUnbinder;

    /**
     * Clip bounds use the same whole-second units as the range bar pins, which is also why onSend
     * multiplies by 1000 for milliseconds.
     */
    private long mStartTime;
    private long mEndTime;
    private long mVideoDuration;
    private boolean mShouldSeekToStart;
    private long mPauseTime;
    private Disposable mPlayingIndicationDisposable;
    /**
     * Pixel width of the indicator track (container width minus start and end padding), measured
     * once after layout; until then it is zero and the indicator stays at the left edge.
     */
    private long mPlayingIndicatorScope;
    private int deviceType;
    private int contentType;
    /**
     * fps comes from the video info; pts is a running frame count that is reset to mStartTime *
     * fps on play or seek and divided by fps in onProgress to get seconds.
     */
    private double fps = 0;
    private double pts = 0;
    /**
     * Keys into UdpService.devices; empty until onCreate reads the arguments, and the first key
     * decides device and content type.
     */
    private String[] keys = {};
    /**
     * One circle per key, in key order, built in onCreateView either here or in checkJointNew and
     * then rescaled in place by calculCoordinates.
     */
    private DeviceCircle[] devices;

    /**
     * The bundle keys written here must match the ones onCreate reads back.
     */
    public static EditVideoMediaFragment newInstance(String[] keys, Uri uri, String fileName, String filePath, String deviceAddress) {
        EditVideoMediaFragment fragment = new EditVideoMediaFragment();
        Bundle args = new Bundle();
        args.putStringArray("com.dorvevex.f20ad.extra.devices", keys);
        args.putParcelable("uri", uri);
        args.putString("com.3ddisplay.extra.MEDIA_NAME", fileName);
        args.putString("com.3ddisplay.extra.MEDIA_PATH", filePath);
        args.putString("com.3display.extra.DEVICE_ADDRESS", deviceAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            keys = getArguments().getStringArray("com.dorvevex.f20ad.extra.devices");
            mUri = getArguments().getParcelable("uri");
            fileName = getArguments().getString("com.3ddisplay.extra.MEDIA_NAME");
            filePath = getArguments().getString("com.3ddisplay.extra.MEDIA_PATH");
            address = getArguments().getString("com.3display.extra.DEVICE_ADDRESS");
            mRangeBarMaxValue = getResources().getInteger(R.integer.video_play_range_bar_max);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_video_media, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.dorvevex.f20ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // checkJointNew returns true only when it has already built devices from grid names, so
        // this branch builds the circles from each device's stored coordinates and level, all
        // starting at diameter 556 before scaling.
        if (!checkJointNew()) {
            devices = new DeviceCircle[keys.length];
            int index = 0;
            for (String key : keys) {
                Device device = UdpService.devices.get(key);
                DeviceCircle circle = new DeviceCircle(
                        device.getMac(),
                        device.deviceParameter.getCoordinate_x(),
                        device.deviceParameter.getCoordinate_y(),
                        556,
                        device.deviceParameter.getCoordinate_level());
                devices[index] = circle;
                index++;
            }
            // false scales without pushing to the video view; onResume does that push with
            // setDevices.
            calculCoordinates(false);
        }

        Device device = UdpService.devices.get(keys[0]);
        deviceType = device.getDeviceType();
        contentType = device.deviceParameter.getContent_type();
        // The player must be initialised with the file before fps and duration can be read from
        // its video info.
        mVideoView.init(filePath);
        fps = mVideoView.getVideoInfo().getFps();
        mVideoDuration = mVideoView.getVideoInfo().getDuration();
        mStartTime = 0;
        // The initial clip covers the video from the start, capped at 600 s
        mEndTime = Math.min(mVideoDuration, 600);
        mVideoView.setOnProgressListener(this);
        // Runs doClick's play/pause branch, so preview starts with the pause icon and pts synced
        // to the clip start.
        mPlayAndPause.performClick();
        mPlayDuration.setText(formatTime(mEndTime - mStartTime));
        mStartTimeText.setText(formatTime(mStartTime));
        mEndTimeText.setText(formatTime(mEndTime));

        // With the tick end at the video duration, each pin index is a second offset, so the
        // handler can use pin indexes directly as times.
        mDurationEditor.setTickEnd(mVideoDuration);
        mDurationEditor.setRangePinsByValue(mStartTime, mEndTime);
        mDurationEditor.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            // Previous pin positions, used to tell which pin the user moved.
            int leftIndex = mDurationEditor.getLeftIndex();
            int rightIndex = mDurationEditor.getRightIndex();

            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                    String leftPinValue, String rightPinValue) {

                // In case of leftPinIndex being lower than zero,happened on dragging out of the left bound
                if (leftPinIndex < 0) {
                    mDurationEditor.setRangePinsByValue(0, mEndTime);
                    return;
                }

                // In case of rightPinIndex being beyond the video duration,happened on dragging out of the right bound
                if (rightPinIndex > mVideoDuration) {
                    mDurationEditor.setRangePinsByValue(mStartTime, mVideoDuration);
                    return;
                }

                // Pins that meet or cross are pushed one second apart: moving the left pin onto a
                // right pin at 10 sets 9..10, moving the right pin down onto a left pin at 5 sets
                // 5..6.
                if (leftPinIndex >= rightPinIndex) {
                    if (leftIndex != leftPinIndex) {
                        mDurationEditor.setRangePinsByValue(mEndTime - 1, mEndTime);
                    } else if (rightIndex != rightPinIndex) {
                        mDurationEditor.setRangePinsByValue(mStartTime, mStartTime + 1);
                    }
                    return;
                }

                mShouldSeekToStart = true;
                pauseVideo();

                // Moving the left pin seeks to the new start; with start 12 s at 25 fps, pts
                // becomes 300 so onProgress reports 12 s. Moving the right pin seeks back to the
                // unchanged start so the shortened clip replays from its beginning.
                if (leftIndex != leftPinIndex) {
                    mVideoView.seekTo(leftPinIndex);
                    leftIndex = leftPinIndex;
                    mStartTime = leftPinIndex;
                    pts = mStartTime * fps;
                    mStartTimeText.setText(formatTime(mStartTime));
                } else if (rightIndex != rightPinIndex) {
                    mVideoView.seekTo((int) mStartTime);
                    pts = mStartTime * fps;
                    rightIndex = rightPinIndex;
                    mEndTime = rightPinIndex;
                    mEndTimeText.setText(formatTime(mEndTime));
                }

                // Runs pauseVideo again when the player reports stopped so the button icon and
                // indicator match that state.
                if (mVideoView.isStop()) pauseVideo();
            }
        });

        // Pin labels show the index as seconds, e.g. "42s".
        mDurationEditor.setPinTextListener((bar, pinIndex) -> formatTime(pinIndex));

        mPlayingIndicatorContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the track width is measured only on the first
                // layout pass.
                mPlayingIndicatorContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mPlayingIndicatorScope =
                        mPlayingIndicatorContainer.getWidth() - mPlayingIndicatorContainer.getPaddingStart()
                                - mPlayingIndicatorContainer.getPaddingEnd();
            }
        });

        String[] list = getResources().getStringArray(R.array.blur);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.item_spinner_select, list); //selected item will look like a spinner set from XML
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        mBlurSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is stored under "blur_index" with commit so the next screen restores
                // it; position 0 turns templates off, any other position turns them on with
                // position * 10, e.g. position 2 gives 20.
                editor.putInt("blur_index", position);
                editor.commit();
                if (position == 0) {
                    mVideoView.refreshTemplates(false, 30);
                } else {
                    mVideoView.refreshTemplates(true, position * 10);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mBlurSpinner.setAdapter(adapter);
        // Restores the saved blur choice, defaulting to the first entry.
        int blurIndex = sharedPreferences.getInt("blur_index", 0);
        mBlurSpinner.setSelection(blurIndex);
        // With more than one device the blur mark is made INVISIBLE, which keeps its space in the
        // layout.
        if (devices != null && devices.length > 1)
            mBlurMarkLayout.setVisibility(View.INVISIBLE);
        // Only content type 3 lets the user toggle the quality switch; other types force it off
        // and disabled, and onSend reads its state as isClip.
        if (contentType == 3) {
            qualityMarkLayout.setVisibility(View.GONE);
            qualitySwitch.setEnabled(true);
        } else {
            qualityMarkLayout.setVisibility(View.VISIBLE);
            qualitySwitch.setChecked(false);
            qualitySwitch.setEnabled(false);
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Gives the player the scaled circles on every resume, after onCreateView has built them.
        mVideoView.setDevices(devices);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dispose the indicator subscription and release the player before unbinding, because
        // unbinding clears the bound view fields.
        if (mPlayingIndicationDisposable != null) mPlayingIndicationDisposable.dispose();
        mVideoView.release();
        mUnbinder.unbind();
    }

    @OnClick({R.id.rotate_right, R.id.rotate_left, R.id.drawtext, R.id.play_and_pause, R.id.symmetry_y, R.id.symmetry_x})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.rotate_left://逆时针旋转90°
                mVideoView.rotateLeft();
                break;
            case R.id.rotate_right:
                mVideoView.rotateRight();//顺时针旋转90°
                break;
            case R.id.drawtext:
                // Request code 1002 is the one onActivityResult checks for added text.
                startActivityForResult(new Intent(getActivity(), PaintsActivity.class), 1002);
                break;
            case R.id.play_and_pause:
                if (mVideoView.isPlaying()) {
                    pauseVideo();
                } else {
                    mPlayAndPause.setImageResource(R.drawable.image_pause);
                    mVideoView.start();
                    // Resyncs the frame counter to the clip start, e.g. start 5 s at 30 fps gives
                    // pts 150.
                    pts = mStartTime * fps;
                }
                break;
            case R.id.symmetry_x:
                mVideoView.symmetryX();
                break;
            case R.id.symmetry_y:
                mVideoView.symmetryY();
                break;
        }
    }

    @Override
    public MediaFile onSend(String name) {
        // A clip must be 1 to 600 seconds long; outside that a toast is shown and null is returned
        // instead of a MediaFile.
        if (mEndTime - mStartTime > 600) {
            UIUtil.showToast(R.string.edit_video_media_indication_video_max_length);
            return null;
        }

        if (mEndTime - mStartTime < 1) {
            UIUtil.showToast(R.string.edit_video_media_indication_video_min_length);
            return null;
        }

        // Playback is closed before frames are clipped from the same player.
        mVideoView.close();
        boolean isClip = qualitySwitch.isChecked();
        // Rate is the lower of the video fps and getDeviceFPS; a result outside 1..60, such as 0
        // from a video without fps, falls back to 20, and the first device's max fps caps it
        // later.
        int rate = Math.min((int) fps, getDeviceFPS());
        if (rate < 1 || rate > 60) rate = 20;
        JpgBinTool tool = null;
        if (keys.length > 0) {
            if (UdpService.devices.containsKey(keys[0])) {
                Device device = UdpService.devices.get(keys[0]);
                // CIRCLE_CLIP_SIZE is static, so the first device's JPG size applies to every
                // ResizableVideoView.
                ResizableVideoView.CIRCLE_CLIP_SIZE = device.deviceParameter.getJpg_size();
                // Content type 2 disables clipping, type 3 builds a JpgBinTool from the device's
                // transcoding settings and leaves noClipping as it was, and any other type enables
                // clipping.
                if (device.deviceParameter.getContent_type() == 2) {
                    mVideoView.noClipping = true;
                } else if (device.deviceParameter.getContent_type() == 3) {
                    tool = new JpgBinTool(
                            device.getTranscoding().getLedNum(),
                            device.getTranscoding().getRows(),
                            device.getTranscoding().getDirection(),
                            1, device.getTranscoding().getAdjustData(),
                            device.getTranscoding().getRatioData(),
                            device.getTranscoding().getDeliveryTimes(),
                            device.getTranscoding().getLightBarNum(),
                            device.getTranscoding().getQuality());
                } else {
                    mVideoView.noClipping = false;
                }
                rate = Math.min(rate, device.deviceParameter.getMax_fps());
            }
        }
        // tool stays null unless the first device has content type 3; bounds are cast to whole
        // seconds.
        mVideoView.clipFrames((int) mStartTime, (int) mEndTime, rate, tool, isClip);


        fileName = name;
        // An empty name is replaced by "VID_" plus the current time string.
        if (name.isEmpty()) fileName = "VID_" + AppUtil.getCurrentTimeString();

        // Type 2 file whose duration is in milliseconds and whose frame count is seconds times
        // rate, e.g. a 10 s clip at 20 fps gives 10000 ms and 200 frames.
        MediaFile mediaFile = new MediaFile(2, "clipimage", fileName,
                (int) (mEndTime - mStartTime) * 1000, (int) (mEndTime - mStartTime) * rate);
        //开始传输，调用各设备的readyToSend
        Observable.<Integer>create(emitter -> {
            // The one-second wait runs on an io thread and completion is delivered on the main
            // thread, so the MediaFile is returned before any device's readyToSend is called.
            Thread.sleep(1000);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        for (String key : keys) {
                            Device device = UdpService.devices.get(key);
                            device.readyToSend();
                        }
                    }
                });
        return mediaFile;
    }

    /**
     * Returns false, leaving devices unset, when there are fewer than two keys, when every device
     * is already in joint model 1, or when any device name is not "row-col" with two nonzero
     * integers; otherwise it builds devices from the grid and returns true.
     */
    private boolean checkJointNew() {
        if (keys.length < 2)
            return false;
        int count = 0;
        for (String key : keys) {
            Device device = UdpService.devices.get(key);
            int jointModel = device.deviceParameter.getJoint_model();
            if (jointModel == 1)
                count++;
        }

        if (count == keys.length)//已经是拼新了，就不进行矫正算法
            return false;

        List<DeviceCircle> list = new ArrayList<>();
        int maxRow = 0;
        int maxCol = 0;
        for (String key : keys) {
            Device device = UdpService.devices.get(key);
            // The name must split on "-" into exactly two parts, such as "2-3".
            String[] strings = device.deviceParameter.getDevice_name().split("-");
            if (null == strings || strings.length != 2)
                return false;
            int row = 0;
            int col = 0;
            try {
                row = Integer.parseInt(strings[0]);
                col = Integer.parseInt(strings[1]);
                if (row == 0 || col == 0)
                    return false;
            } catch (Exception e) {
                return false;
            }
            maxRow = Math.max(row, maxRow);
            maxCol = Math.max(col, maxCol);
            // Grid cells are 400 apart and alternate level like a checkerboard: "2-3" gives x 800,
            // y 400, and an odd sum gives level 2.
            int level = (row + col) % 2 == 0 ? 1 : 2;
            DeviceCircle circle = new DeviceCircle(
                    key, (col - 1) * 400, (row - 1) * 400, 556, level);
            list.add(circle);
        }

        // Copies the grid circles in key order with each level lowered by one, so levels become 0
        // or 1.
        devices = new DeviceCircle[keys.length];
        int index = 0;
        for (DeviceCircle gridCircle : list) {
            DeviceCircle circle = new DeviceCircle(gridCircle.key,
                    gridCircle.x, gridCircle.y, 556, gridCircle.level - 1);
            devices[index] = circle;
            index++;
        }
        calculCoordinates(false);
        return true;
    }

    @Override
    public void calculCoordinates(boolean isRefresh) {
        int minX = devices[0].x;
        int minY = devices[0].y;
        int maxX = devices[0].x + devices[0].diam;
        int maxY = devices[0].y + devices[0].diam;
        for (DeviceCircle circle : devices) {
            minX = Math.min(minX, circle.x);
            minY = Math.min(minY, circle.y);
            maxX = Math.max(maxX, circle.x + circle.diam);
            maxY = Math.max(maxY, circle.y + circle.diam);
        }
        int width = maxX - minX;
        int height = maxY - minY;
        int max = Math.max(width, height);
        double ratio = App.getInstance().getCircleDiam() / max;
        for (DeviceCircle circle : devices) {
            circle.x = (int) ((circle.x - minX) * ratio);
            circle.y = (int) ((circle.y - minY) * ratio);
            circle.diam = (int) (circle.diam * ratio);
        }
        width = (int) (width * ratio);
        height = (int) (height * ratio);
        mCircleView.setDevices(devices, width, height);
        mVideoView.refreshSize(width, height);
        // Refresh calls also push the new circles to the player and redraw the circle view; during
        // view creation onResume does the push instead.
        if (isRefresh) {
            mVideoView.setDevices(devices);
            mCircleView.refresh();
        }
    }

    /**
     * Disposes the indicator subscription before pausing, then sets the icon and indicator from
     * the player's playing and stopped state.
     */
    private void pauseVideo() {
        if (mPlayingIndicationDisposable != null) mPlayingIndicationDisposable.dispose();

        mVideoView.pause();
        mPauseTime = mVideoView.getCurrentPosition() + PLAY_ADJUST_TIME;
        if (mVideoView.isPlaying() && !mVideoView.isStop()) {
            mPlayAndPause.setImageResource(R.drawable.image_pause);
            mPlayingIndicator.setVisibility(View.VISIBLE);
        } else {
            mPlayAndPause.setImageResource(R.drawable.image_play);
            mPlayingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Truncates to whole seconds, e.g. 12.9 gives "12s".
     */
    private String formatTime(float time) {
        return String.format("%ds", (int) time);
    }

    /**
     * The result is in milliseconds. A missing duration makes parseLong throw. The retriever is
     * released either way.
     */
    public static long getVideoDuration(Uri uri) throws IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(App.getInstance(), uri);
            return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            mmr.release();
        }
    }

    /**
     * Last whole second shown by the indicator, so onProgress only posts UI work when the second
     * changes.
     */
    int lastPosition;

    /**
     * Fixed device rate that onSend uses as its first cap on the frame rate.
     */
    private int getDeviceFPS() {
        return 20;
    }

    @Override
    public void onProgress(long position, int status) {
        // Each callback counts as one frame: with start 5 s at 25 fps, pts starts at 125 and after
        // 25 calls reaches 150, giving ps 6.
        pts += 1;
        int ps = (int) (pts / fps);
        if (status >= 0 && ps < mEndTime) {
            if (ps != lastPosition) {
                lastPosition = ps;
                // UI updates are posted with runOnUiThread; the null checks skip them once
                // unbinding has cleared the views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mPlayingIndicator && null != mPlayDuration) {
                            mPlayingIndicator.setTranslationX(
                                    ps * 1f / (mVideoDuration) * mPlayingIndicatorScope);
                            mPlayingIndicator.setVisibility(View.VISIBLE);
                            mPlayDuration.setText(formatTime(ps));
                        }
                    }
                });
            }
        } else {
            // A negative status or reaching mEndTime ends the pass: it shows the next second,
            // closes the player, then clicks play/pause. If the player reports it is not playing,
            // that click restarts the preview and resets pts to the clip start.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (null != mPlayingIndicator && null != mPlayDuration) {
                            mPlayingIndicator.setTranslationX((lastPosition + 1) * 1f / (mVideoDuration) * mPlayingIndicatorScope);
                            mPlayingIndicator.setVisibility(View.VISIBLE);
                            mPlayDuration.setText(formatTime(lastPosition + 1));

                            mVideoView.close();
                            mPlayingIndicator.setVisibility(View.GONE);
                            mPlayAndPause.setImageResource(R.drawable.image_play);
                            mPlayAndPause.performClick();
                        }
                    } catch (Exception e) {
                        // Failures while ending the preview are logged instead of propagated to
                        // the UI thread.
                        Log.e(TAG, "onProgress: " + e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the text screen with action "add_text" adds the shared
        // EditMediaActivity.paths to the circle view, and only when that list is non-empty.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            String action = data.getStringExtra("action");
            if (action.equals("add_text")) {
                if (!EditMediaActivity.paths.isEmpty()) {
                    mCircleView.addText(EditMediaActivity.paths);
                }
            }
        }
    }
}
