/*
 * Binds the views of an EditVideoMediaFragment layout to the fragment's fields, sends clicks on
 * six of them to the fragment's doClick, and undoes both in unbind. The constructor looks up each
 * view by id under the given root and casts it to the field's type. A missing view or a wrong type
 * makes the Butterknife Utils lookup throw, with the quoted field description in the message. Each
 * clickable view is kept in its own field so that unbind can remove its listener. Build one
 * instance per inflated layout on the UI thread, and call unbind only once, because a second call
 * throws.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appyvet.materialrangebar.RangeBar;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.view.CircleBorderView;
import com.dorvevex.f20ad.view.ResizableVideoView;
import com.suke.widget.SwitchButton;

public class EditVideoMediaFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to mean the bindings are already
   * cleared.
   */
  private EditVideoMediaFragment target;

  /**
   * Kept only so that unbind can detach the listener set on the play_and_pause view. The other
   * view7f fields do the same for their own views.
   */
  private View view7f090192;

  private View view7f090219;

  private View view7f09021a;

  private View view7f0901c1;

  private View view7f0901c0;

  private View view7f0900d9;

  @UiThread
  public EditVideoMediaFragment_ViewBinding(final EditVideoMediaFragment target, View source) {
    this.target = target;

    View view;
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", ResizableVideoView.class);
    target.mPlayDuration = Utils.findRequiredViewAsType(source, R.id.play_duration, "field 'mPlayDuration'", TextView.class);
    // The view is looked up once without a type and then cast, so the same instance fills
    // mPlayAndPause and also receives the click listener.
    view = Utils.findRequiredView(source, R.id.play_and_pause, "field 'mPlayAndPause' and method 'doClick'");
    target.mPlayAndPause = Utils.castView(view, R.id.play_and_pause, "field 'mPlayAndPause'", ImageButton.class);
    view7f090192 = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession. Every click binding
    // here goes to the fragment's single doClick(View), which has to tell the buttons apart by the
    // view it is passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    target.mDurationEditor = Utils.findRequiredViewAsType(source, R.id.duration_editor, "field 'mDurationEditor'", RangeBar.class);
    target.mStartTimeText = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'mStartTimeText'", TextView.class);
    target.mEndTimeText = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'mEndTimeText'", TextView.class);
    target.mCircleView = Utils.findRequiredViewAsType(source, R.id.circle_view, "field 'mCircleView'", CircleBorderView.class);
    target.mPlayingIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.playing_indicator_container, "field 'mPlayingIndicatorContainer'", LinearLayout.class);
    target.mPlayingIndicator = Utils.findRequiredViewAsType(source, R.id.playing_indicator, "field 'mPlayingIndicator'", LinearLayout.class);
    target.mBlurLayout = Utils.findRequiredViewAsType(source, R.id.blur_layout, "field 'mBlurLayout'", LinearLayout.class);
    target.mBlurMarkLayout = Utils.findRequiredViewAsType(source, R.id.blur_layout_mark, "field 'mBlurMarkLayout'", LinearLayout.class);
    target.mBlurSpinner = Utils.findRequiredViewAsType(source, R.id.blur_spinner, "field 'mBlurSpinner'", Spinner.class);
    target.qualitySwitch = Utils.findRequiredViewAsType(source, R.id.quality_switch, "field 'qualitySwitch'", SwitchButton.class);
    target.qualityMarkLayout = Utils.findRequiredViewAsType(source, R.id.quality_layout_mark, "field 'qualityMarkLayout'", LinearLayout.class);
    // symmetry_x has no fragment field. It is bound only for clicks, so view7f090219 is the only
    // reference to it.
    view = Utils.findRequiredView(source, R.id.symmetry_x, "method 'doClick'");
    view7f090219 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.symmetry_y, "method 'doClick'");
    view7f09021a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_right, "method 'doClick'");
    view7f0901c1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_left, "method 'doClick'");
    view7f0901c0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.drawtext, "method 'doClick'");
    view7f0900d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditVideoMediaFragment target = this.target;
    // unbind can't be repeated: a second call fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so fragment code must not touch them once
    // its view is gone.
    target.mVideoView = null;
    target.mPlayDuration = null;
    target.mPlayAndPause = null;
    target.mDurationEditor = null;
    target.mStartTimeText = null;
    target.mEndTimeText = null;
    target.mCircleView = null;
    target.mPlayingIndicatorContainer = null;
    target.mPlayingIndicator = null;
    target.mBlurLayout = null;
    target.mBlurMarkLayout = null;
    target.mBlurSpinner = null;
    target.qualitySwitch = null;
    target.qualityMarkLayout = null;

    // Each listener is removed before its reference is dropped. The anonymous listeners hold the
    // fragment, so leaving them in place would keep the fragment reachable from the views.
    view7f090192.setOnClickListener(null);
    view7f090192 = null;
    view7f090219.setOnClickListener(null);
    view7f090219 = null;
    view7f09021a.setOnClickListener(null);
    view7f09021a = null;
    view7f0901c1.setOnClickListener(null);
    view7f0901c1 = null;
    view7f0901c0.setOnClickListener(null);
    view7f0901c0 = null;
    view7f0900d9.setOnClickListener(null);
    view7f0900d9 = null;
  }
}
