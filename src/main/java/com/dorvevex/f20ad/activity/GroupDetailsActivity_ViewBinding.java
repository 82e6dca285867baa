/*
 * Binds views of a group-details layout into fields of a GroupDetailsActivity and routes four
 * clickable views to its onClick handler. The constructor looks up each required view by resource
 * id and casts it to the field's type. It keeps the four clickable views in private fields so that
 * unbind can later detach their listeners. unbind is meant to run once and clears both the
 * activity's fields and those listeners.
 */
package com.dorvevex.f20ad.activity;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;
import com.suke.widget.SwitchButton;

public class GroupDetailsActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; it is set to null in unbind, and a null value means the
   * bindings were already cleared.
   */
  private GroupDetailsActivity target;

  /**
   * This and the next three View fields exist only so unbind can remove click listeners;
   * connect_router and syn_check have no matching activity field.
   */
  private View timingOnOffView;

  private View bleVolumeView;

  private View connectRouterView;

  private View synCheckView;

  public GroupDetailsActivity_ViewBinding(GroupDetailsActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public GroupDetailsActivity_ViewBinding(final GroupDetailsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has the wrong class; the quoted
    // text names the field or method for that error message.
    target.mBrightText = Utils.findRequiredViewAsType(source, R.id.bright_text, "field 'mBrightText'", TextView.class);
    target.mBrightSeekBar = Utils.findRequiredViewAsType(source, R.id.bright_seekbar, "field 'mBrightSeekBar'", SeekBar.class);
    target.autoOn = Utils.findRequiredViewAsType(source, R.id.auto_on, "field 'autoOn'", SwitchButton.class);
    target.mGestureControlBlock = Utils.findRequiredView(source, R.id.gesture_control_block, "field 'mGestureControlBlock'");
    target.mGestureControl = Utils.findRequiredViewAsType(source, R.id.gesture_control, "field 'mGestureControl'", SwitchButton.class);
    target.mGestureControlHint = Utils.findRequiredViewAsType(source, R.id.gesture_control_hint, "field 'mGestureControlHint'", TextView.class);
    // A view that is both a field and a click target is looked up once, then cast for the field,
    // and the raw View is kept for unbind.
    view = Utils.findRequiredView(source, R.id.timing_onoff, "field 'mTimingOnOff' and method 'onClick'");
    target.mTimingOnOff = Utils.castView(view, R.id.timing_onoff, "field 'mTimingOnOff'", TextView.class);
    timingOnOffView = view;
    // All four listeners forward to the same target.onClick, so that method must tell the views
    // apart by the View it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ble_volume, "field 'mBleVolume' and method 'onClick'");
    target.mBleVolume = Utils.castView(view, R.id.ble_volume, "field 'mBleVolume'", TextView.class);
    bleVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mAutoOnShade = Utils.findRequiredView(source, R.id.auto_on_shade, "field 'mAutoOnShade'");
    target.mTimingSwitchShade = Utils.findRequiredView(source, R.id.timing_onoff_shade, "field 'mTimingSwitchShade'");
    target.mVoiceShade = Utils.findRequiredView(source, R.id.volume_shade, "field 'mVoiceShade'");
    // Bound for its click only: nothing is assigned on the activity for this view.
    view = Utils.findRequiredView(source, R.id.connect_router, "method 'onClick'");
    connectRouterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.syn_check, "method 'onClick'");
    synCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GroupDetailsActivity target = this.target;
    // A second unbind call ends here with an exception instead of failing on the already-nulled
    // listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so even a partial unbind leaves the binding marked as
    // cleared.
    this.target = null;

    target.mBrightText = null;
    target.mBrightSeekBar = null;
    target.autoOn = null;
    target.mGestureControlBlock = null;
    target.mGestureControl = null;
    target.mGestureControlHint = null;
    target.mTimingOnOff = null;
    target.mBleVolume = null;
    target.mAutoOnShade = null;
    target.mTimingSwitchShade = null;
    target.mVoiceShade = null;

    // Removing each listener drops the anonymous classes that capture target, so the views no
    // longer reference the activity.
    timingOnOffView.setOnClickListener(null);
    timingOnOffView = null;
    bleVolumeView.setOnClickListener(null);
    bleVolumeView = null;
    connectRouterView.setOnClickListener(null);
    connectRouterView = null;
    synCheckView.setOnClickListener(null);
    synCheckView = null;
  }
}
