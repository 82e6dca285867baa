/*
 * Looks up the three views that MediaLocalFragment marks with @BindView in its inflated layout and
 * assigns them to its fields; unbind sets the same fields back to null. No click listeners are
 * attached, so unbind only has fields to clear.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class MediaLocalFragment_ViewBinding implements Unbinder {
  private MediaLocalFragment target;

  @UiThread
  public MediaLocalFragment_ViewBinding(MediaLocalFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout that drops one of these ids fails at bind time.
    target.mMediaFileListView = Utils.findRequiredViewAsType(source, R.id.media_files, "field 'mMediaFileListView'", RecyclerView.class);
    target.mFabBackground = Utils.findRequiredViewAsType(source, R.id.fab_background, "field 'mFabBackground'", FrameLayout.class);
    target.mEmptyListIndication = Utils.findRequiredViewAsType(source, R.id.empty_list_indication, "field 'mEmptyListIndication'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaLocalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMediaFileListView = null;
    target.mFabBackground = null;
    target.mEmptyListIndication = null;
  }
}
