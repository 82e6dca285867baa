/*
 * Binds Camera2Fragment's six view fields from the inflated layout by resource id. Each lookup
 * throws if a view is missing or of the wrong type. unbind nulls those fields and drops the
 * fragment reference, so a second unbind throws IllegalStateException.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.camera.CaptureLayout;
import com.dorvevex.f20ad.camera.camera2.AutoFitTextureView;
import com.dorvevex.f20ad.view.EHorizontalSelectedView;

public class Camera2Fragment_ViewBinding implements Unbinder {
  private Camera2Fragment target;

  @UiThread
  public Camera2Fragment_ViewBinding(Camera2Fragment target, View source) {
    this.target = target;

    // The description string names the field in the exception raised when the lookup fails.
    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'mTextureView'", AutoFitTextureView.class);
    target.mCaptureLayout = Utils.findRequiredViewAsType(source, R.id.capture_layout, "field 'mCaptureLayout'", CaptureLayout.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_preview, "field 'mVideoView'", VideoView.class);
    target.mPhoto = Utils.findRequiredViewAsType(source, R.id.image_photo, "field 'mPhoto'", ImageView.class);
    target.whiteBalancePicker = Utils.findRequiredViewAsType(source, R.id.picker_whitebalance, "field 'whiteBalancePicker'", NumberPicker.class);
    target.exposurePicker = Utils.findRequiredViewAsType(source, R.id.picker_exposure, "field 'exposurePicker'", EHorizontalSelectedView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Camera2Fragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextureView = null;
    target.mCaptureLayout = null;
    target.mVideoView = null;
    target.mPhoto = null;
    target.whiteBalancePicker = null;
    target.exposurePicker = null;
  }
}
