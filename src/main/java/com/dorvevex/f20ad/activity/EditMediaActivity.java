/*
 * Lets the user edit one media item and send it to a set of devices. The item comes from the
 * intent data, with extras for the target device keys, a name, a type code, a frame count and a
 * path. When there is no type code, the item may first be copied to a local cache file on an IO
 * thread while a progress dialog shows. An editing fragment is then chosen, by the type code or
 * else by the item's MIME type, and hosted in R.id.content. The send button checks the name typed
 * in the title bar against the names of files already on the target devices. It then asks the
 * fragment for a MediaFile and returns that file with the device keys as the activity result.
 */
package com.dorvevex.f20ad.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.CustomDialog;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.connect.Device;
import com.dorvevex.f20ad.connect.MessageWrap;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.fragment.EditImageMediaFragment;
import com.dorvevex.f20ad.fragment.EditImageVideoFragment;
import com.dorvevex.f20ad.fragment.EditVideoMediaFragment;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.protocol.DeviceCircle;
import com.dorvevex.f20ad.protocol.DeviceFile;
import com.dorvevex.f20ad.protocol.Send;
import com.dorvevex.f20ad.utilities.FileUtil;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.dorvevex.f20ad.view.PaintView;
import com.dorvevex.f20ad.view.TitleBarWithBack;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditMediaActivity extends AppCompatActivity {
    /**
     * Static, so one list is shared by every instance of this activity and outlives each of them.
     */
    public static LinkedList<PaintView.PathBean> paths = new LinkedList<PaintView.PathBean>();

    public static final String ACTION_NEW_MEDIA_FILE = "com.xddzkj.rainbowifi.action.NEW_MEDIA_FILE";
    public static final String ARG_URI = "uri";
    public static final String EXTRA_DEVICE_ADDRESS = "com.3display.extra.DEVICE_ADDRESS";
    public static final String EXTRA_MEDIA_FILE = "com.xddzkj.rainbowifi.extra.MEDIA_FILE";

    private String TAG = "wyt " + EditMediaActivity.class.getSimpleName();
    public static final String EXTRA_DEVICES = "com.dorvevex.f20ad.extra.devices";
    public static final String EXTRA_MEDIA_NAME = "com.3ddisplay.extra.MEDIA_NAME";
    public static final String EXTRA_MEDIA_PATH = "com.3ddisplay.extra.MEDIA_PATH";
    public static final String EXTRA_MEDIA_FRAMES = "com.f20ad.extra.MEDIA_FRAMES";
    public static final String EXTRA_MEDIA_TYPE = "com.f20ad.extra.MEDIA_TYPE";
    public static final String EXTRA_DEVICE_KEY = "com.dorvevex_f20ad.extra.key";

    public static final String FOLDER_CLIP_VIDEO = "clipvideo";
    public static final String FOLDER_CLIP_IMAGE = "clipimage";

    /**
     * Filled by ButterKnife.bind in onCreate: the title bar holds the file name the user types,
     * and the title action button triggers the send.
     */
    @BindView(R.id.title_bar)
    TitleBarWithBack mTitleBar;
    @BindView(R.id.title_action)
    Button mSend;

    /**
     * Names of files already on any target device, each kept once and gathered in onCreate. The
     * send check rejects a name found here, and the default-name helpers step around these names.
     */
    private List<String> fileList = new ArrayList<>();
    /**
     * First holds the cache-copy subscription, then is replaced in onComplete by the send-button
     * click subscription; onDestroy disposes whichever one is current.
     */
    private Disposable mDisposable;
    /**
     * Keys into UdpService.devices for the target devices; they go back to the caller under
     * "sendkeys".
     */
    private String[] sendKeys;
    private MediaFile sendFile;
    /**
     * Cast to OnSendListener when sending and to OnRefreshListener in the joint checks, so the
     * hosted fragment has to implement both.
     */
    private Fragment mFragment;

    CustomDialog progressDialog;
    /**
     * Starts as EXTRA_MEDIA_PATH and may be replaced on the IO thread by the path of the cached
     * copy. For type code 0 it is used as a folder whose 1.bin is opened.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_edit_media);
        ButterKnife.bind(this);

        // When the activity is recreated, the fragment manager restores the hosted fragment, so
        // that fragment is taken up instead of a second one being added.
        this.sendKeys = getIntent().getStringArrayExtra(EXTRA_DEVICES);
        String fileName = getIntent().getStringExtra(EXTRA_MEDIA_NAME);
        // -1 means no type code was given, so the fragment is chosen from the MIME type of the
        // intent data.
        int fileType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, -1);
        int fileFrames = getIntent().getIntExtra(EXTRA_MEDIA_FRAMES, 0);
        filePath = getIntent().getStringExtra(EXTRA_MEDIA_PATH);
        String deviceAddress = getIntent().getStringExtra(EXTRA_DEVICE_ADDRESS);
        Uri mediaUri = getIntent().getData();
        // Without intent data the activity closes here, before the copy subscription and the
        // EventBus registration.
        if (mediaUri == null) {
            UIUtil.showToast(R.string.edit_media_toast_no_media_file);
            finish();
            return;
        }

        // The emitter never calls onNext. It ends with onComplete, or with onError if the copy
        // throws.
        Observable.create((ObservableEmitter<Integer> emitter) -> {
            // Copies only for type code -1, and then only on Android 10 and later or when no
            // usable path was passed. Example: type -1 on API 28 with a non-blank path skips the
            // copy and uses that path as it is.
            if (fileType == -1 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || filePath == null || filePath.trim().isEmpty())) {
                // The emitter runs on an IO thread, so the dialog is shown through the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
                // Written on the IO thread and read in onComplete, which observeOn moves to the
                // main thread after this write.
                filePath = FileUtil.cacheFile(mediaUri);

            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposed in onDestroy if the activity goes before the copy ends.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception from the copy closes the activity with the damaged-file
                        // toast.
                        closeProgressDialog();
                        UIUtil.showToastForLong(R.string.tip_file_damaged);
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        closeProgressDialog();

                        Log.d(TAG, "fileType: " + fileType);

                        // A blank path after the copy step means no usable copy was produced.
                        if (fileType == -1 && (filePath == null || filePath.trim().isEmpty())) {
                            UIUtil.showToastForLong(R.string.tip_file_damaged);
                            finish();
                            return;
                        }

                        // On recreation the fragment already restored in R.id.content is reused,
                        // and the add at the end is skipped.
                        if (savedInstanceState != null) {
                            mFragment = getSupportFragmentManager().findFragmentById(R.id.content);
                        } else if (fileType == -1) {
                            String type = getContentResolver().getType(mediaUri);
                            // An item whose type cannot be resolved closes the activity without a
                            // message.
                            if (type == null) {
                                finish();
                                return;
                            }

                            Log.d(TAG, "type: " + type);

                            // A generic binary stream is handled as video.
                            if (type.equals("application/octet-stream")) {
                                mFragment = EditVideoMediaFragment.newInstance(sendKeys, mediaUri, fileName, filePath, deviceAddress);
                            } else {
                                // Takes the part before the slash, e.g. "video/mp4" gives "video".
                                String typePrefix = type.substring(0, type.indexOf('/'));
                                Log.d(TAG, "typePrefix: " + typePrefix);

                                switch (typePrefix) {
                                    case "video":
                                        try {
                                            // A negative duration counts as a video that failed to
                                            // load, and so does any exception while reading it.
                                            if (EditVideoMediaFragment.getVideoDuration(mediaUri) < 0) {
                                                UIUtil.showToast(R.string.edit_media_toast_video_failed_to_load);
                                                finish();
                                                return;
                                            }
                                            mFragment = EditVideoMediaFragment.newInstance(sendKeys, mediaUri, fileName, filePath, deviceAddress);
                                        } catch (Exception e) {
                                            UIUtil.showToast(R.string.edit_media_toast_video_failed_to_load);
                                            finish();
                                            return;
                                        }
                                        break;
                                    case "image":
                                        // Animated GIFs such as "image/gif" are refused.
                                        if (type.contains("gif")) {
                                            UIUtil.showToast(R.string.edit_media_toast_gif_not_support);
                                            finish();
                                            return;
                                        }
                                        // The image fragment is given the local path, not the URI.
                                        mFragment = EditImageMediaFragment.newInstance(sendKeys, filePath, fileName, deviceAddress);
                                        break;
                                    // Any other family, such as audio, closes the activity without
                                    // a toast.
                                    default:
                                        finish();
                                        return;
                                }
                            }
                        } else if (fileType == 0) {
                            // For type code 0 the image is read from "<filePath>/1.bin".
                            mFragment = EditImageMediaFragment.newInstance(sendKeys, filePath + "/" + 1 + ".bin", fileName, deviceAddress);
                        } else if (fileType == 1) {
                            mFragment = EditVideoMediaFragment.newInstance(sendKeys, mediaUri, fileName, filePath, deviceAddress);
                        } else if (fileType == 2) {
                            // For type code 2 the fragment gets the folder together with the frame
                            // count.
                            mFragment = EditImageVideoFragment.newInstance(sendKeys, filePath, fileFrames, fileName, deviceAddress);
                        }


                        if (savedInstanceState == null) {
                            getSupportFragmentManager().beginTransaction().add(R.id.content, mFragment, "").commit();
                        }
                        // Registered only after the fragment exists, so a tap can never reach
                        // onSend before mFragment is set.
                        mDisposable = RxView.clicks(mSend)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(o -> {
                                    // Sending is refused while the media path contains a space;
                                    // the toast shown is the name error.
                                    if (filePath.contains(" ")) {
                                        UIUtil.showToastForLong(R.string.edit_media_name_err);
                                        return;
                                    }

                                    // The checks run in this order: empty name, a name already on
                                    // a device, more than 40 UTF-8 bytes. Example: 40 ASCII
                                    // letters pass, but 14 CJK characters at 3 bytes each make 42
                                    // bytes and are refused.
                                    String fileName = mTitleBar.getFileName();
                                    try {
                                        if (fileName.equals("")) {
                                            mTitleBar.setFileNameError(true);
                                            UIUtil.showToast(R.string.device_playlist_toast_name_null);
                                        } else if (fileList.contains(fileName)) {
                                            UIUtil.showToast(getString(R.string.device_playlist_toast_name_repeat, fileName));
                                        } else if (fileName.getBytes("UTF-8").length > 40) {
                                            UIUtil.showToast(R.string.device_playlist_toast_name_too_long);
                                        } else {
                                            // Cleared before the fragment prepares the file.
                                            App.isCancelSend = false;
                                            sendFile = ((OnSendListener) mFragment).onSend(fileName);
                                            // null: the fragment refused (e.g. the clip span) and said why.
                                            if (sendFile == null) return;
                                            Bundle bundle = new Bundle();
                                            bundle.putStringArray("sendkeys", sendKeys);
                                            bundle.putParcelable("sendfile", sendFile);
                                            // The result is the launch intent with "sendkeys" and
                                            // "sendfile" added to it.
                                            setResult(RESULT_OK, getIntent().putExtras(bundle));
                                            finish();
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        // UTF-8 is a charset every Java platform must support, so
                                        // this branch only prints.
                                        e.printStackTrace();
                                    }
                                });
                    }
                });


        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        // Removes clip folders left over from earlier edits, but not those of the restored
        // fragment. A failure is only logged.
        String path;
        try {
            if (savedInstanceState == null) {
                path = String.format("%s/%s/", App.getInstance().getMediasFolder(), FOLDER_CLIP_VIDEO);
                FileUtil.delete(new File(path));
                path = String.format("%s/%s/", App.getInstance().getMediasFolder(), FOLDER_CLIP_IMAGE);
                FileUtil.delete(new File(path));
            }
        } catch (Exception e) {
            Log.d("wyt123", "onCreate: " + e.getMessage());
        }

        // Resets each target device's send state and merges its file names. Example: if two
        // devices both hold "a", it is added once.
        for (String key : sendKeys) {
            Device device = UdpService.devices.get(key);
            device.resetSend();
            for (DeviceFile d : device.files) {
                if (!fileList.contains(d.getName())) {
                    fileList.add(d.getName());
                }
            }
        }

        // Runs before the copy finishes, so the suggested name is already in the title bar when
        // the editor appears.
        mTitleBar.setFileName(generateDefaultFileName(fileName, fileType, mediaUri));
    }

    /**
     * A non-blank preferred name is trimmed and made unique. Otherwise the name is a prefix plus a
     * counter that starts at the list size plus one and rises until it is free. Example: with
     * {"IMG_3", "x"} the counter starts at 3, "IMG_3" is taken, so the result is "IMG_4".
     */
    private String generateDefaultFileName(String preferredName, int fileType, Uri mediaUri) {
        if (preferredName != null && !preferredName.trim().isEmpty()) {
            return ensureUniqueFileName(preferredName.trim());
        }
        String prefix = resolveFileNamePrefix(fileType, mediaUri);
        int index = fileList.size() + 1;
        String candidate = prefix + index;
        while (fileList.contains(candidate)) {
            index++;
            candidate = prefix + index;
        }
        return candidate;
    }

    /**
     * The type code decides first, then the MIME family; anything unresolved falls back to "MD_".
     */
    private String resolveFileNamePrefix(int fileType, Uri mediaUri) {
        if (fileType == 0) {
            return "IMG_";
        }
        if (fileType == 1 || fileType == 2) {
            return "VID_";
        }
        if (mediaUri != null) {
            String type = getContentResolver().getType(mediaUri);
            if (type != null) {
                if (type.startsWith("image")) {
                    return "IMG_";
                }
                if (type.startsWith("video") || type.equals("application/octet-stream")) {
                    return "VID_";
                }
            }
        }
        return "MD_";
    }

    /**
     * Appends 1, 2, … until the name is free. Example: with "clip" and "clip1" taken, "clip" gives
     * "clip2". The length limit is checked only at send time.
     */
    private String ensureUniqueFileName(String baseName) {
        if (!fileList.contains(baseName)) {
            return baseName;
        }
        String candidate = baseName + "1";
        int suffix = 1;
        while (fileList.contains(candidate)) {
            suffix++;
            candidate = baseName + suffix;
        }
        return candidate;
    }

    /**
     * Makes sure the audio folder exists and empties it on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        File folder = App.getInstance().getAudioFolder();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileUtil.clearDir(folder);
    }

    /**
     * Returns early for fewer than two devices, or when every device already has joint model 1.
     * Names are parsed as in checkJoint, and any name that fails to parse ends the method. Unlike
     * checkJoint, it sends nothing and shows no dialog; it only asks the fragment to recalculate.
     */
    private void checkJointNew() {
        if (sendKeys.length < 2) {
            return;
        }
        Device device;
        int oldJoint = 0;
        for (String key : sendKeys) {
            device = UdpService.devices.get(key);
            if (device.deviceParameter.getJoint_model() == 1) {
                oldJoint++;
            }
        }

        if (oldJoint == sendKeys.length) {
            return;
        }

        List<DeviceCircle> circles = new ArrayList<>();
        int maxX = 0, maxY = 0;
        for (String key : sendKeys) {
            device = UdpService.devices.get(key);
            String name = device.deviceParameter.getDevice_name();
            String[] coor = name.split("-");
            if (coor == null || coor.length != 2) return;
            int x, y;
            try {
                x = Integer.parseInt(coor[0]);
                y = Integer.parseInt(coor[1]);
                if (x == 0 || y == 0) return;
            } catch (Exception e) {
                return;
            }
            maxX = Math.max(x, maxX);
            maxY = Math.max(y, maxY);
            int level = (x + y) % 2 == 0 ? 1 : 2;
            // Example: the name "2-3" gives 400*(3-1)=800, then 400*(2-1)=400, and level 2 because
            // 2+3 is odd. The maxima are taken first, while x and y are still 1-based.
            DeviceCircle c = new DeviceCircle(key, 400 * (--y), 400 * (--x), 556, level);
            circles.add(c);
        }
        ((OnRefreshListener) mFragment).calculCoordinates(true);
    }

    /**
     * Device names must be "x-y" with non-zero integers. Any other name ends the check silently.
     */
    private void checkJoint() {
        // Returns when there are fewer than two target devices.
        if (sendKeys.length < 2) {//至少两个点才需要验证是否坐落在规整的坐标系
            return;
        }
        Device device;
        List<DeviceCircle> circles = new ArrayList<>();
        int maxX = 0, maxY = 0;
        boolean isSame = true;
        for (String key : sendKeys) {
            device = UdpService.devices.get(key);
            String name = device.deviceParameter.getDevice_name();
            String[] coor = name.split("-");
            if (coor == null || coor.length != 2) return;
            int x, y;
            try {
                x = Integer.parseInt(coor[0]);
                y = Integer.parseInt(coor[1]);
                if (x == 0 || y == 0) return;
            } catch (Exception e) {
                return;
            }
            maxX = Math.max(x, maxX);
            maxY = Math.max(y, maxY);
            int level = (x + y) % 2 == 0 ? 1 : 2;//奇偶层，1,2层
            // The pre-decrements turn the 1-based name values into 0-based grid steps of 400. The
            // maxima above keep the 1-based values.
            DeviceCircle c = new DeviceCircle(key, 400 * (--y), 400 * (--x), 556, level);
            circles.add(c);
            // A device counts as unchanged only if its stored x and y match and its stored level
            // plus 1 equals the circle level: devices store 0 or 1, while circles use 1 or 2.
            if (c.x != device.deviceParameter.getCoordinate_x() ||
                    c.y != device.deviceParameter.getCoordinate_y() ||
                    c.level != device.deviceParameter.getCoordinate_level() + 1) {
                isSame = false;
            }
        }
        // No dialog when nothing would change, when either maximum is above 10, or at exactly 10
        // by 10. Example: devices up to "3-10" still get the dialog if any device differs.
        if (isSame || maxX > 10 || maxY > 10 || (maxX == 10 && maxY == 10)) {
            return;
        }
        new MaterialDialog.Builder(this)
                .content(R.string.edit_media_tip_autojoint)
                .positiveText(R.string.all_ok)
                .negativeText(R.string.all_cancel)
                .onPositive((dialog, which) -> {
                    //开始设置坐标
                    for (DeviceCircle d : circles) {
                        // Each device is updated locally first, and the command is then built from
                        // the stored values, with the level turned back to 0 or 1.
                        Device dv = UdpService.devices.get(d.key);
                        dv.deviceParameter.setCoordinate_x(d.x);
                        dv.deviceParameter.setCoordinate_y(d.y);
                        dv.deviceParameter.setCoordinate_level(d.level - 1);
                        // The short casts hold, since a grid of at most 10 gives at most
                        // 400*(10-1)=3600.
                        dv.commandSend(Send.SetCoord((short) dv.deviceParameter.getCoordinate_x(), (short) dv.deviceParameter.getCoordinate_y(), dv.deviceParameter.getCoordinate_level(), false));
                    }
                    ((OnRefreshListener) mFragment).calculCoordinates(true);
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Disposes only the subscription currently held in mDisposable.
        if (mDisposable != null) mDisposable.dispose();
    }

    @OnClick({R.id.back})
    void doClick(View v) {
        // Routes the on-screen back button through onBackPressed, so it gets the same confirmation
        // as the system back.
        if (v.getId() == R.id.back) onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only the positive button calls super.onBackPressed, which closes the activity without
        // setting a result.
        new MaterialDialog.Builder(this)
                .content(R.string.edit_media_dialog_quit_content)
                .positiveText(R.string.all_submit)
                .negativeText(R.string.all_cancel)
                .onPositive((dialog, which) -> super.onBackPressed())
                .show();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(MessageWrap message) {
        message.getEvent();
    }

    /**
     * Built once and not cancelable, so the user cannot dismiss it while the copy runs.
     */
    void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomDialog(this, R.layout.dialog_progress_fadingcircle);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * The reference is dropped, so the next show builds a new dialog.
     */
    void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Implemented by the hosted fragment, which turns its edit into a MediaFile; a fragment
     * without it fails with ClassCastException when the user sends.
     */
    public interface OnSendListener {
        MediaFile onSend(String fileName);
    }

    /**
     * Called with true after device coordinates are set or checked, so the fragment recalculates
     * its layout.
     */
    public interface OnRefreshListener {
        void calculCoordinates(boolean recalc);
    }
}
