/*
 * Connects a MediaCloudPreviewActivity to its layout. The constructor finds each view by id, casts
 * it to the field's type and assigns it; a missing or wrongly typed view fails with the quoted
 * field name in the message. The save and close views are wired to the activity's doClick through
 * debouncing click listeners. unbind reverses all of this by nulling every field and listener, and
 * a second call throws because the target has already been cleared.
 */
package com.dorvevex.f20ad.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class MediaCloudPreviewActivity_ViewBinding implements Unbinder {
  private MediaCloudPreviewActivity target;

  /**
   * Holds the save view so that unbind can remove its listener.
   */
  private View view7f0901c7;

  /**
   * Holds the close view for the same reason.
   */
  private View view7f0900a0;

  public MediaCloudPreviewActivity_ViewBinding(MediaCloudPreviewActivity target) {
    // Binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MediaCloudPreviewActivity_ViewBinding(final MediaCloudPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    target.mThumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'mThumbnail'", ImageView.class);
    target.mNotWifiIndicationView = Utils.findRequiredViewAsType(source, R.id.not_wifi_indication_view, "field 'mNotWifiIndicationView'", LinearLayout.class);
    target.mNotWifiIndicationText = Utils.findRequiredViewAsType(source, R.id.not_wifi_indication_text, "field 'mNotWifiIndicationText'", TextView.class);
    target.mNotWifiIndicationAction = Utils.findRequiredViewAsType(source, R.id.not_wifi_indication_action, "field 'mNotWifiIndicationAction'", TextView.class);
    target.mDownloadingView = Utils.findRequiredViewAsType(source, R.id.downloading_view, "field 'mDownloadingView'", RelativeLayout.class);
    target.mDownloadingProgress = Utils.findRequiredViewAsType(source, R.id.downloading_progress, "field 'mDownloadingProgress'", ProgressBar.class);
    target.mDownloadingProgressText = Utils.findRequiredViewAsType(source, R.id.downloading_progress_text, "field 'mDownloadingProgressText'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mPriceView = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPriceView'", TextView.class);
    target.mVideoProgress = Utils.findRequiredViewAsType(source, R.id.video_progress, "field 'mVideoProgress'", ProgressBar.class);
    // The save view is both a field and a click target, so it is found once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.save, "field 'mSave' and method 'doClick'");
    target.mSave = Utils.castView(view, R.id.save, "field 'mSave'", TextView.class);
    view7f0901c7 = view;
    // The debouncing listener ignores clicks that follow one another too closely, so a quick
    // double tap runs doClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The close view has no field; it is looked up only to attach the listener.
    view = Utils.findRequiredView(source, R.id.close, "method 'doClick'");
    view7f0900a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MediaCloudPreviewActivity target = this.target;
    // Clearing target first makes any repeated unbind call fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mThumbnail = null;
    target.mNotWifiIndicationView = null;
    target.mNotWifiIndicationText = null;
    target.mNotWifiIndicationAction = null;
    target.mDownloadingView = null;
    target.mDownloadingProgress = null;
    target.mDownloadingProgressText = null;
    target.mName = null;
    target.mDuration = null;
    target.mPriceView = null;
    target.mVideoProgress = null;
    target.mSave = null;

    view7f0901c7.setOnClickListener(null);
    view7f0901c7 = null;
    view7f0900a0.setOnClickListener(null);
    view7f0900a0 = null;
  }
}
