/*
 * Shows a preview of one cloud video passed in the launching intent, downloads it into app
 * storage, and plays it muted in a loop. It also lets the user save the video to the local
 * database or delete it from there. onCreate fills the labels and thumbnail, builds the download
 * progress listener, then calls retrieveVideo. retrieveVideo requests the video through
 * requestVideo and then either plays an already complete file, asks first when on mobile data, or
 * hands the body to retrieveVideoFile, which writes the file and calls startVideo. All Rx work
 * sits in one CompositeDisposable that onDestroy disposes, and each successful request replaces
 * the static App.token with the server's token header.
 */
package com.dorvevex.f20ad.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.GlideApp;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.model.CloudFile;
import com.dorvevex.f20ad.model.CloudFileDao;
import com.dorvevex.f20ad.model.CloudVideo;
import com.dorvevex.f20ad.model.LocalResource;
import com.dorvevex.f20ad.model.LocalResourceDao;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.network.ProgressResponseBody;
import com.dorvevex.f20ad.network.Transformer;
import com.dorvevex.f20ad.network.consumer.ErrorConsumer;
import com.dorvevex.f20ad.utilities.Base64Utils;
import com.dorvevex.f20ad.utilities.NetworkUtil;
import com.dorvevex.f20ad.utilities.RSAUtils;
import com.dorvevex.f20ad.utilities.UIUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MediaCloudPreviewActivity extends AppCompatActivity {

  public static final String ACTION_CHECK_ORDER =
      "com.xddzkj.rainbowifi.action.CHECK_ORDER";
  public static final String EXTRA_MEDIA = "com.xddzkj.rainbowifi.extra.MEDIA";

  /**
   * Request code matched in onActivityResult; a result with this code carries the edited MediaFile
   * to store.
   */
  private static final int REQUEST_CODE_EDIT_MEDIA = 0;

  /**
   * Upper bound on retrieveVideo attempts: mRetryTimes starts at 0, so five requests are made and
   * the sixth call only shows the failure toast.
   */
  private static final int RETRY_TIMES = 5;

  /**
   * Download target, named by the video id under the app's internal files directory; its length is
   * compared with the response length to decide whether a download is needed.
   */
  private File mVideoFile;

  private int mRetryTimes;

  private CompositeDisposable mDisposables;

  private CloudVideo cloudVideo;

  /**
   * Playback position in milliseconds saved by onPause; -1 means there is nothing to resume.
   */
  private int mStopPosition;

  @BindView(R.id.video_view)
  VideoView mVideoView;
  @BindView(R.id.thumbnail)
  ImageView mThumbnail;
  @BindView(R.id.not_wifi_indication_view)
  LinearLayout mNotWifiIndicationView;
  @BindView(R.id.not_wifi_indication_text)
  TextView mNotWifiIndicationText;
  @BindView(R.id.not_wifi_indication_action)
  TextView mNotWifiIndicationAction;
  @BindView(R.id.downloading_view)
  RelativeLayout mDownloadingView;
  @BindView(R.id.downloading_progress)
  ProgressBar mDownloadingProgress;
  @BindView(R.id.downloading_progress_text)
  TextView mDownloadingProgressText;
  @BindView(R.id.name)
  TextView mName;
  @BindView(R.id.duration)
  TextView mDuration;
  @BindView(R.id.price)
  TextView mPriceView;
  @BindView(R.id.video_progress)
  ProgressBar mVideoProgress;
  @BindView(R.id.save)
  TextView mSave;

  private String TAG = "dev MediaCloudPreviewActivity";
  /**
   * True when a CloudFile row for this video already exists, which turns the save button into a
   * delete button.
   */
  private Boolean isSave = false;
  private int mVideoId;
  /**
   * Receives bytes read from the wrapped response body; it is built in onCreate before the first
   * request so that requestVideo can pass it on.
   */
  private ProgressResponseBody.ProgressListener mProgressListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_media_cloud_preview);
    ButterKnife.bind(this);
    // Created before retrieveVideo runs, because that method adds its subscriptions here.
    mDisposables = new CompositeDisposable();
    cloudVideo = getIntent().getParcelableExtra(EXTRA_MEDIA);
    int id = this.cloudVideo.id;
    mVideoFile = new File(getFilesDir() + File.separator + cloudVideo.id);
    mVideoId = cloudVideo.id;

    mStopPosition = -1;
    CloudFileDao cloudFileDao = App.getInstance().getDaoSession().getCloudFileDao();
    // Looks up the row keyed by the video id to set the save button's initial state.
    CloudFile cloudFile = cloudFileDao.load((long) (cloudVideo.id));
    if (cloudFile != null) {
      isSave = true;
      mSave.setText(getString(R.string.media_cloud_preview_delete_from_local));
    }

    // 名字
    if (App.getInstance().isChinese()) {
      mName.setText(cloudVideo.name);
    } else {
      mName.setText(cloudVideo.name_en);
    }
    // 时长
    mDuration.setText(getString(R.string.all_video_duration, cloudVideo.duration));

    mVideoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
    GlideApp.with(this).load(cloudVideo.thumbnail).into(mThumbnail);

    // Called from the network thread while the body is read, so the view updates go through
    // runOnUiThread. The percentage is shown with one decimal, e.g. 512 of 2048 bytes gives 25.0.
    mProgressListener = (bytesRead, contentLength, done) -> {
      runOnUiThread(() -> {
        float progress = bytesRead * 100f / contentLength;
        mDownloadingProgress.setIndeterminate(false);
        mDownloadingProgress.setProgress((int)progress);
        mDownloadingProgressText
            .setText(getString(R.string.all_progress, new DecimalFormat("0.0").format(progress)));
      });
    };
    retrieveVideo(id);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Resumes only if onPause saved a position while the video was playing.
    if (mStopPosition != -1) {
      mVideoView.seekTo(mStopPosition);
      mVideoView.start();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // A position is kept only when playback was running, so a video that was not playing is not
    // restarted by onResume.
    if (mVideoView.isPlaying()) {
      mStopPosition = mVideoView.getCurrentPosition();
      mVideoView.pause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Disposing cancels pending requests, downloads and the progress ticker so they stop touching
    // views once the activity is gone.
    if (mDisposables != null) {
      mDisposables.dispose();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == RESULT_OK) {
      if (requestCode == REQUEST_CODE_EDIT_MEDIA) {
        // Stores the edited media row, confirms with a toast and closes the preview.
        MediaFile mediaFile = data.getParcelableExtra(EditMediaActivity.EXTRA_MEDIA_FILE);
        App.getInstance().getDaoSession().getMediaFileDao().insert(mediaFile);
        UIUtil.showToast(R.string.media_cloud_preview_toast_save_to_local);
        finish();
      }
    }
  }

  @Override
  public void finish() {
    super.finish();

    // Replaces the default exit animation with a fade-out, applied right after super.finish as the
    // transition override requires.
    overridePendingTransition(0, R.anim.fade_out);
  }

  @OnClick({R.id.save, R.id.close})
  void doClick(View view) {
    switch (view.getId()) {
      case R.id.close: {
        finish();
        break;
      }
      case R.id.save: {
        CloudFileDao cloudFileDao = App.getInstance().getDaoSession().getCloudFileDao();
        if (isSave) {
          // Delete path: removes the CloudFile row and the LocalResource rows whose file id is
          // yun_ followed by the video id.
          cloudFileDao.deleteByKey((long) cloudVideo.id);
          App.getInstance().getDaoSession().getLocalResourceDao().queryBuilder()
              .where(LocalResourceDao.Properties.FileId.eq("yun_" + cloudVideo.id)).buildDelete()
              .executeDeleteWithoutDetachingEntities();
          UIUtil.showToast(R.string.all_success_delete);
        } else {
          // 生成缩略图
          File dirThumbnail = new File(getExternalFilesDir(null).getPath(), "thumbnail");
          // The thumbnail is written once per video id, as a JPEG at quality 80, under the
          // external files directory; an existing file is reused.
          if (!dirThumbnail.exists()) {
            dirThumbnail.mkdirs();
          }
          File subFileThumbnail = new File(dirThumbnail, mVideoId + ".bin");
          if (!subFileThumbnail.exists()) {
            try {
              // Uses the bitmap Glide placed in the ImageView; any failure here is only logged,
              // and saving continues with the thumbnail path even if no file was written.
              Bitmap bitmap = ((BitmapDrawable) mThumbnail.getDrawable()).getBitmap();
              FileOutputStream fout = new FileOutputStream(subFileThumbnail);
              bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout); //压缩图片
              fout.flush();
              fout.close();
            } catch (Exception e) {
              Log.d("dev", "doClick: " + e.getMessage());
            }
          }
          //save cloudFile
          Long id = cloudFileDao.insert(
              new CloudFile((long) cloudVideo.id, CloudFile.FILE_TYPE_VIDEO, cloudVideo.name, cloudVideo.name_en,
                  cloudVideo.size, mVideoFile.getAbsolutePath(),
                  cloudVideo.price, cloudVideo.duration, subFileThumbnail.getAbsolutePath(),
                  CloudFile.SAVE_STATUS_TRUE));
          //save localResource
          LocalResource localResource = new LocalResource("yun_"+id, mName.getText().toString(),
              subFileThumbnail.getAbsolutePath(),
              1, cloudVideo.duration, mVideoFile.getAbsolutePath(),
              0, 0, 0);
          // Adds a LocalResource entry whose id is yun_ plus the key returned by the CloudFile
          // insert just above; it reuses the displayed name, the thumbnail path and the video
          // path.
          App.getInstance().getDaoSession().getLocalResourceDao().insert(localResource);
          UIUtil.showToast(R.string.all_success_save);
        }

        // Both branches close the preview afterwards.
        finish();

        break;
      }
    }
  }

  private void startVideo() {
    // Plays the downloaded local file rather than a network stream.
    mVideoView.setVideoURI(Uri.fromFile(mVideoFile));
    // Restarting on completion makes the preview loop.
    mVideoView.setOnCompletionListener(player -> player.start());
    mVideoView.setOnPreparedListener(player -> {
      player.start();

      // The info listener is set only once the player is prepared; returning true marks the
      // rendering-start event as handled.
      player.setOnInfoListener((MediaPlayer mp, int what, int extra) -> {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
          // Fades the thumbnail out over 300 ms once the first frame renders, then removes it from
          // the layout.
          mThumbnail.animate()
              .alpha(0)
              .setDuration(300)
              .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                  mThumbnail.setVisibility(View.GONE);
                }
              });

          // The preview plays muted.
          mp.setVolume(0, 0);

          final int duration = mp.getDuration();

          // Every 100 ms, on the main thread, the progress bar receives the integer percentage
          // played, e.g. 4500 ms of 9000 ms gives 50.
          mDisposables.add(Observable.interval(100, TimeUnit.MILLISECONDS)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(time -> {
                int currentPosition = mVideoView.getCurrentPosition();
                mVideoProgress.setProgress(currentPosition * 100 / duration);
              }));

          return true;
        }
        return false;
      });
    });
    // Returning true marks the error as handled, so the player shows no default error dialog and
    // does not call the completion listener.
    mVideoView.setOnErrorListener((mp, what, extra) -> {
      mVideoView.stopPlayback();
      UIUtil.showToast(R.string.media_cloud_preview_toast_video_error);
      return true;
    });
  }

  private Response requestVideo(int videoId) throws IOException {
    // A new client is built for each request; its network interceptor wraps the response body in
    // ProgressResponseBody, so reading the body reports to mProgressListener.
    OkHttpClient client = new OkHttpClient.Builder()
        .addNetworkInterceptor(chain -> {
          Response originalResponse = chain.proceed(chain.request());
          return originalResponse.newBuilder()
              .body(new ProgressResponseBody(originalResponse.body(), mProgressListener, 0))
              .build();
        })
        .build();

    String token = App.token;
    // The credential joins the current token and the video id with a dash. It is RSA-encrypted
    // with the app public key, Base64-encoded, and posted together with the device id.
    String tokenStr = token + "-" + videoId;
    byte[] bytes = tokenStr.getBytes("UTF-8");

    byte[] encryptByte = RSAUtils.encryptData(bytes, App.publicKey);
    String enstr = Base64Utils.encode(encryptByte);
    FormBody requestBody = new FormBody.Builder()
        .add("deviceid", App.getInstance().getUUID())
        .add("enstr", enstr)
        .build();

    Request request = new Request.Builder()
        .post(requestBody)
        .url(App.getInstance().getServerUrl("https://video.example/api/app/getvideo"))
        .build();

    Response response = client.newCall(request).execute();
    // A non-2xx response becomes an IOException, which the callers' ErrorConsumer handles.
    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

    // The body is still unread here; callers must either read it or close it.
    return response;
  }

  private void retrieveVideo(int videoId) {
    // Stops with a failure toast after RETRY_TIMES attempts; nothing here resets the counter, so
    // the limit covers the activity's whole lifetime.
    if (mRetryTimes == RETRY_TIMES) {
      UIUtil.showToast(R.string.all_toast_request_failed);

      return;
    }
    mRetryTimes++;

    mDownloadingProgress.setIndeterminate(true);

    // Runs the request off the main thread via Transformer.switchSchedulers; the response's token
    // header replaces App.token for the next request.
    mDisposables.add(Observable.fromCallable(() -> {
      Response response = requestVideo(videoId);
      String token = response.header("token");
      App.token = token;
      return response.body();
    })
        .compose(Transformer.switchSchedulers())
        .subscribe(body -> {
          mDownloadingView.setVisibility(View.GONE);

          long bodyContentLength = body.contentLength();

          // A file whose length equals the reported content length counts as already downloaded.
          // Playback starts, and the unused body is closed on its own thread to keep network work
          // off the main thread.
          if (mVideoFile.exists() && bodyContentLength == mVideoFile.length()) {
            // 已经下载好了
            startVideo();
            new Thread(body::close).start();
          } else if (NetworkUtil.isMobileActive(getApplicationContext())) {
            new Thread(body::close).start();
            mNotWifiIndicationView.setVisibility(View.VISIBLE);
            String indicationText =
                getString(R.string.media_cloud_preview_indication_not_use_wifi,
                    new DecimalFormat("0.0").format(bodyContentLength / 1024d / 1024d));
            SpannableString spannableString = new SpannableString(indicationText);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                indicationText.indexOf(' '), indicationText.lastIndexOf(' '),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mNotWifiIndicationText.setText(spannableString);

            // Accepting makes a fresh request, because the first body was closed, and passes the
            // new body straight to retrieveVideoFile.
            mNotWifiIndicationAction.setOnClickListener(view -> {
              mDisposables.add(Observable.fromCallable(() -> {
                Response response = requestVideo(videoId);
                String token = response.header("token");
                App.token = token;
                return response.body();
              }).compose(Transformer.switchSchedulers()).subscribe(this::retrieveVideoFile, new ErrorConsumer()));
            });

          } else {
            // On other connections the download starts at once.
            retrieveVideoFile(body);
          }
        }, new ErrorConsumer() {
          @Override
          public void onRequestFailed(String message) {
            // A failed request retries through retrieveVideo, which counts the attempts.
            retrieveVideo(videoId);
          }
        }));
  }

  /**
   * Must be called on the main thread, because it changes views before starting the background
   * copy.
   */
  public void retrieveVideoFile(ResponseBody body) {
    mNotWifiIndicationView.setVisibility(View.GONE);
    mDownloadingView.setVisibility(View.VISIBLE);

    mDisposables.add(Observable.fromCallable(() -> {
      InputStream is = null;
      OutputStream os = null;
      try {
        is = body.byteStream();
        os = new FileOutputStream(mVideoFile);
        // Copies in 4 KB chunks; each read passes through ProgressResponseBody and so updates the
        // progress bar.
        byte[] buff = new byte[1024 * 4];
        int len;
        while ((len = is.read(buff)) != -1) {
          os.write(buff, 0, len);
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        // io 异常 删除文件
        e.printStackTrace();
        // An IO error deletes the partial file, closes the screen and rethrows, so the
        // subscriber's error consumer is notified.
        mVideoFile.delete();
        finish();
        throw e;
      } finally {
        try {
          is.close();
          if (os != null) os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        // The body is closed after the streams, whether or not the copy succeeded.
        body.close();
      }
      // RxJava callables may not return null, so a plain object signals that the copy finished.
      return new Object();
    })
        .compose(Transformer.switchSchedulers())
        .subscribe(object -> {
          // Playback begins only after the whole file has been written.
          mDownloadingView.setVisibility(View.GONE);
          startVideo();
        }, new ErrorConsumer()));
  }
}
