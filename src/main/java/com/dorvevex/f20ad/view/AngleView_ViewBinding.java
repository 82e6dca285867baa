/*
 * Connects an AngleView to its layout. The constructor looks up the value text and the two buttons
 * in source, and sends both buttons' touches to the same onTouch method on the target. Its return
 * value decides whether the touch is consumed. unbind clears the field and both listeners, and may
 * run only once per binding.
 */
package com.dorvevex.f20ad.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

/**
 * Binds the value text and routes touches on the left and right buttons to onTouch.
 */
public class AngleView_ViewBinding implements Unbinder {
  private AngleView target;

  private View viewLeft;

  private View viewRight;

  public AngleView_ViewBinding(AngleView target) {
    // Uses the view itself as the place in which the child views are looked up.
    this(target, target);
  }

  public AngleView_ViewBinding(final AngleView target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted field or method name when the id is not found in source.
    target.mDisplayValue = Utils.findRequiredViewAsType(source, R.id.display_value, "field 'mDisplayValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.left, "method 'onTouch'");
    viewLeft = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "method 'onTouch'");
    viewRight = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    AngleView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind fail at the check above.
    this.target = null;

    target.mDisplayValue = null;

    viewLeft.setOnTouchListener(null);
    viewLeft = null;
    viewRight.setOnTouchListener(null);
    viewRight = null;
  }
}
