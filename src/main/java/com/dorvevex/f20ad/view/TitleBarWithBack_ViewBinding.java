/*
 * Connects TitleBarWithBack's annotated fields to views found in the source hierarchy and routes
 * back-button clicks to its doClick method. Each required lookup fails with a message naming the
 * field if the view is missing or of the wrong type. unbind clears the fields and the click
 * listener and may run once only.
 */
package com.dorvevex.f20ad.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class TitleBarWithBack_ViewBinding implements Unbinder {
  private TitleBarWithBack target;

  private View backView;

  public TitleBarWithBack_ViewBinding(TitleBarWithBack target) {
    this(target, target);
  }

  public TitleBarWithBack_ViewBinding(final TitleBarWithBack target, View source) {
    this.target = target;

    View view;
    // The back view is kept in backView so unbind can remove the listener it is given here.
    view = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'doClick'");
    target.mBack = Utils.castView(view, R.id.back, "field 'mBack'", ImageButton.class);
    backView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap
    // triggers doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mAction = Utils.findRequiredViewAsType(source, R.id.title_action, "field 'mAction'", Button.class);
    target.mFileNameContainer = Utils.findRequiredViewAsType(source, R.id.title_filename_container, "field 'mFileNameContainer'", LinearLayout.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.title_filename, "field 'mFileName'", EditText.class);
  }

  @Override
  public void unbind() {
    TitleBarWithBack target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mTitle = null;
    target.mAction = null;
    target.mFileNameContainer = null;
    target.mFileName = null;

    // Removing the listener releases its reference to the target along with the fields.
    backView.setOnClickListener(null);
    backView = null;
  }
}
