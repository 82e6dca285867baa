/*
 * Binds the main screen's navigation radio group, two radio buttons and a help text view into
 * fields of a MainActivity. The help view also gets a click listener that forwards to the
 * activity's doClick. unbind nulls those fields and removes that listener.
 */
package com.dorvevex.f20ad.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can remove the help view's click listener.
   */
  private View helpView;

  public MainActivity_ViewBinding(MainActivity target) {
    // Searches from the decor view, so the layout must be inflated before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mNavigationBar = Utils.findRequiredViewAsType(source, R.id.nvg_bar_main, "field 'mNavigationBar'", RadioGroup.class);
    target.mDevices = Utils.findRequiredViewAsType(source, R.id.devices, "field 'mDevices'", RadioButton.class);
    target.mDesign = Utils.findRequiredViewAsType(source, R.id.design, "field 'mDesign'", RadioButton.class);
    // Lookup and cast are split so the same View can fill mHelp and receive the listener; both
    // steps throw if the id is missing or the type is wrong.
    view = Utils.findRequiredView(source, R.id.help, "field 'mHelp' and method 'doClick'");
    target.mHelp = Utils.castView(view, R.id.help, "field 'mHelp'", TextView.class);
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target doubles as the cleared flag, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigationBar = null;
    target.mDevices = null;
    target.mDesign = null;
    target.mHelp = null;

    helpView.setOnClickListener(null);
    helpView = null;
  }
}
