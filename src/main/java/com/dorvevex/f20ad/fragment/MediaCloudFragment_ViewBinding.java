/*
 * Wires a MediaCloudFragment's fields to the views of its layout when constructed and clears them
 * in unbind. Each lookup is required: a missing id or a view of the wrong type throws, with the
 * field named in the message. The indication view is also kept here so unbind can detach its
 * listener; unbind may run once, and a second call throws.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds the category tabs, the pager and the indication text; a tap on the indication calls
 * doClick() to retry.
 */
public class MediaCloudFragment_ViewBinding implements Unbinder {
  private MediaCloudFragment target;

  private View viewIndication;

  @UiThread
  public MediaCloudFragment_ViewBinding(final MediaCloudFragment target, View source) {
    this.target = target;

    View view;
    target.mCategoriesLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mCategoriesLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.indication, "field 'mIndication' and method 'doClick'");
    target.mIndication = Utils.castView(view, R.id.indication, "field 'mIndication'", TextView.class);
    viewIndication = view;
    // Debouncing ignores a tap arriving right after another, so doClick does not run twice.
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
    MediaCloudFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategoriesLayout = null;
    target.mViewPager = null;
    target.mIndication = null;

    // Detaching drops the view's hold on target, which the anonymous listener captures.
    viewIndication.setOnClickListener(null);
    viewIndication = null;
  }
}
