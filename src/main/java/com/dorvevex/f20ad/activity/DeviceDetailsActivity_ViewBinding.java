/*
 * Connects a DeviceDetailsActivity to its layout. The constructor looks up each required view
 * under a source view and stores it in a field of the activity. It also attaches click listeners
 * that all forward to the activity's single onClick(View). The nine click targets are kept in
 * fields here so that unbind() can later detach their listeners. unbind() may be called only once
 * after construction, and it clears every field and listener the constructor set.
 */
package com.dorvevex.f20ad.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.view.AngleView;
import com.suke.widget.SwitchButton;

public class DeviceDetailsActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind() sets it to null, which is how a second unbind() call is
   * detected.
   */
  private DeviceDetailsActivity target;

  /**
   * Each of these nine fields holds a view that received a click listener and is kept only so
   * unbind() can remove that listener. Views that also have an activity field and views that have
   * none are handled the same way.
   */
  private View view7f090247;

  private View view7f09014a;

  private View view7f090060;

  private View view7f0901e0;

  private View view7f0900a2;

  private View view7f0901e1;

  private View view7f0900bc;

  private View view7f09008f;

  private View view7f0901b9;

  /**
   * Uses the window's decor view as the search root, so views are found anywhere in the activity's
   * layout. The layout must already be set on the activity, or the required lookups below throw.
   */
  public DeviceDetailsActivity_ViewBinding(DeviceDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because every anonymous listener below captures it; that capture is also why
   * unbind() must clear the listeners.
   */
  public DeviceDetailsActivity_ViewBinding(final DeviceDetailsActivity target, View source) {
    this.target = target;

    // Each findRequired call throws when the id is absent under source or the view is not of the
    // given class. The quoted description names the field in that error, so a layout missing one
    // of these ids fails here rather than with a later null pointer.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mAngleView = Utils.findRequiredViewAsType(source, R.id.angle_view, "field 'mAngleView'", AngleView.class);
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'mFirmwareVersion'", TextView.class);
    target.mMacAddress = Utils.findRequiredViewAsType(source, R.id.mac_address, "field 'mMacAddress'", TextView.class);
    target.mCapacity = Utils.findRequiredViewAsType(source, R.id.capacity, "field 'mCapacity'", TextView.class);
    target.mBrightText = Utils.findRequiredViewAsType(source, R.id.bright_text, "field 'mBrightText'", TextView.class);
    target.mBrightSeekBar = Utils.findRequiredViewAsType(source, R.id.bright_seekbar, "field 'mBrightSeekBar'", SeekBar.class);
    target.mAngleSeekBar = Utils.findRequiredViewAsType(source, R.id.angle_seekbar, "field 'mAngleSeekBar'", SeekBar.class);
    target.autoOn = Utils.findRequiredViewAsType(source, R.id.auto_on, "field 'autoOn'", SwitchButton.class);
    // Bound as a plain View, so any view class in the layout is accepted for this field.
    target.mGestureControlBlock = Utils.findRequiredView(source, R.id.gesture_control_block, "field 'mGestureControlBlock'");
    target.mGestureControl = Utils.findRequiredViewAsType(source, R.id.gesture_control, "field 'mGestureControl'", SwitchButton.class);
    target.mGestureControlHint = Utils.findRequiredViewAsType(source, R.id.gesture_control_hint, "field 'mGestureControlHint'", TextView.class);
    // One lookup serves both the field and the click handler: the found view is cast for
    // mTimingOnOff, remembered for unbind(), and then given the listener.
    View view = Utils.findRequiredView(source, R.id.timing_onoff, "field 'mTimingOnOff' and method 'onClick'");
    target.mTimingOnOff = Utils.castView(view, R.id.timing_onoff, "field 'mTimingOnOff'", TextView.class);
    view7f090247 = view;
    // The debouncing listener guards against repeated rapid clicks, so a quick double tap does not
    // run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view ends in the same target.onClick, so that method must tell them
        // apart by the view passed in as p0.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.match_code, "field 'mMatchCode' and method 'onClick'");
    target.mMatchCode = Utils.castView(view, R.id.match_code, "field 'mMatchCode'", TextView.class);
    view7f09014a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ble_volume, "field 'mBleVolume' and method 'onClick'");
    target.mBleVolume = Utils.castView(view, R.id.ble_volume, "field 'mBleVolume'", TextView.class);
    view7f090060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_group, "field 'mGrouping' and method 'onClick'");
    target.mGrouping = Utils.castView(view, R.id.set_group, "field 'mGrouping'", TextView.class);
    view7f0901e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views are display-only: they get fields but no listeners, so unbind() only nulls them.
    target.mModel = Utils.findRequiredViewAsType(source, R.id.device_model, "field 'mModel'", TextView.class);
    target.mHotspot = Utils.findRequiredViewAsType(source, R.id.hotspot, "field 'mHotspot'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
    target.mOtherControl = Utils.findRequiredViewAsType(source, R.id.other_switch, "field 'mOtherControl'", SwitchButton.class);
    target.mAutoOnShade = Utils.findRequiredView(source, R.id.auto_on_shade, "field 'mAutoOnShade'");
    target.mTimingSwitchShade = Utils.findRequiredView(source, R.id.timing_onoff_shade, "field 'mTimingSwitchShade'");
    target.mRouterShade = Utils.findRequiredView(source, R.id.router_shade, "field 'mRouterShade'");
    target.mSyncShade = Utils.findRequiredView(source, R.id.group_shade, "field 'mSyncShade'");
    target.mRemoteShade = Utils.findRequiredView(source, R.id.match_code_shade, "field 'mRemoteShade'");
    target.mVoiceShade = Utils.findRequiredView(source, R.id.volume_shade, "field 'mVoiceShade'");
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.display_mode_group, "field 'mRadioGroup'", RadioGroup.class);
    target.mHLButton = Utils.findRequiredViewAsType(source, R.id.radio_hl, "field 'mHLButton'", RadioButton.class);
    target.mTCButton = Utils.findRequiredViewAsType(source, R.id.radio_tc, "field 'mTCButton'", RadioButton.class);
    // The remaining five views only get a click handler and no activity field, so the binding's
    // own field is the sole reference kept for later listener removal.
    view = Utils.findRequiredView(source, R.id.connect_router, "method 'onClick'");
    view7f0900a2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_logincheck, "method 'onClick'");
    view7f0901e1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_name_label, "method 'onClick'");
    view7f0900bc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear, "method 'onClick'");
    view7f09008f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reset, "method 'onClick'");
    view7f0901b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared first; a second call then sees null and throws
    // instead of touching views again.
    DeviceDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view tree, and makes any later use
    // of them fail with a null pointer.
    target.mSwipeRefresh = null;
    target.mAngleView = null;
    target.mDeviceName = null;
    target.mFirmwareVersion = null;
    target.mMacAddress = null;
    target.mCapacity = null;
    target.mBrightText = null;
    target.mBrightSeekBar = null;
    target.mAngleSeekBar = null;
    target.autoOn = null;
    target.mGestureControlBlock = null;
    target.mGestureControl = null;
    target.mGestureControlHint = null;
    target.mTimingOnOff = null;
    target.mMatchCode = null;
    target.mBleVolume = null;
    target.mGrouping = null;
    target.mModel = null;
    target.mHotspot = null;
    target.mStatus = null;
    target.mOtherControl = null;
    target.mAutoOnShade = null;
    target.mTimingSwitchShade = null;
    target.mRouterShade = null;
    target.mSyncShade = null;
    target.mRemoteShade = null;
    target.mVoiceShade = null;
    target.mRadioGroup = null;
    target.mHLButton = null;
    target.mTCButton = null;

    // Removing each listener breaks the view's reference to the captured activity; without this
    // the activity stays reachable through any view that outlives it. Each field is nulled right
    // after, so the binding keeps no views either.
    view7f090247.setOnClickListener(null);
    view7f090247 = null;
    view7f09014a.setOnClickListener(null);
    view7f09014a = null;
    view7f090060.setOnClickListener(null);
    view7f090060 = null;
    view7f0901e0.setOnClickListener(null);
    view7f0901e0 = null;
    view7f0900a2.setOnClickListener(null);
    view7f0900a2 = null;
    view7f0901e1.setOnClickListener(null);
    view7f0901e1 = null;
    view7f0900bc.setOnClickListener(null);
    view7f0900bc = null;
    view7f09008f.setOnClickListener(null);
    view7f09008f = null;
    view7f0901b9.setOnClickListener(null);
    view7f0901b9 = null;
  }
}
