/*
 * Shows a swipeable full-screen preview of the local media records passed in the launching intent,
 * starting at a given index. Records of type 0 or 2 are drawn as frame images, and every other
 * type plays as a video. The pager adapter builds one page per record and tags it with its
 * position, so the play button and the page-change listener can find the active page's player with
 * findViewWithTag. One playing flag and the play/pause icon are shared by the button handler, the
 * page listener and the video callbacks. Deleting removes the file and database rows off the main
 * thread, returns the removed index as the activity result and closes the screen.
 */
package com.dorvevex.f20ad.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.GlideApp;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.model.LocalResource;
import com.dorvevex.f20ad.model.LocalResourceDao;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.utilities.FileUtil;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.dorvevex.f20ad.view.ImagePlayView;
import com.dorvevex.f20ad.view.TitleBarWithBack;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * 本地图片预览界面
 */
public class MediaLocalPreviewActivity extends AppCompatActivity {

    /**
     * Intent keys: the caller sends the media list and the start index, and after a delete this
     * activity returns the removed index under the third key.
     */
    public static final String EXTRA_MEDIA_LIST = "com.xddzkj.rainbowifi.extra.MEDIA_LIST";
    public static final String EXTRA_INDEX_TO_SHOW = "com.xddzkj.rainbowifi.extra.INDEX_TO_SHOW";
    public static final String EXTRA_INDEX_DELETED = "com.xddzkj.rainbowifi.extra.INDEX_DELETED";

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.title_bar)
    TitleBarWithBack titleBar;

    @BindView(R.id.duration)
    TextView mDuration;

    @BindView(R.id.type)
    TextView mType;

    @BindView(R.id.indicator)
    TextView mIndicator;

    @BindView(R.id.play_and_pause)
    ImageButton mPlayAndPause;

    private PagerAdapter mAdapter;
    private List<LocalResource> mMediaFileList;
    /**
     * Image player of the page last started with the play button; stopPlay acts on this one only.
     */
    private ImagePlayView mImagePlayView;
    /**
     * Shared play state that decides whether the play button stops or starts; the button handler,
     * the page listener and the video callbacks all keep it in step with the icon.
     */
    private boolean mIsPlaying = false;
    /**
     * Pending delete job, disposed in onDestroy so its result does not reach a destroyed activity.
     */
    private Disposable mDisposable;
    /**
     * Video view of the page last started, paused when the user swipes away from it.
     */
    private VideoView mVideoView;
    private String mMediasFolderPath;

    /////////////////////////////////////////
    //////////    Override Methods    ///////
    ///////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_local_preview);
        ButterKnife.bind(this);
        mMediasFolderPath = App.getInstance().getMediasFolder().getAbsolutePath();
        // Falls back to the first item when no start index is given; the media list extra must be
        // present, because its size is read right away.
        int index = getIntent().getIntExtra(EXTRA_INDEX_TO_SHOW, 0);
        mMediaFileList = getIntent().getParcelableArrayListExtra(EXTRA_MEDIA_LIST);

        // The page counter is shown only when there is more than one item.
        mIndicator.setVisibility(mMediaFileList.size() > 1 ? View.VISIBLE : View.GONE);

        mAdapter = new Adapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Starts at the opening index, so the first swipe stops whatever is playing on that
            // page.
            int lastPosition = index;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //翻页后去停掉之前的可能正在播放的动图或者视频
                int currentPosition = Math.round(position + positionOffset);
                // The rounded scroll position switches page halfway through a drag: position 2
                // with offset 0.6 rounds to 3, so the page being left is stopped before the swipe
                // settles.
                if (lastPosition != currentPosition) {

                    LocalResource last = mMediaFileList.get(lastPosition);
                    // Types 0 and 2 use the image player and any other type uses the video view;
                    // the video is paused and its flag and icon are reset by hand here.
                    if (last.getType() == 0 || last.getType() == 2) {
                        stopPlay();
                    } else {
                        if (mVideoView != null) {
                            mVideoView.pause();
                            mIsPlaying = false;
                            mPlayAndPause.setImageResource(R.drawable.image_play);
                        }
                    }
                    lastPosition = currentPosition;
                    updateIndication(currentPosition);
                }
            }
        });
        // The title, badge and counter are filled in directly for the opening page.
        mViewPager.setCurrentItem(index);
        updateIndication(index);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the image player is stopped when the screen loses focus.
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the page listener, cancels a pending delete and stops a video that is still
        // playing.
        mViewPager.clearOnPageChangeListeners();
        if (mDisposable != null) {
            mDisposable.dispose();
        }

        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }

    /////////////////////////////////////////
    //////////    Logic Methods    ///////////
    ///////////////////////////////////////

    @OnClick({R.id.title_action, R.id.play_and_pause})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_action://删除
                new MaterialDialog.Builder(MediaLocalPreviewActivity.this)
                        .content(R.string.media_local_preview_dialog_delete_content)
                        .negativeText(R.string.all_cancel)
                        .positiveText(R.string.all_submit)
                        .onPositive((dialog1, which) -> mDisposable = Observable
                                .fromCallable(() -> {
                                    // The page shown when the delete is confirmed is the one
                                    // removed.
                                    int indexToDelete = mViewPager.getCurrentItem();
                                    LocalResource localResource = mMediaFileList.get(indexToDelete);
                                    LocalResourceDao localResourceDao = App.getInstance().getDaoSession().getLocalResourceDao();
                                    // Image records own a file at their location, which is deleted
                                    // together with the row; other records drop their row and the
                                    // matching cloud-file row.
                                    if (localResource.getType() == 0 || localResource.getType() == 2) {
                                        File trash = new File(localResource.getLocation_url());
                                        FileUtil.delete(trash);
                                        localResourceDao.delete(localResource);
                                    } else {
                                        localResourceDao.delete(localResource);
                                        // The cloud key is the file id with its "yun_" prefix
                                        // removed, so "yun_42" gives 42; an id that does not parse
                                        // throws, the Timber error handler receives it, and the
                                        // activity stays open.
                                        long tempId = Long.parseLong(localResource.getFileId().replace("yun_", ""));
                                        App.getInstance().getDaoSession().getCloudFileDao().deleteByKey(tempId);
                                    }
                                    return indexToDelete;
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(index -> {
                                    // The cast to int makes List.remove(int) remove by position
                                    // rather than look for a boxed Integer object.
                                    mMediaFileList.remove((int) index);
                                    mAdapter.notifyDataSetChanged();
                                    UIUtil.showToast(R.string.all_deleted);
                                    // The caller receives the removed index so it can update its
                                    // own list.
                                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_INDEX_DELETED, (int) index));
                                    finish();
                                }, Timber::e)).show();
                break;
            case R.id.play_and_pause:
                int currentPosition = mViewPager.getCurrentItem();

                LocalResource localResource = mMediaFileList.get(currentPosition);

                // While playing, the button stops images or pauses the video, and then restores
                // the play icon.
                if (mIsPlaying) {
                    if (localResource.getType() == 0 || localResource.getType() == 2) {
                        stopPlay();
                    } else {
                        mVideoView.pause();
                        mIsPlaying = false;
                        mPlayAndPause.setImageResource(R.drawable.image_play);
                    }

                } else {
                    // The flag and the stop icon are set before playback starts; the image
                    // player's onStop callback and the video completion listener set them back.
                    mIsPlaying = true;
                    mPlayAndPause.setImageResource(R.drawable.image_stop);
                    if (localResource.getType() == 0 || localResource.getType() == 2) {
                        // The page view is found through the position tag set in instantiateItem.
                        mImagePlayView = mViewPager.findViewWithTag(currentPosition).findViewById(R.id.image_play_view);
                        mImagePlayView.setOnPlayStateChangedListener(new ImagePlayView.OnPlayStateChangedListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onStop() {
                                mIsPlaying = false;
                                mPlayAndPause.setImageResource(R.drawable.image_play);
                            }

                            @Override
                            public void onUpdate(long whichFrame) {

                            }
                        });
                        mImagePlayView.play(15);
                    } else {
                        mVideoView = mViewPager.findViewWithTag(currentPosition).findViewById(R.id.video_play_view);
                        // For video, the thumbnail stays visible until rendering starts, which the
                        // info listener set in the adapter handles.
                        mVideoView.start();
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closes with a fade-out and no enter animation for the screen that comes next.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * The ViewPager creates and removes pages as it scrolls; getCount reads the live list, so
     * notifyDataSetChanged after a delete sees the shorter list.
     */
    class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mMediaFileList.size();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LocalResource localResource = mMediaFileList.get(position);
            if (localResource.getType() == 0 || localResource.getType() == 2) {
                View view = LayoutInflater.from(MediaLocalPreviewActivity.this).inflate(R.layout.item_media_preview, null);
                ImagePlayView imagePlayView = view.findViewById(R.id.image_play_view);
                // A missing file is only logged, and the page is left without image data.
                try {
                    imagePlayView.setData(localResource.getLocation_url(), localResource.getFrames());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                imagePlayView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                // The position tag is what findViewWithTag matches in the play handler.
                view.setTag(position);
                container.addView(view);
                imagePlayView.updateImageByIndex(1);
                return view;
            } else {
                File videoFile = new File(localResource.getLocation_url());

                @SuppressLint("InflateParams") View view = LayoutInflater.from(MediaLocalPreviewActivity.this).inflate(R.layout.item_media_video_preview, null);
                ImageView thumbnail = view.findViewById(R.id.thumbnail);
                // The thumbnail covers the video area until playback draws its first frame.
                GlideApp.with(view).load(localResource.getThumbnail()).into(thumbnail);

                VideoView videoView = view.findViewById(R.id.video_play_view);
                videoView.setVideoURI(Uri.fromFile(videoFile));

                //播放完毕后的回调
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mPlayAndPause.setImageResource(R.drawable.image_play);
                        mIsPlaying = false;
                    }
                });

                //设置了视频信息监听才能真正设置真实的播放图像View
                videoView.setOnPreparedListener(player -> player.setOnInfoListener((mediaPlayer, what, extra) -> {
                    // Rendering start marks real playback, so the thumbnail is hidden and the
                    // state switches to playing; other info codes return false and are not
                    // consumed.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        thumbnail.setVisibility(View.GONE);
                        mPlayAndPause.setImageResource(R.drawable.image_stop);
                        mIsPlaying = true;
                        return true;
                    }
                    return false;
                }));

                //需要在播放之前设置错误监听才能收到对应错误信息
                videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
                    // Returning true marks the error as handled, so VideoView does not show its
                    // own error dialog.
                    videoView.stopPlayback();
                    UIUtil.showToast(R.string.media_cloud_preview_toast_video_error);
                    return true;
                });


                videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                view.setTag(position);
                container.addView(view);
                return view;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, so it is removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own views, so identity is the match.
            return view == object;
        }
    }

    /**
     * Stops only the image player last started from the button; videos are paused where they are
     * switched.
     */
    private void stopPlay() {
        if (mImagePlayView != null) {
            mImagePlayView.stop();
        }

    }

    /**
     * Refreshes the title, type badge, duration and counter for a position; index 2 of 5 items
     * shows "3 / 5".
     */
    private void updateIndication(int index) {
        LocalResource localResource = mMediaFileList.get(index);
        int color = LocalResource.getFileTypeColor(this, localResource.getType());
        titleBar.setTitleText(localResource.getName());
        mType.setText(localResource.getFileTypeString());
        // MULTIPLY tints the badge background with the type color.
        mType.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mType.setTextColor(color);
        mDuration.setText(localResource.getDuration() + "s");
        mIndicator.setText(String.format(Locale.ENGLISH, "%d / %d", index + 1, mMediaFileList.size()));
        // Type 0 has no play button; type 2 images and videos do.
        mPlayAndPause.setVisibility(localResource.getType() == 0 ? View.GONE : View.VISIBLE);
    }

}
