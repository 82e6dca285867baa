/*
 * Binds MediasFragment's two segment radio buttons and its permission prompt and forwards clicks
 * on them. Each radio button calls onSegmentedGroupClicked with itself as the argument, and the
 * prompt calls doClick. The three clicked views are kept in fields so that unbind can remove their
 * listeners after clearing the fragment's fields.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class MediasFragment_ViewBinding implements Unbinder {
  private MediasFragment target;

  private View view7f0b0174;

  private View view7f0b0178;

  private View view7f0b019c;

  @UiThread
  public MediasFragment_ViewBinding(final MediasFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.media_local, "field 'mMediaLocal' and method 'onSegmentedGroupClicked'");
    target.mMediaLocal = Utils.castView(view, R.id.media_local, "field 'mMediaLocal'", RadioButton.class);
    view7f0b0174 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to RadioButton, which lets onSegmentedGroupClicked read
        // the id of the button that was tapped.
        target.onSegmentedGroupClicked(Utils.castParam(p0, "doClick", 0, "onSegmentedGroupClicked", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.media_cloud, "field 'mMediaCloud' and method 'onSegmentedGroupClicked'");
    target.mMediaCloud = Utils.castView(view, R.id.media_cloud, "field 'mMediaCloud'", RadioButton.class);
    view7f0b0178 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Same handler as the local button; the fragment tag the handler uses comes from this
        // button's id.
        target.onSegmentedGroupClicked(Utils.castParam(p0, "doClick", 0, "onSegmentedGroupClicked", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.request_permission, "field 'mRequestPermission' and method 'doClick'");
    target.mRequestPermission = Utils.castView(view, R.id.request_permission, "field 'mRequestPermission'", TextView.class);
    view7f0b019c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediasFragment target = this.target;
    // Unbinding is allowed once; target is set to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMediaLocal = null;
    target.mMediaCloud = null;
    target.mRequestPermission = null;

    // Listeners are cleared so that the views hold no reference to the fragment after unbind.
    view7f0b0174.setOnClickListener(null);
    view7f0b0174 = null;
    view7f0b0178.setOnClickListener(null);
    view7f0b0178 = null;
    view7f0b019c.setOnClickListener(null);
    view7f0b019c = null;
  }
}
