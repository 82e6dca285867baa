/*
 * Connects the views of an inflated layout to an EditImageVideoFragment and sends clicks on five
 * controls to its doClick method, then undoes all of it on unbind. The constructor finds each view
 * by id in the source view, assigns fourteen of them to fields of the fragment, and attaches a
 * listener to the other five clicked controls. The fragment is held in target from construction
 * until unbind, and unbind may run once only.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appyvet.materialrangebar.RangeBar;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.view.CircleBorderView;
import com.dorvevex.f20ad.view.ResizableImageView;
import com.suke.widget.SwitchButton;

public class EditImageVideoFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; null means the bindings have been cleared,
   * and unbind checks that.
   */
  private EditImageVideoFragment target;

  /**
   * The clickable views are kept here only so that unbind can detach their listeners later.
   */
  private View view7f080064;

  private View view7f080246;

  private View view7f08004a;

  private View view7f08024b;

  private View view7f0901c0;

  public EditImageVideoFragment_ViewBinding(final EditImageVideoFragment target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ResizableImageView.class);
    target.mPlayDuration = Utils.findRequiredViewAsType(source, R.id.play_duration, "field 'mPlayDuration'", TextView.class);
    // One lookup serves both the field and the click listener, so its error text names both. The
    // "Required" lookups throw if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.play_and_pause, "field 'mPlayAndPause' and method 'doClick'");
    target.mPlayAndPause = Utils.castView(view, R.id.play_and_pause, "field 'mPlayAndPause'", ImageButton.class);
    view7f080064 = view;
    // ButterKnife's debouncing listener drops a click that follows another too closely, so a
    // double tap reaches the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The remaining field lookups also check the view's class, so a layout element of the wrong
    // type fails here rather than at first use.
    target.mDurationEditor = Utils.findRequiredViewAsType(source, R.id.duration_editor, "field 'mDurationEditor'", RangeBar.class);
    target.mStartTimeText = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'mStartTimeText'", TextView.class);
    target.mEndTimeText = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'mEndTimeText'", TextView.class);
    target.mPlayingIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.playing_indicator_container, "field 'mPlayingIndicatorContainer'", LinearLayout.class);
    target.mPlayingIndicator = Utils.findRequiredViewAsType(source, R.id.playing_indicator, "field 'mPlayingIndicator'", LinearLayout.class);
    target.mCircleView = Utils.findRequiredViewAsType(source, R.id.circle_view, "field 'mCircleView'", CircleBorderView.class);
    target.mBlurLayout = Utils.findRequiredViewAsType(source, R.id.blur_layout, "field 'mBlurLayout'", LinearLayout.class);
    target.mBlurMarkLayout = Utils.findRequiredViewAsType(source, R.id.blur_layout_mark, "field 'mBlurMarkLayout'", LinearLayout.class);
    target.mBlurSpinner = Utils.findRequiredViewAsType(source, R.id.blur_spinner, "field 'mBlurSpinner'", Spinner.class);
    target.qualitySwitch = Utils.findRequiredViewAsType(source, R.id.quality_switch, "field 'qualitySwitch'", SwitchButton.class);
    target.qualityMarkLayout = Utils.findRequiredViewAsType(source, R.id.quality_layout_mark, "field 'qualityMarkLayout'", LinearLayout.class);
    // This view and the three after it get no field, only a listener. All five listeners call the
    // same doClick, and the clicked view passed in is the only thing that tells them apart.
    view = Utils.findRequiredView(source, R.id.symmetry_x, "method 'doClick'");
    view7f080246 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.symmetry_y, "method 'doClick'");
    view7f08004a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_right, "method 'doClick'");
    view7f08024b = view;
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
  }

  @Override
  public void unbind() {
    // Keeps a local copy so the fields can be cleared after this.target is set to null.
    EditImageVideoFragment target = this.target;
    // A second unbind throws here instead of failing on the already nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from keeping views that belong to a layout no longer
    // in use.
    target.imageView = null;
    target.mPlayDuration = null;
    target.mPlayAndPause = null;
    target.mDurationEditor = null;
    target.mStartTimeText = null;
    target.mEndTimeText = null;
    target.mPlayingIndicatorContainer = null;
    target.mPlayingIndicator = null;
    target.mCircleView = null;
    target.mBlurLayout = null;
    target.mBlurMarkLayout = null;
    target.mBlurSpinner = null;
    target.qualitySwitch = null;
    target.qualityMarkLayout = null;

    // Each anonymous listener captures target, so it is detached and its view reference dropped to
    // release the fragment.
    view7f080064.setOnClickListener(null);
    view7f080064 = null;
    view7f080246.setOnClickListener(null);
    view7f080246 = null;
    view7f08004a.setOnClickListener(null);
    view7f08004a = null;
    view7f08024b.setOnClickListener(null);
    view7f08024b = null;
    view7f0901c0.setOnClickListener(null);
    view7f0901c0 = null;
  }
}
