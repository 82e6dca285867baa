/*
 * Wires the shoot view in ShareFragment's layout to its doClick through a debouncing click
 * listener, without filling any field. unbind detaches that listener and throws if it is called
 * twice.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class ShareFragment_ViewBinding implements Unbinder {
  private ShareFragment target;

  /**
   * Kept only so unbind can remove the listener it installed.
   */
  private View shootView;

  @UiThread
  public ShareFragment_ViewBinding(final ShareFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.shoot, "method 'doClick'");
    shootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShareFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    shootView.setOnClickListener(null);
    shootView = null;
  }
}
