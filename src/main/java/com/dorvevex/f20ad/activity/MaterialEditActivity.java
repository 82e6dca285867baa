/*
 * Lets the user pick a still image, a video or a stored frame sequence, preview it with a template
 * frame sequence, trim a time range and save the combined frames as a new local resource. A
 * template activity is opened first; it returns a frame count, and its frames are read as numbered
 * .bin files from the media folder's tempimage directory. Choosing a source sets sourceType, shows
 * the matching preview view and stops earlier playback, while the template loop and the
 * frame-sequence loop run on io threads and post bitmaps to the UI thread. Saving writes numbered,
 * JPEG-compressed .bin frames into a new local_N folder and inserts a LocalResource row through
 * the DAO session.
 */
package com.dorvevex.f20ad.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appyvet.materialrangebar.RangeBar;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.CustomDialog;
import com.dorvevex.f20ad.MyGlideEngine;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.connect.MessageWrap;
import com.dorvevex.f20ad.libjpeg.Libjpeg;
import com.dorvevex.f20ad.lwplayer.OnLWProgressListener;
import com.dorvevex.f20ad.lwplayer.UriToPathUtil;
import com.dorvevex.f20ad.model.LocalResource;
import com.dorvevex.f20ad.model.Template;
import com.dorvevex.f20ad.utilities.FileUtil;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.dorvevex.f20ad.view.ImageGestureView;
import com.dorvevex.f20ad.view.VideoGestureView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaterialEditActivity extends AppCompatActivity implements CustomDialog.OnCenterItemClickListener, OnLWProgressListener {
    /**
     * Intent extra key for the Template parcelable; the same key passes the template on to
     * WebViewActivity when a template of a type other than 0 is opened.
     */
    public static final String EXTRA_TEMPLATE = "com.dorvevex.f20ad.extra.TEMPLATE";

    private static final String TAG = "wyt MaterialEdit";
    /**
     * Request codes that onActivityResult switches on: the local gallery picker, the cloud
     * resource list and the template editor.
     */
    private static final int REQUEST_CODE_CHOOSE_MEDIA_LOCAL = 0;
    private static final int REQUEST_CODE_CHOOSE_MEDIA_CLOUD = 1;
    private static final int REQUEST_CODE_CHANGE_TEMPLATE = 2;
    /**
     * Cap in pixels on the longer side of a decoded source image; decodeImageSafely first
     * subsamples by a power of two, then scales down exactly to this size if still needed.
     */
    private static final int MAX_IMAGE_SIDE = 4096;

    /**
     * Three source previews are bound here; each source setter makes one of videoView,
     * imagePlayView and imageView visible and hides the other two, while templatePlayView shows
     * the template frames.
     */
    @BindView(R.id.view_video_play)
    VideoGestureView videoView;
    @BindView(R.id.view_image_play)
    ImageGestureView imagePlayView;
    @BindView(R.id.view_template_play)
    ImageView templatePlayView;
    @BindView(R.id.view_image)
    ImageGestureView imageView;
    @BindView(R.id.play_progress)
    ProgressBar playProgress;
    @BindView(R.id.material_selector)
    TextView materialTextView;
    @BindView(R.id.template_selector)
    TextView templateTextView;
    @BindView(R.id.rangebar_view)
    ConstraintLayout rangeBarView;
    @BindView(R.id.text_starttime)
    TextView startTextView;
    @BindView(R.id.text_endtime)
    TextView endTextView;
    /**
     * Range bar whose pin indices are copied straight into the start and end fields and shown with
     * an s suffix, so each index is treated as one second.
     */
    @BindView(R.id.duration_editor)
    RangeBar mDurationEditor;
    @BindView(R.id.title_action)
    Button saveButton;

    /**
     * Holds the save and playback subscriptions so onDestroy can dispose them together.
     */
    private CompositeDisposable mDisposables;
    /**
     * Current source kind, which mergeSource branches on: -1 for none, 0 for a still image, 1 for
     * a video, 2 for a frame sequence.
     */
    private int sourceType = -1;
    Template template;
    private int screenWidth;
    /**
     * Frame count reported by the template activity; a value below 1 blocks saving and leaves the
     * template preview unchanged.
     */
    private int templateFrames = 0;
    /**
     * Created lazily by showProgressDialog and set back to null on close, so a show after a close
     * builds a new dialog.
     */
    CustomDialog progressDialog;

    /**
     * stopPlayTemplate asks the template loop to end; isPlayTemplate is true while a loop is
     * running, so a new loop waits for the old one to finish.
     */
    boolean stopPlayTemplate = false;
    boolean isPlayTemplate = false;

    /**
     * Folder of the frame sequence being previewed; mergeSource reads the numbered source frames
     * from it.
     */
    String playImageVideoPath = "";
    /**
     * playImageVideoControl keeps the frame-sequence loop going, and isPlayImageVideo is true from
     * the loop's start until its completion callback.
     */
    boolean playImageVideoControl = false;
    boolean isPlayImageVideo = false;
    /**
     * Counts the frame-sequence loops started; a loop runs only while it is the latest one.
     */
    int playImageVideoCount;

    /**
     * Video source state: path of the picked file, pts as a frame counter advanced in onProgress,
     * lastPosition as the last whole second drawn on the progress bar, duration and fps from the
     * video info, and playStart and playEnd as the trimmed range in seconds.
     */
    String path;
    double pts;
    int lastPosition;
    long duration = 0;
    double fps;
    long playStart;
    long playEnd;

    /**
     * Frame-sequence state: vPts is the last frame number shown (1-based), vFps is read from the
     * resource's pts field, vDuration is its length, and vPlayStart and vPlayEnd are the trimmed
     * range in seconds.
     */
    int vPts;
    double vFps;
    long vDuration;
    long vPlayStart;
    long vPlayEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materialedit);
        ButterKnife.bind(this);

        mDisposables = new CompositeDisposable();
        // A missing extra leaves template null, and changeTemplate then returns without opening
        // anything.
        template = getIntent().getParcelableExtra(EXTRA_TEMPLATE);
        EventBus.getDefault().register(this);

        // Screen width is kept for calculateSize.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        // Deletes the clipimage and tempimage folders left by an earlier session, then creates the
        // localresource parent folder that mergeSource writes its local_N folders into.
        clearCache();
        String localResourcePath = String.format("%s/%s", App.getInstance().getMediasFolder(), "localresource");
        File file = new File(localResourcePath);
        if (!file.exists()) {
            file.mkdir();
        }

        // Opens the template editor at once; its result fills templateFrames and starts the
        // template preview.
        changeTemplate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Clearing the flags stops the frame-sequence loop, and closeTmeplatePlay stops the
        // template loop, at their next checks, before the subscriptions are disposed.
        playImageVideoControl = false;
        isPlayImageVideo = false;
        closeTmeplatePlay();
        videoView.release();
        mDisposables.dispose();

        // Removes this screen's generated frames and FileUtil's cached copies of picked files.
        clearCache();
        FileUtil.clearCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current source and template as they are.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_TEMPLATE:
                // The template activity reports how many frames it wrote to tempimage; a missing
                // extra gives 0, which setTemplate treats as no template.
                templateFrames = data.getIntExtra("frames", 0);
                setTemplate();
                break;
            case REQUEST_CODE_CHOOSE_MEDIA_CLOUD:
                LocalResource localResource = data.getParcelableExtra(CloudActivity.EXTRA_MEDIA_FILE);
                // Cloud resources are routed by type: 0 shows the thumbnail as a still image, 1
                // plays the location as a video, 2 previews the location as a frame sequence; any
                // other type is ignored.
                if (localResource.getType() == 0) {
                    setImageView(localResource.getThumbnail());
                } else if (localResource.getType() == 1) {
                    setVideoView(localResource.getLocation_url());
                } else if (localResource.getType() == 2) {
                    setImageVideoView(localResource);
                }
                break;
            case REQUEST_CODE_CHOOSE_MEDIA_LOCAL:
                // Only the first result is used, because both pickers allow a single selection.
                Uri uri = Matisse.obtainResult(data).get(0);
                String type = getContentResolver().getType(uri);
                // The resolved file path is stored in the field so the background step and
                // onComplete see the same value.
                path = UriToPathUtil.getRealPathFromUri(MaterialEditActivity.this, uri);
                Log.d(TAG, "onActivityResult: " + path);
                Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
                    // On Android 10 and later, or when no usable path resolved, the content is
                    // copied into a cache file on the io thread; the progress dialog is posted to
                    // the UI thread first because this block runs off it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || path == null || path.trim().isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog();
                            }
                        });
                        path = FileUtil.cacheFile(uri);
                    }
                    // Nothing is emitted, so only completion or an error reaches the observer on
                    // the main thread.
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
                                closeProgressDialog();
                                UIUtil.showToastForLong(R.string.tip_file_damaged);
                            }

                            @Override
                            public void onComplete() {
                                closeProgressDialog();
                                // A failed copy leaves the path null or blank, which is reported
                                // as a damaged file.
                                if (path == null || path.trim().isEmpty()) {
                                    UIUtil.showToastForLong(R.string.tip_file_damaged);
                                    return;
                                }
                                // The MIME type picks the preview: an unknown type only logs,
                                // generic binary is tried as a video, and otherwise the part
                                // before the slash selects image or video; any other top-level
                                // type does nothing.
                                if (type == null) {
                                    Log.d(TAG, "onActivityResult: null");
                                } else if (type.equals("application/octet-stream")) {
                                    // TODO 如果不支持，直接return
                                    setVideoView(path);
                                } else {
                                    // For example image/png gives image and is shown, while
                                    // image/gif is turned away with a toast below.
                                    String filetype = type.substring(0, type.indexOf('/'));
                                    switch (filetype) {
                                        case "image":
                                            // TODO 如果不支持，直接return
                                            if (type.contains("gif")) {
                                                UIUtil.showToast(R.string.edit_media_toast_gif_not_support);
                                                return;
                                            }
                                            setImageView(path);
                                            break;
                                        case "video":
                                            setVideoView(path);
                                            break;
                                    }
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread; when the event and key compare equal to the literals below, the
     * save dialog opened by mergeSource closes and a success toast is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(MessageWrap message) {
        String event = message.getEvent();
        String key = message.getKey();
        if (event == "mergevideo" && key == "VideoGestureView") {
            closeProgressDialog();
            UIUtil.showToast(R.string.all_success_save);
        }
    }

    @OnClick({R.id.material_selector, R.id.template_selector, R.id.title_action})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.material_selector:
                // Media source dialog with cancel, cloud, local picture and local video items; its
                // clicks come back to OnCenterItemClick.
                CustomDialog dialog = new CustomDialog(
                        this,
                        R.layout.dialog_select_media,
                        new int[]{R.id.click_cancel, R.id.click_cloud, R.id.click_local_pic, R.id.click_local_vid});
                dialog.setOwnerActivity(this);
                dialog.setOnCenterItemClickListener(this);
                dialog.show();
                break;
            case R.id.template_selector:
                changeTemplate();
                break;
            case R.id.title_action:
                // Saving needs at least one template frame.
                if (templateFrames < 1) {
                    UIUtil.showToast(R.string.materialedit_template_null);
                    return;
                }
                // With autoDismiss off, the name dialog stays open on invalid input; the input
                // callback dismisses it only when the name passes both checks.
                new MaterialDialog.Builder(this)
                        .title(R.string.device_playlist_dialog_file_edit_filename)
                        .content(R.string.device_manage_dialog_rename_content)
                        .input(getString(R.string.device_manage_dialog_rename_hint), "", false, (dialog1, input) -> {
                            String inputText = input.toString();
                            // Length is counted in UTF-8 bytes, so 20 allows twenty ASCII letters
                            // but only six three-byte CJK characters.
                            if (inputText.getBytes(Charset.forName("UTF-8")).length < 1) {
                                UIUtil.showToast(R.string.device_playlist_toast_name_null);
                            } else if (inputText.getBytes(Charset.forName("UTF-8")).length > 20) {
                                UIUtil.showToast(R.string.device_playlist_toast_name_too_long);
                            } else {
                                dialog1.dismiss();
                                mergeSource(inputText);
                            }
                        })
                        .autoDismiss(false)
                        .negativeText(R.string.all_cancel)
                        .onNegative((dialog1, which) -> {
                            dialog1.dismiss();
                        })
                        .positiveText(R.string.all_submit)
                        .show();
                break;
        }
    }

    /**
     * A type 0 template opens the painting screen only when its url holds the literal shown, and
     * does nothing otherwise; any other type opens the web view with the template. Both return
     * under REQUEST_CODE_CHANGE_TEMPLATE.
     */
    void changeTemplate() {
        if (template == null) return;
        if (template.getType() == 0) {
            if (template.getUrl().equals("PaintsActivity")) {
                startActivityForResult(new Intent(this, PaintsActivity.class), REQUEST_CODE_CHANGE_TEMPLATE);
            }
        } else {
            startActivityForResult(new Intent(this, WebViewActivity.class).putExtra(EXTRA_TEMPLATE, template), REQUEST_CODE_CHANGE_TEMPLATE);
        }
    }

    @Override
    public void OnCenterItemClick(CustomDialog dialog, View view) {
        // The chooser dialog is closed before any picker starts.
        dialog.dismiss();
        switch (view.getId()) {
            // The cloud list returns a LocalResource under REQUEST_CODE_CHOOSE_MEDIA_CLOUD.
            case R.id.click_cloud:
                // 打开云素材列表
                startActivityForResult(new Intent(this, CloudActivity.class), REQUEST_CODE_CHOOSE_MEDIA_CLOUD);
                break;
            // Single image pick without cropping; it returns under the local request code and is
            // classified there by MIME type.
            case R.id.click_local_pic:
                // 打开系统相册
                Matisse.from(this)
                        .choose(MimeType.ofImage(), true)
                        .showSingleMediaType(true)
                        .maxSelectable(1)
                        .isCrop(false)
                        .imageEngine(new MyGlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE_MEDIA_LOCAL);

                break;
            // The video pick shares the local request code with images, so onActivityResult
            // separates them by MIME type; falling into the cancel case only breaks.
            case R.id.click_local_vid:
                // 打开系统相册
                Matisse.from(this)
                        .choose(MimeType.ofVideo(), true)
                        .showSingleMediaType(true)
                        .maxSelectable(1)
                        .isCrop(false)
                        .imageEngine(new MyGlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE_MEDIA_LOCAL);
            case R.id.click_cancel:
            default:
                break;
        }
    }

    /**
     * Writes the merged frames for the current source into a new numbered folder and records them
     * as a LocalResource; three of the branches do the work on an io thread and insert the row and
     * close the dialog on the main thread.
     */
    void mergeSource(String filename) {
        // Same guard as the save button, for direct calls.
        if (templateFrames < 1) return;
        showProgressDialog();
        SharedPreferences sharedPreferences = getSharedPreferences("com.dorvevex.f20ad", MODE_PRIVATE);
        // A persisted counter names each saved resource local_N; it is raised and committed
        // synchronously before the work starts, so the next save gets the next number.
        int localNum = sharedPreferences.getInt("local_num", 0);

        // This local path hides the field of the same name inside this method and its lambdas.
        String path = String.format("%s/%s/%s", App.getInstance().getMediasFolder(), "localresource", "local_" + localNum);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("local_num", localNum + 1);
        editor.commit();

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (sourceType == 0) {
            // 这种写法为异步操作
            int viewwidth = imageView.getWidth();
            int viewheight = imageView.getHeight();
            Rect imagerect = new Rect(0, 0, viewwidth, viewheight);
            // The view size and the square clip are read on the UI thread before the work moves
            // off it; the same source bitmap is drawn under every template frame, so the result is
            // animated only when the template has several frames.
            Bitmap sourceImage = imageView.clipToSquare();
            mDisposables.add(Observable.fromCallable(() -> {
                // Output frames are numbered from 1, matching the template's 1.bin naming.
                for (int index = 1; index < templateFrames + 1; index++) {
                    Bitmap templateImage = BitmapFactory.decodeFile(String.format("%s/%s/%s.bin", App.getInstance().getMediasFolder(), "tempimage", index));
                    Bitmap bitmap = mergeImage(viewwidth, viewheight, imagerect, sourceImage, templateImage);
                    String savePath = path + "/" + index + ".bin";
                    File saveFile = new File(savePath);
                    // The empty file is created only when missing; an IOException is printed and
                    // the compressor is still called with the path.
                    if (!saveFile.exists()) {
                        try {
                            saveFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each merged frame is encoded by the native library at quality 100 into its
                    // .bin path.
                    Libjpeg libjpeg = new Libjpeg();
                    libjpeg.nativeCompressBitmap2(bitmap, 100, savePath);
                }

                return 0;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        // One frame is saved as mode 0 with fps 0; several frames as mode 2 at a
                        // fixed framerate of 20, with fps as templateFrames / 20 in integer
                        // division, so 50 frames give 2 and 10 frames give 0.
                        int mode = 0;
                        int framerate = 0;
                        int fps = 0;
                        if (templateFrames > 1) {
                            mode = 2;
                            framerate = 20;
                            fps = templateFrames / framerate;
                        }
                        LocalResource localResource = new LocalResource("local_" + localNum, filename, path + "/" + 1 + ".bin", mode, fps, path, framerate, templateFrames, 0);
                        // The DAO insert returns the new row id, which is only logged.
                        long id = App.getInstance().getDaoSession().getLocalResourceDao().insert(localResource);
                        Log.d(TAG, "mergeSource: insert id:" + id);
                        UIUtil.showToast(R.string.all_success_save);
                        closeProgressDialog();
                    }));

        } else if (sourceType == 1) {
            videoView.clipFrames((int) playStart, (int) playEnd, 20, templateFrames, path);
            // The gesture view cuts frames between playStart and playEnd at 20 per second, and the
            // row is inserted right after that call with the span times 20 as frame count, so a 3
            // s span gives 60; the progress dialog is closed later by onBusEvent.
            LocalResource localResource = new LocalResource("local_" + localNum, filename, path + "/" + 1 + ".bin", 2, (int) (playEnd - playStart), path, 20, (int) (playEnd - playStart) * 20, 0);
            App.getInstance().getDaoSession().getLocalResourceDao().insert(localResource);
        } else if (sourceType == 2) {
            // 这种写法为异步操作
            RectF rectf = imagePlayView.getBitmapMatrixRectF();
            // The source is drawn into the rectangle that getBitmapMatrixRectF reports for the
            // preview, with each edge truncated to an int.
            Rect imagerect = new Rect((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
            int viewwidth = imagePlayView.getWidth();
            int viewheight = imagePlayView.getHeight();
            // Number of source frames to merge is the chosen span times the frame rate, so a 2 to
            // 7 s range at 25 fps gives 125, read from 51.bin on.
            int videoFrames = (int) ((vPlayEnd - vPlayStart) * vFps);
            int firstFrame = (int) (vPlayStart * vFps);
            mDisposables.add(Observable.fromCallable(() -> {
                for (int index = 1; index < videoFrames + 1; index++) {
                    // Template frames cycle under the source: index modulo templateFrames, with a
                    // zero remainder mapped to the last frame, so with 10 template frames index 10
                    // uses 10.bin and index 11 uses 1.bin. The guard at the top keeps
                    // templateFrames at least 1, so the modulo never divides by zero.
                    int templateindex = templateFrames;
                    if (index % templateFrames != 0) templateindex = index % templateFrames;
                    Bitmap templateImage = BitmapFactory.decodeFile(String.format("%s/%s/%s.bin", App.getInstance().getMediasFolder(), "tempimage", templateindex));
                    // Source frames are offset by firstFrame, so the output starts at 1.bin while
                    // the input starts inside the trimmed range.
                    Bitmap sourceImage = BitmapFactory.decodeFile(String.format("%s/%s.bin", playImageVideoPath, firstFrame + index));
                    Bitmap bitmap = mergeImage(viewwidth, viewheight, imagerect, sourceImage, templateImage);
                    String savePath = path + "/" + index + ".bin";
                    File saveFile = new File(savePath);
                    if (!saveFile.exists()) {
                        try {
                            saveFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Libjpeg libjpeg = new Libjpeg();
                    libjpeg.nativeCompressBitmap2(bitmap, 100, savePath);
                }

                return 0;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        // The row stores the span in seconds, the source frame rate truncated to
                        // an int, and videoFrames as the frame count.
                        LocalResource localResource = new LocalResource("local_" + localNum, filename, path + "/" + 1 + ".bin", 2, (int) (vPlayEnd - vPlayStart), path, (int) vFps, videoFrames, 0);
                        long id = App.getInstance().getDaoSession().getLocalResourceDao().insert(localResource);
                        Log.d(TAG, "mergeSource: insert id:" + id);
                        UIUtil.showToast(R.string.all_success_save);
                        closeProgressDialog();
                    }));
        } else {
            // 这种写法为异步操作，没有素材时只保存模板帧
            mDisposables.add(Observable.fromCallable(() -> {
                // With no source chosen, each template frame is recompressed unchanged, one output
                // per template frame.
                for (int index = 1; index < templateFrames + 1; index++) {
                    Bitmap templateImage = BitmapFactory.decodeFile(String.format("%s/%s/%s.bin", App.getInstance().getMediasFolder(), "tempimage", index));
                    String savePath = path + "/" + index + ".bin";
                    File saveFile = new File(savePath);
                    if (!saveFile.exists()) {
                        try {
                            saveFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Libjpeg libjpeg = new Libjpeg();
                    libjpeg.nativeCompressBitmap2(templateImage, 100, savePath);
                }

                return 0;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        // Same mode and rate rule as the still-image branch, with 20 passed as the
                        // framerate.
                        int mode = 0;
                        int fps = 0;
                        if (templateFrames > 1) {
                            mode = 2;
                            fps = templateFrames / 20;
                        }
                        LocalResource localResource = new LocalResource("local_" + localNum, filename, path + "/" + 1 + ".bin", mode, fps, path, 20, templateFrames, 0);
                        long id = App.getInstance().getDaoSession().getLocalResourceDao().insert(localResource);
                        Log.d(TAG, "mergeSource: insert id:" + id);
                        UIUtil.showToast(R.string.all_success_save);
                        closeProgressDialog();
                    }));
        }
    }

    void setTemplate() {
        // Stops a running template loop first; the new loop in playTemplate waits until the old
        // one has cleared isPlayTemplate.
        closeTmeplatePlay();

        String templatepath = String.format("%s/%s", App.getInstance().getMediasFolder(), "tempimage");
        // One frame is shown as a still picture; zero frames leave whatever templatePlayView
        // already shows.
        if (templateFrames == 1) {
            Bitmap bitmap = BitmapFactory.decodeFile(String.format("%s/%s", templatepath, "1.bin"));
            templatePlayView.setImageBitmap(bitmap);
        } else if (templateFrames > 1) {
            playTemplate();
        }
    }

    void playTemplate() {
        String templatepath = String.format("%s/%s", App.getInstance().getMediasFolder(), "tempimage");
        mDisposables.add(Observable.fromCallable(() -> {
            // Waits in 10 ms steps on the io thread until a previous loop has seen its stop flag
            // and exited.
            while (isPlayTemplate) {
                Thread.sleep(10);
            }

            // Marks the loop as running and resets the stop flag, so only a later
            // closeTmeplatePlay ends this loop.
            isPlayTemplate = true;
            stopPlayTemplate = false;
            int index = 1;
            // The index wraps from the last frame back to 1, so the loop ends only through the
            // stop flag, at about 30 ms per frame plus decode time.
            while (index <= templateFrames && !stopPlayTemplate) {
                Bitmap bitmap = BitmapFactory.decodeFile(String.format("%s/%s", templatepath, index + ".bin"));
                // Decoding stays on the io thread; only setImageBitmap is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        templatePlayView.setImageBitmap(bitmap);
                    }
                });
                index++;
                if (index > templateFrames) {
                    index = 1;
                }
                Thread.sleep(30);
            }
            isPlayTemplate = false;

            return 0;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe());
    }

    void closeTmeplatePlay() {
        // Only raises the flag; the loop notices it at its next check, one frame later.
        stopPlayTemplate = true;
    }

    void setImageVideoView(LocalResource localResource) {
        sourceType = 2;
        // Switches the preview to the frame-sequence view and shows the progress bar and range
        // controls.
        videoView.setVisibility(View.GONE);
        imagePlayView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        playProgress.setVisibility(View.VISIBLE);
        rangeBarView.setVisibility(View.VISIBLE);

        // 资源停止播放
        playImageVideoControl = false;
        // Stops the earlier frame-sequence loop through the cleared flag, and keeps closing the
        // video view until it reports that it is not playing.
        while (videoView.isPlaying()) {
            videoView.close();
        }

        // Playback restarts from the first frame over the full length of the resource.
        vPts = 0;
        vFps = localResource.getPts();
        int frames = localResource.getFrames();
        vDuration = localResource.getDuration();
        vPlayStart = 0;
        vPlayEnd = vDuration;

        startTextView.setText(formatTime(0));
        endTextView.setText(formatTime(vDuration));
        // The range bar spans the whole duration with both pins at its ends.
        mDurationEditor.setTickEnd(vDuration);
        mDurationEditor.setRangePinsByValue(vPlayStart, vPlayEnd);
        mDurationEditor.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            // The listener keeps the last accepted pin indices to tell which pin moved.
            int leftIndex = mDurationEditor.getLeftIndex();
            int rightIndex = mDurationEditor.getRightIndex();

            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Pins outside the bar are pushed back and the call returns; the range fields
                // change only on a call that passes every check.
                if (leftPinIndex < 0) {
                    mDurationEditor.setRangePinsByValue(0, vPlayEnd);
                    return;
                }
                if (rightPinIndex > vDuration) {
                    mDurationEditor.setRangePinsByValue(vPlayStart, vDuration);
                    return;
                }
                // Crossed or touching pins are pulled one second apart, so dragging the left pin
                // onto an end of 8 sets the pins to 7 and 8.
                if (leftPinIndex >= rightPinIndex) {
                    if (leftIndex != leftPinIndex) {
                        mDurationEditor.setRangePinsByValue(vPlayEnd - 1, vPlayEnd);
                    } else if (rightIndex != rightPinIndex) {
                        mDurationEditor.setRangePinsByValue(vPlayStart, vPlayStart + 1);
                    }
                    return;
                }
                // Moving the left pin rewinds playback to the new start frame, so a start of 3 at
                // 25 fps gives vPts 75; moving the right pin rewinds to the current start.
                if (leftIndex != leftPinIndex) {
                    leftIndex = leftPinIndex;
                    vPlayStart = leftPinIndex;
                    vPts = (int) (vPlayStart * vFps);
                    startTextView.setText(formatTime(vPlayStart));
                } else if (rightIndex != rightPinIndex) {
                    vPts = (int) (vPlayStart * vFps);
                    rightIndex = rightPinIndex;
                    vPlayEnd = rightPinIndex;
                    endTextView.setText(formatTime(vPlayEnd));
                }
            }
        });

        playImageVideo(localResource.getLocation_url(), frames);
    }

    void playImageVideo(String path, int frames) {
        File file = new File(path);
        // A missing folder or an empty sequence leaves the preview unchanged and starts no loop.
        if (!file.exists() || frames < 1) return;
        playImageVideoPath = path;
        Bitmap firstBitmap = BitmapFactory.decodeFile(path + "/1.bin");
        // The first frame is set now and again after the next layout pass, when the view has its
        // final size, and the listener removes itself after one call.
        imagePlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imagePlayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                imagePlayView.setBitmap(firstBitmap);
            }
        });
        imagePlayView.setBitmap(firstBitmap);
        playImageVideoControl = true;
        int count = ++playImageVideoCount;
        // Frame delay in whole milliseconds: 25 fps gives 40 ms and 30 fps gives 33 ms. vFps has
        // to be set by setImageVideoView beforehand.
        long frameMillis = (long) (1000 / vFps);
        mDisposables.add(Observable.fromCallable(() -> {
            isPlayImageVideo = true;
            // vPts is advanced before decoding, so files 1.bin to frames.bin are read. The loop
            // runs until playImageVideoControl is cleared, which the other setters and onDestroy
            // do, or until a newer sequence starts its own loop.
            while (vPts < frames && playImageVideoControl && count == playImageVideoCount) {
                vPts++;

                Bitmap bitmap = BitmapFactory.decodeFile(path + "/" + vPts + ".bin");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imagePlayView.refreshBitmap(bitmap);
                        // Progress is a percentage of the whole sequence, so frame 60 of 240 shows
                        // 25.
                        playProgress.setProgress(vPts * 100 / frames);
                    }
                });

                // On reaching the end of the chosen range (or the last frame), playback rewinds to
                // its first frame. With vPlayStart 2 and vFps 25, vPts becomes 50 and 51.bin is shown next.
                if (vPts >= Math.min(frames, vPlayEnd * vFps)) {
                    vPts = (int) (vPlayStart * vFps);
                }

                Thread.sleep(frameMillis);
            }

            return 0;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // The completion runs after the loop exits and clears the running marker.
                    isPlayImageVideo = false;
                }));
    }

    void setVideoView(String path) {
        sourceType = 1;
        videoView.setVisibility(View.VISIBLE);
        imagePlayView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        playProgress.setVisibility(View.VISIBLE);
        rangeBarView.setVisibility(View.VISIBLE);

        // 资源停止播放
        playImageVideoControl = false;
        // Stops the frame-sequence loop and any earlier video before the new file is opened.
        while (videoView.isPlaying()) {
            videoView.close();
        }
        // Opens the new file and registers this activity for per-frame callbacks in onProgress.
        videoView.init(path);
        videoView.setOnProgressListener(this);
        // Duration and fps come from the decoder's video info, and the range starts as the whole
        // clip.
        duration = videoView.getVideoInfo().getDuration();
        playStart = 0;
        playEnd = duration;
        fps = videoView.getVideoInfo().getFps();

        startTextView.setText(formatTime(0));
        endTextView.setText(formatTime(duration));
        mDurationEditor.setTickEnd(duration);
        mDurationEditor.setRangePinsByValue(playStart, playEnd);
        mDurationEditor.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            int leftIndex = mDurationEditor.getLeftIndex();
            int rightIndex = mDurationEditor.getRightIndex();

            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                if (leftPinIndex < 0) {
                    mDurationEditor.setRangePinsByValue(0, playEnd);
                    return;
                }
                if (rightPinIndex > duration) {
                    mDurationEditor.setRangePinsByValue(playStart, duration);
                    return;
                }
                if (leftPinIndex >= rightPinIndex) {
                    if (leftIndex != leftPinIndex) {
                        mDurationEditor.setRangePinsByValue(playEnd - 1, playEnd);
                    } else if (rightIndex != rightPinIndex) {
                        mDurationEditor.setRangePinsByValue(playStart, playStart + 1);
                    }
                    return;
                }

                // Playback is stopped and sought to the new start, or kept at the current start
                // when the end pin moved, and pts is reset to match, so a start of 4 at 30 fps
                // gives pts 120.
                videoView.stop();
                if (leftIndex != leftPinIndex) {
                    videoView.seekTo(leftPinIndex);
                    leftIndex = leftPinIndex;
                    playStart = leftPinIndex;
                    pts = playStart * fps;
                    startTextView.setText(formatTime(playStart));
                } else if (rightIndex != rightPinIndex) {
                    videoView.seekTo((int) playStart);
                    pts = playStart * fps;
                    rightIndex = rightPinIndex;
                    playEnd = rightPinIndex;
                    endTextView.setText(formatTime(playEnd));
                }
                // A stopped view ends in the paused state after a pin change.
                if (videoView.isStop()) {
                    videoView.pause();
                }
            }
        });

        videoView.start();
    }

    void setImageView(String path) {
        sourceType = 0;
        videoView.setVisibility(View.GONE);
        imagePlayView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        playProgress.setVisibility(View.GONE);
        rangeBarView.setVisibility(View.GONE);

        // 资源停止播放
        playImageVideoControl = false;
        // Stops the frame-sequence loop and any video, since a still image needs no playback.
        while (videoView.isPlaying()) {
            videoView.close();
        }
        // Decoding is capped by MAX_IMAGE_SIDE; on a null result a toast is shown and the method
        // returns after the view switch above, without setting a bitmap.
        final Bitmap image = decodeImageSafely(path);
        if (image == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The image is set now and again after the next layout pass, when the view has its final
        // size.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                imageView.setBitmap(image);
            }
        });
        imageView.setBitmap(image);
    }

    private Bitmap decodeImageSafely(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions; non-positive sizes mean the file could not be
        // parsed.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            Log.w(TAG, "decodeImageSafely: invalid image bounds, path=" + path);
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The second pass decodes with a power-of-two subsample, so a 10000x6000 image gets
        // inSampleSize 4 and decodes to about 2500x1500.
        options.inSampleSize = calculateInSampleSize(width, height, MAX_IMAGE_SIDE);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        // If the decoded longer side still exceeds the cap, the bitmap is scaled so that side
        // becomes exactly 4096, so 4100x2000 becomes 4096x1998.
        int maxSide = Math.max(decoded.getWidth(), decoded.getHeight());
        if (maxSide <= MAX_IMAGE_SIDE) {
            return decoded;
        }

        float scale = MAX_IMAGE_SIDE / (float) maxSide;
        int scaledWidth = Math.max(1, Math.round(decoded.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(decoded.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
        // createScaledBitmap may hand back the same object, so the original is recycled only when
        // a new bitmap was made.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    private int calculateInSampleSize(int width, int height, int maxSide) {
        int inSampleSize = 1;
        int largestSide = Math.max(width, height);
        // Doubles the sample size until the longer side divided by it fits maxSide, using integer
        // division, so 8193 gives 2 because 8193 / 2 is 4096.
        while (largestSide / inSampleSize > maxSide) {
            inSampleSize <<= 1;
        }
        return Math.max(1, inSampleSize);
    }

    Size calculateSize(int width, int height) {
        int w, h;
        // The longer side becomes screenWidth and the other keeps the aspect ratio through integer
        // division, so 1920x1080 on a 1080-wide screen gives 1080x607; equal sides take the else
        // branch and both become screenWidth.
        if (width > height) {
            w = screenWidth;
            h = height * screenWidth / width;
        } else {
            h = screenWidth;
            w = width * screenWidth / height;
        }
        return new Size(w, h);
    }

    void clearCache() {
        // Both folders are deleted inside one try, so an IOException on the clip folder is printed
        // and the temp folder is left in place.
        String clippath = String.format("%s/%s", App.getInstance().getMediasFolder(), "clipimage");
        String temppath = String.format("%s/%s", App.getInstance().getMediasFolder(), "tempimage");
        File clipfile = new File(clippath);
        File tempfile = new File(temppath);
        try {
            FileUtil.delete(clipfile);
            FileUtil.delete(tempfile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(long s, int percent) {
        // Called once per decoded frame: pts counts frames and position is whole seconds, so pts
        // 91 at 30 fps gives 3.
        pts++;
        int position = (int) (pts / fps);
        // A negative percent or reaching playEnd loops back: the view seeks to playStart, restarts
        // first if it had stopped, and pts is reset to the start frame.
        if (percent < 0 || position >= playEnd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Progress is measured against the full duration, not the trimmed range.
                        playProgress.setProgress((lastPosition + 1) * 100 / (int) duration);
                        if (videoView.isPlaying()) {
                            videoView.seekTo(playStart);
                        } else {
                            videoView.start();
                            videoView.seekTo(playStart);
                        }
                        pts = playStart * fps;
                    } catch (Exception ex) {
                        Log.e(TAG, "onProgress: " + ex.getMessage());
                    }
                }
            });
            return;
        } else if (position != lastPosition) {
            lastPosition = position;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playProgress.setProgress(position * 100 / (int) duration);
                }
            });
        }
    }

    void showProgressDialog() {
        // The dialog is reused until closeProgressDialog drops it, and it cannot be cancelled.
        if (progressDialog == null) {
            progressDialog = new CustomDialog(this, R.layout.dialog_progress_fadingcircle, new int[]{});
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    void closeProgressDialog() {
        // Does nothing when no dialog exists, so a second call in a row has no effect.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private String formatTime(float time) {
        // Truncates toward zero and appends s, so 7.9 shows 7s.
        return String.format("%ds", (int) (time));
    }

    private Bitmap mergeImage(int viewwidth, int viewheight, Rect rect, Bitmap sourceImage, Bitmap templateImage) {
        //创建一个视图尺寸的可编辑的Bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(viewwidth, viewheight, Bitmap.Config.ARGB_8888);
        //在该Bitmap上初始化画布
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        // Starts from a fully transparent canvas, so any area the source rect leaves uncovered
        // stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // The whole source is stretched into rect, then the template is stretched over the full
        // view size on top of it, so the template covers the source wherever the template is
        // opaque.
        canvas.drawBitmap(sourceImage, null, rect, paint);

        paint = new Paint();
        paint.setAlpha(255);
        canvas.drawBitmap(templateImage, null, new Rect(0, 0, viewwidth, viewheight), paint);

        return bitmap;
    }
}
