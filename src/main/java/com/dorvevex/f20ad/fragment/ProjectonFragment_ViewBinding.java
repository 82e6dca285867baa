/*
 * Connects ProjectonFragment to its inflated layout. The constructor finds each required view by
 * id, casts it into the fragment's fields, and gives the four clickable ones a debouncing listener
 * that forwards to doClick. unbind reverses this and can run only once.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class ProjectonFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value here marks the bindings as already cleared.
   */
  private ProjectonFragment target;

  /**
   * The clickable views are kept apart from the fragment's fields so unbind can still detach their
   * listeners after those fields are nulled.
   */
  private View selectButtonView;
  private View fullRadioView;
  private View centerRadioView;
  private View projectionButtonView;

  @UiThread
  public ProjectonFragment_ViewBinding(final ProjectonFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.button_device, "field 'selectButton' and method 'doClick'");
    target.selectButton = Utils.castView(view, R.id.button_device, "field 'selectButton'", Button.class);
    selectButtonView = view;
    // The debouncing listener drops rapid repeat clicks before they reach doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_fullscreen, "field 'fullRadio' and method 'doClick'");
    target.fullRadio = Utils.castView(view, R.id.radio_fullscreen, "field 'fullRadio'", RadioButton.class);
    fullRadioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_center, "field 'centerRadio' and method 'doClick'");
    target.centerRadio = Utils.castView(view, R.id.radio_center, "field 'centerRadio'", RadioButton.class);
    centerRadioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_projection, "field 'projectionButton' and method 'doClick'");
    target.projectionButton = Utils.castView(view, R.id.button_projection, "field 'projectionButton'", Button.class);
    projectionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // These two views take no clicks, so no reference to them is kept here.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_show, "field 'imageView'", ImageView.class);
    target.mProjectionShade = Utils.findRequiredViewAsType(source, R.id.projection_shade, "field 'mProjectionShade'", TextView.class);
  }

  @Override
  public void unbind() {
    ProjectonFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectButton = null;
    target.fullRadio = null;
    target.centerRadio = null;
    target.projectionButton = null;
    target.imageView = null;
    target.mProjectionShade = null;

    // Removing the listeners stops them calling into a fragment whose view fields are now null.
    selectButtonView.setOnClickListener(null);
    selectButtonView = null;
    fullRadioView.setOnClickListener(null);
    fullRadioView = null;
    centerRadioView.setOnClickListener(null);
    centerRadioView = null;
    projectionButtonView.setOnClickListener(null);
    projectionButtonView = null;
  }
}
