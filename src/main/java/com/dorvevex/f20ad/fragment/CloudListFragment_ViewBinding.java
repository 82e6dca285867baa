/*
 * Binds the three view fields of CloudListFragment from its inflated layout and clears them again
 * on unbind. The constructor looks up each id, and unbind nulls the same fields; unbind can
 * succeed only once per binding.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class CloudListFragment_ViewBinding implements Unbinder {
  private CloudListFragment target;

  @UiThread
  public CloudListFragment_ViewBinding(CloudListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given type, so a
    // layout change fails at bind time.
    target.mIndication = Utils.findRequiredViewAsType(source, R.id.indication, "field 'mIndication'", TextView.class);
    target.mMediaListView = Utils.findRequiredViewAsType(source, R.id.media_list, "field 'mMediaListView'", RecyclerView.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind hit the IllegalStateException above.
    this.target = null;

    target.mIndication = null;
    target.mMediaListView = null;
    target.mRefresh = null;
  }
}
