/*
 * Binds DesignFragment's template list view from its layout and nulls it on unbind. A second
 * unbind throws IllegalStateException because target is cleared first.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class DesignFragment_ViewBinding implements Unbinder {
  private DesignFragment target;

  @UiThread
  public DesignFragment_ViewBinding(DesignFragment target, View source) {
    this.target = target;

    // Throws at bind time if the layout lacks template_view or it is not a RecyclerView.
    target.templateListView = Utils.findRequiredViewAsType(source, R.id.template_view, "field 'templateListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.templateListView = null;
  }
}
