/*
 * Previews a clip stored as numbered frame files ("1.bin", "2.bin", …) in one folder, lets the
 * user pick a whole-second range, a blur level and rotation or mirroring, then clips it for
 * sending to one or more devices. The device layout is built as a DeviceCircle array, taken from a
 * "col-row" grid in the device names or from each device's stored coordinates. calculCoordinates
 * then scales it to the app's circle diameter for the circle view and image view. Playback runs on
 * an io thread that loops pts between the range's start and end frames and posts each frame to the
 * UI thread; pts, startTime, endTime, fps and the playback flags are shared between the threads.
 * onSend stops playback, lowers fps, clips the frames, returns the MediaFile and, one second
 * later, marks every device ready to send.
 */
package com.dorvevex.f20ad.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.appyvet.materialrangebar.RangeBar;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.activity.EditMediaActivity;
import com.dorvevex.f20ad.connect.Device;
import com.dorvevex.f20ad.connect.JpgBinTool;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.protocol.DeviceCircle;
import com.dorvevex.f20ad.utilities.AppUtil;
import com.dorvevex.f20ad.utilities.FileUtil;
import com.dorvevex.f20ad.view.CircleBorderView;
import com.dorvevex.f20ad.view.ResizableImageView;
import com.suke.widget.SwitchButton;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * calculCoordinates and onSend are this fragment's callbacks for the activity's refresh and send
 * listeners; neither is a Fragment method.
 */
public class EditImageVideoFragment extends Fragment implements EditMediaActivity.OnRefreshListener, EditMediaActivity.OnSendListener {

    @BindView(R.id.image_view)
    ResizableImageView imageView;

    @BindView(R.id.duration_editor)
    RangeBar mDurationEditor;

    @BindView(R.id.start_time)
    TextView mStartTimeText;

    @BindView(R.id.end_time)
    TextView mEndTimeText;

    @BindView(R.id.playing_indicator)
    LinearLayout mPlayingIndicator;

    @BindView(R.id.playing_indicator_container)
    LinearLayout mPlayingIndicatorContainer;

    @BindView(R.id.play_and_pause)
    ImageButton mPlayAndPause;

    @BindView(R.id.play_duration)
    TextView mPlayDuration;

    @BindView(R.id.blur_spinner)
    Spinner mBlurSpinner;

    @BindView(R.id.blur_layout)
    LinearLayout mBlurLayout;

    @BindView(R.id.blur_layout_mark)
    LinearLayout mBlurMarkLayout;

    @BindView(R.id.circle_view)
    CircleBorderView mCircleView;

    private Unbinder mUnbinder;
    private CompositeDisposable mDisposables;

    /**
     * Usable inner width in pixels of the indicator container, measured once after the first
     * layout; until then it is 0, so the playing indicator stays at its start.
     */
    long mPlayingIndicatorScope;
    private String[] keys = new String[0];
    /**
     * One DeviceCircle per key, in key order; calculCoordinates rewrites their x, y and diam in
     * place.
     */
    private DeviceCircle[] devices;
    private int deviceType;
    private int contentType;


    private String filePath;
    private int frames;
    private String fileName;
    private String address;

