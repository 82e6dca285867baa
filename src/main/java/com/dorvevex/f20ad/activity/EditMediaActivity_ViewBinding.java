/*
 * Connects EditMediaActivity's fields and click handler to its views. The constructor finds the
 * required views in the given root, which defaults to the window's decor view. It assigns the
 * title bar and send button, and routes clicks on the back view to doClick. unbind clears all of
 * these and throws if the bindings were already cleared.
 */
package com.dorvevex.f20ad.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.view.TitleBarWithBack;

public class EditMediaActivity_ViewBinding implements Unbinder {
  private EditMediaActivity target;

  private View backView;

  @UiThread
  public EditMediaActivity_ViewBinding(EditMediaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditMediaActivity_ViewBinding(final EditMediaActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBarWithBack.class);
    target.mSend = Utils.findRequiredViewAsType(source, R.id.title_action, "field 'mSend'", Button.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'doClick'");
    backView = view;
    // The debouncing listener drops quick repeat taps, so a double tap does not open two quit
    // dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditMediaActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mSend = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
