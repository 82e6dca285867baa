/*
 * Connects a MediaCloudListFragment's view fields to the views in its inflated layout and sends
 * taps on the indication text to the fragment's doClick. The constructor fills the fields and
 * keeps the tapped view, so unbind can clear the fields and detach its listener.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class MediaCloudListFragment_ViewBinding implements Unbinder {
  private MediaCloudListFragment target;

  /**
   * Kept only so that unbind can remove the click listener set on the indication view.
   */
  private View view7f0b013e;

  @UiThread
  public MediaCloudListFragment_ViewBinding(final MediaCloudListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.indication, "field 'mIndication' and method 'doClick'");
    target.mIndication = Utils.castView(view, R.id.indication, "field 'mIndication'", TextView.class);
    view7f0b013e = view;
    // The debouncing listener keeps rapid repeated taps from each reaching doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick();
      }
    });
    target.mMediaListView = Utils.findRequiredViewAsType(source, R.id.media_list, "field 'mMediaListView'", RecyclerView.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaCloudListFragment target = this.target;
    // Unbinding works once; a second call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndication = null;
    target.mMediaListView = null;
    target.mRefresh = null;

    view7f0b013e.setOnClickListener(null);
    view7f0b013e = null;
  }
}