    /**
     * The argument names written here must match the ones read back in onCreate exactly, or the
     * fields keep their defaults.
     */
    public static EditImageVideoFragment newInstance(String[] keys, String filePath, int frames, String fileName, String address) {
        EditImageVideoFragment imageVideoFragment = new EditImageVideoFragment();

        Bundle args = new Bundle();
        args.putStringArray("com.dorvevex.f20ad.extra.devices", keys);
        args.putString("com.3ddisplay.extra.MEDIA_PATH", filePath);
        args.putInt("com.f20ad.extra.MEDIA_FRAMES", frames);
        args.putString("com.3ddisplay.extra.MEDIA_NAME", fileName);
        args.putString("com.3display.extra.DEVICE_ADDRESS", address);
        imageVideoFragment.setArguments(args);

        return imageVideoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments frames stays 0, which makes onCreateView finish the activity.
        if (getArguments() != null) {
            keys = getArguments().getStringArray("com.dorvevex.f20ad.extra.devices");
            filePath = getArguments().getString("com.3ddisplay.extra.MEDIA_PATH");
            frames = getArguments().getInt("com.f20ad.extra.MEDIA_FRAMES", 0);
            fileName = getArguments().getString("com.3ddisplay.extra.MEDIA_NAME");
            address = getArguments().getString("com.3display.extra.DEVICE_ADDRESS");
        }

        mDisposables = new CompositeDisposable();


        // Empties the "clipimage" folder under the media folder, the same folder name onSend puts
        // in the MediaFile it returns; a failed delete is only logged.
        String imagePath = String.format("%s/%s/", App.getInstance().getMediasFolder(), "clipimage");
        File file = new File(imagePath);
        try {
            FileUtil.delete(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_image_video_media, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // Zero frames leaves nothing to play, so the host activity is asked to finish.
        if (frames == 0) {
            getActivity().finish();
        }

        // The editor is captured by the blur spinner listener to store the chosen index.
        SharedPreferences sp = getActivity().getSharedPreferences("com.dorvevex.f20ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        //新型联装逻辑，从设备名取坐标，与旧数据结构隔离
        if (!checkJointNew()) {

            //计算坐标
            devices = new DeviceCircle[keys.length];
            int i = 0;
            // Fallback layout: each device supplies its own stored x, y and level, with a fixed
            // diameter of 556 in the same units as those coordinates.
            for (String key : keys) {
                Device device = UdpService.devices.get(key);
                DeviceCircle deviceCircle = new DeviceCircle(device.getMac(), device.deviceParameter.getCoordinate_x(), device.deviceParameter.getCoordinate_y(), 556, device.deviceParameter.getCoordinate_level());
                devices[i]=deviceCircle;
                i++;
            }
            // With false only the sizes are updated; the scaled devices reach imageView in
            // onResume.
            calculCoordinates(false);
        }
        // The first key's device decides the device type and the content type used below.
        Device device = UdpService.devices.get(keys[0]);
        deviceType = device.getDeviceType();

        contentType = device.deviceParameter.getContent_type();

        //不启用边缘限制
        imageView.enableEdgeLimit(false);
        // Waits for the first layout so the view has a size before the first frame, "1.bin", is
        // set; the listener removes itself so this runs once.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bitmap bmp = BitmapFactory.decodeFile(filePath + "/1.bin");
                imageView.setBitmap(bmp);
            }
        });

        fps = 20;
        // Integer division gives whole seconds: 90 frames at 20 fps give a duration of 4, and the
        // last 10 frames fall outside the range.
        duration = frames / fps;
        startTime = 0;
        endTime = duration;


        mPlayDuration.setText(formatTime(endTime - startTime));
        mStartTimeText.setText(formatTime(startTime));
        mEndTimeText.setText(formatTime(endTime));
        // The last tick is the duration, and pin indices are used as seconds from here on.
        mDurationEditor.setTickEnd(duration);
        mDurationEditor.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            // The last known pin indices let the listener tell which pin moved.
            int leftIndex = mDurationEditor.getLeftIndex();
            int rightIndex = mDurationEditor.getRightIndex();

            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // A pin outside 0..duration is pushed back inside, keeping the other end of the
                // range.
                if (leftPinIndex < 0) {
                    mDurationEditor.setRangePinsByValue(0, endTime);
                } else if (rightPinIndex > duration) {
                    mDurationEditor.setRangePinsByValue(startTime, duration);
                } else {
                    if (leftPinIndex < rightPinIndex) {
                        // Moving either pin resets pts to the start frame, so playback jumps to
                        // the range start: a start of 2 s gives pts 40 at 20 fps.
                        if (leftIndex != leftPinIndex) {
                            leftIndex = startTime = leftPinIndex;
                            pts = startTime * fps;
                            mStartTimeText.setText(formatTime(startTime));
                        } else if (rightIndex != rightPinIndex) {
                            rightIndex = endTime = rightPinIndex;
                            pts = startTime * fps;
                            mEndTimeText.setText(formatTime(endTime));
                        }
                    } else {
                        // The pins met or crossed, so the moved pin is set back to keep a
                        // one-second range: with the end at 3, dragging the left pin onto it gives
                        // 2..3.
                        if (leftIndex != leftPinIndex) {
                            mDurationEditor.setRangePinsByValue(endTime - 1, endTime);
                        } else if (rightIndex != rightPinIndex) {
                            mDurationEditor.setRangePinsByValue(startTime, startTime + 1);
                        }
                    }
                }
            }
        });

        mPlayingIndicatorContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPlayingIndicatorContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Width minus start and end padding is the distance the playing indicator can
                // travel.
                mPlayingIndicatorScope = mPlayingIndicatorContainer.getWidth() - mPlayingIndicatorContainer.getPaddingStart() - mPlayingIndicatorContainer.getPaddingEnd();
            }
        });

        // Preview starts at once, from pts 0.
        playImageVideo(filePath, frames);

        String[] items = getResources().getStringArray(R.array.blur);
        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_select, items);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        mBlurSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editor.putInt("blur_index", position);
                // commit writes synchronously, so the saved index is read back correctly below.
                editor.commit();

                if (position == 0) {
                    imageView.refreshTemplates(false, 30);

                } else {
                    imageView.refreshTemplates(true, position * 10);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mBlurSpinner.setAdapter(adapter);
        // Restores the saved blur index, 0 if none; the listener is already set, so the restored
        // choice is applied to the image view as well.
        int blur = sp.getInt("blur_index", 0);
        mBlurSpinner.setSelection(blur);

        // With several devices the blur mark is hidden but still keeps its space in the layout.
        if (devices!=null&&devices.length>1) {
            mBlurMarkLayout.setVisibility(View.INVISIBLE);
        }

        // Only content type 3 hides the quality mark and enables the switch; any other type shows
        // the mark and forces the switch off, so onSend reads false.
        if(contentType == 3){
            qualityMarkLayout.setVisibility(View.GONE);
            qualitySwitch.setEnabled(true);
        }else{
            qualityMarkLayout.setVisibility(View.VISIBLE);
            qualitySwitch.setChecked(false);
            qualitySwitch.setEnabled(false);
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes the current layout to the image view each time the fragment resumes.
        imageView.setDevices(devices);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag ends the playback loop at its next check, at most one frame delay
        // later.
        playImageVideoControl = false;
    }

    @Override
    public void onDestroy() {
        // The loop is stopped and the subscriptions disposed before the views are unbound.
        playImageVideoControl = false;
        mDisposables.dispose();
        mUnbinder.unbind();
        super.onDestroy();
    }

    /* ----------------------------------------------------------------------------------------------------- */

    private boolean checkJointNew() {
        //只有一个设备的时候
        if(keys.length<2){
            // With fewer than two devices there is no grid, so the caller uses each device's
            // stored coordinates.
            return false;
        }
        //不是新联装
        int jointModelCount = 0;
        // If every device reports joint model 1, the grid layout is skipped and false is returned.
        for (String key : keys) {
            Device device = UdpService.devices.get(key);
            int joinModel = device.deviceParameter.getJoint_model();
            if(joinModel == 1){
                jointModelCount++;
            }
        }
        if(jointModelCount == keys.length){
            return false;
        }


        //计算坐标
        List<DeviceCircle> deviceList = new ArrayList<>();
        String[] name;
        int row = 0;
        int col = 0;
        int maxRow = 0;
        int maxCol = 0;
        // Each device name must be "col-row" with two non-zero integers; on any other name false
        // is returned before devices is assigned, so the partial list is dropped.
        for (String key : keys) {
            Device device = UdpService.devices.get(key);
            String deviceName = device.deviceParameter.getDevice_name();
            name = deviceName.split("-");
            if(name==null||name.length!=2){
                return  false;
            }
            try {
                col = Integer.parseInt(name[0]);
                row = Integer.parseInt(name[1]);
                if(col==0||row==0) {
                    return false;
                }
            } catch (Exception exception) {
                return false;
            }
            maxCol = Math.max(col, maxCol);
            maxRow = Math.max(row, maxRow);

            // Levels alternate like a checkerboard: an even col + row gives 1, an odd one 2.
            int level = (((col+row)%2)==0)?1:2;
            // Row and column become zero-based with a 400 pitch; x comes from the row and y from
            // the column. "2-3" gives level 2, x 800, y 400.
            DeviceCircle deviceCircle = new DeviceCircle(key, (--row)*400,(--col)*400, 556, level);
            deviceList.add(deviceCircle);
        }

        devices = new DeviceCircle[keys.length];
        int x = 0;
        for (DeviceCircle deviceCircle : deviceList) {
            // Copies into the array, lowering each level by one to 0 or 1.
            devices[x] = new DeviceCircle(deviceCircle.key, deviceCircle.x, deviceCircle.y, 556, deviceCircle.level-1);
            x++;
        }
        //计算坐标
        calculCoordinates(false);
        return true;
    }

    //重新计算坐标
    @Override
    public void calculCoordinates(boolean isRefresh) {
        // The bounding box starts from the first circle and widens over all of them, including
        // each diameter.
        int minX = devices[0].x;
        int minY = devices[0].y;
        int maxX = (devices[0].x + devices[0].diam);
        int maxY = (devices[0].y + devices[0].diam);

        for (DeviceCircle deviceCircle : devices) {
            minX = Math.min(minX, deviceCircle.x);
            minY = Math.min(minY, deviceCircle.y);
            maxX = Math.max(maxX, (deviceCircle.x + deviceCircle.diam));
            maxY = Math.max(maxY, (deviceCircle.y + deviceCircle.diam));
        }

        int w = maxX - minX;
        int h = maxY - minY;
        // The longer side is scaled to the app's circle diameter: circles at x 0 and 400 with y 0
        // give w 956, h 556, and rate = circle diameter / 956.
        int max = Math.max(w, h);
        double rate = App.getInstance().getCircleDiam() / max;

        for (DeviceCircle deviceCircle : devices) {
            // Positions are shifted so the box starts at 0, then scaled; the casts truncate to
            // whole pixels.
            deviceCircle.x = (int) ((deviceCircle.x - minX) * rate);
            deviceCircle.y = (int) ((deviceCircle.y - minY) * rate);
            deviceCircle.diam = (int) (deviceCircle.diam * rate);
        }

        w = (int) (w * rate);
        h = (int) (h * rate);

        mCircleView.setDevices(devices, w, h);

        imageView.refreshSize(w, h);

        // On a refresh both views are updated at once; otherwise onResume sets them.
        if (isRefresh) {
            imageView.setDevices(devices);
            mCircleView.refresh();
        }
    }

    @OnClick({R.id.play_and_pause, R.id.rotate_left, R.id.rotate_right, R.id.symmetry_x, R.id.symmetry_y})
    void doClick(View v) {
        switch (v.getId()) {
            case R.id.play_and_pause:
                // While playback runs, clearing the flag stops it and the subscriber restores the
                // play icon; otherwise playback restarts from the current pts.
                if (isPlayImageVideo) {
                    playImageVideoControl = false;
                } else {
                    playImageVideo(filePath, frames);
                }
                break;
            case R.id.rotate_left:
                imageView.rotateLeft();
                break;
            case R.id.rotate_right:
                imageView.rotateRight();
                break;
            case R.id.symmetry_x:
                imageView.symmetryX();
                break;
            case R.id.symmetry_y:
                imageView.symmetryY();
                break;
        }
    }

    /**
     * Number of the last frame shown, which is also the next file's index minus one; it is written
     * by the range bar on the UI thread and by the playback loop on the io thread.
     */
    int pts;

    /**
     * Volatile so the io-thread loop sees stop requests made on the UI thread.
     */
    volatile boolean playImageVideoControl = false;
    boolean isPlayImageVideo = false;

    void playImageVideo(String path,  int frames) {
        // A missing folder or no frames returns at once, leaving the flags and icon unchanged.
        if (!new File(path).exists()||frames < 1) {
            return;
        }

        playImageVideoControl = true;
        mPlayAndPause.setImageResource(R.drawable.image_pause);
        // One frame delay in milliseconds: 50 at 20 fps.
        long delay = 1000/fps;
        mDisposables.add(Observable.fromCallable(() -> {
            isPlayImageVideo = true;

            // pts is raised before it is used, so from 0 the first file loaded is "1.bin".
            while (pts < frames && playImageVideoControl) {
                pts++;
                String bmpPath = path + "/"+ pts + ".bin";
                Bitmap bmp = BitmapFactory.decodeFile(bmpPath);
                // The frame is decoded on the io thread and only the view updates are posted to
                // the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.refreshBitmap(bmp);
                        // The indicator moves by the shown fraction of all frames times the
                        // measured width.
                        mPlayingIndicator.setTranslationX(pts / (float) frames * mPlayingIndicatorScope);
                        mPlayDuration.setText(formatTime((int) ((pts / (double) frames) * (endTime - startTime))));
                    }
                });

                //播放到末尾后回到起始帧
                if (pts >= Math.min(frames, endTime * fps)) {
                    pts = startTime * fps;
                }

                Thread.sleep(delay);
            }

            // The result is unused; once the loop ends, the subscriber clears the running flag and
            // shows the play icon on the main thread.
            return 0;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    isPlayImageVideo = false;
                    mPlayAndPause.setImageResource(R.drawable.image_play);
                }));
    }

    /**
     * Truncates to whole seconds: 3.9 shows as "3s".
     */
    final String formatTime(float seconds) {
        return String.format("%ds", (int) seconds);
    }

    /**
     * Length in whole seconds at the preview fps; also the range bar's last tick.
     */
    private int duration;
    @BindView(R.id.quality_layout_mark)
    LinearLayout qualityMarkLayout;
    @BindView(R.id.quality_switch)
    SwitchButton qualitySwitch;

    /**
     * fps is 20 for the preview and is capped at 15 when sending.
     */
    private int fps;
    /**
     * startTime and endTime are the range in whole seconds, taken from the pin indices.
     */
    int startTime;
    int endTime;

    @Override
    public MediaFile onSend(String title) {

        //清晰模式
        boolean qualityFlag = qualitySwitch.isChecked();

        // Stops the preview before clipping; the loop ends at its next check.
        playImageVideoControl = false;
        App.isAudioExtractFinish = true;

        JpgBinTool jpgBinTool = null;

        if(keys.length>0) {
            if(UdpService.devices.containsKey(keys[0])) {
                Device device = UdpService.devices.get(keys[0]);

                // The first device's JPEG size goes into a static size used by ResizableImageView.
                ResizableImageView.CIRCLE_CLIP_SIZE = device.deviceParameter.getJpg_size();

                // fps is lowered to the device's maximum and stays lowered for any later preview
                // in this fragment.
                fps = Math.min(fps, device.deviceParameter.getMax_fps());

                // Content type 2 turns clipping off, type 3 builds a JpgBinTool from the device's
                // transcoding settings and leaves noClipping as it was, and any other type turns
                // clipping on.
                if (device.deviceParameter.getContent_type() == 2) {
                    imageView.noClipping = true;
                } else if (device.deviceParameter.getContent_type() == 3) {
                    jpgBinTool = new JpgBinTool(device.getTranscoding().getLedNum(), device.getTranscoding().getRows(),
                            device.getTranscoding().getDirection(), 1, device.getTranscoding().getAdjustData(),
                            device.getTranscoding().getRatioData(),  device.getTranscoding().getDeliveryTimes(), device.getTranscoding().getLightBarNum(),device.getTranscoding().getQuality());
                } else {
                    imageView.noClipping = false;
                }
            }
        }


        // The clip and the frame count of the returned item both use 15 fps, or the device's lower
        // limit. For example, a 0–4 s range gives 4000 ms and 60 frames.
        fps = Math.min(fps, 15);
        // Clips the preview frames in filePath for the chosen range at the final fps, passing the
        // tool and quality flag.
        imageView.clipResources(filePath, startTime, endTime, fps, jpgBinTool, qualityFlag);

        fileName = title;
        // An empty title is replaced by "VID_" and the current time string.
        if (fileName.isEmpty()) {
            fileName = "VID_" + AppUtil.getCurrentTimeString();
        }

        final MediaFile item = new MediaFile(2, "clipimage", fileName, (endTime - startTime)*1000, (endTime - startTime) * fps);

        // After a one-second wait on an io thread, each key's device is marked ready on the main
        // thread; the item is returned before that happens.
        Observable.<Integer>create(emitter -> {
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


        return item;
    }


}
