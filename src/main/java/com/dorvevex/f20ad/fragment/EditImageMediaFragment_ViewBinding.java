/*
 * Binds an EditImageMediaFragment to its inflated layout. The constructor looks up nine views by
 * id and stores them in the fragment's fields. It then hooks five more views so that a click on
 * any of them calls the fragment's single doClick handler. The five clickable views are held in
 * this object's own fields so their listeners can be removed later. unbind clears both the
 * fragment fields and those listeners, and may run only once.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appyvet.materialrangebar.RangeBar;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.view.CircleBorderView;
import com.dorvevex.f20ad.view.ResizableImageView;
import com.suke.widget.SwitchButton;

public class EditImageMediaFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which treats null as the already-unbound marker.
   */
  private EditImageMediaFragment target;

  /**
   * Kept only so unbind can detach this view's click listener; the four fields below serve the
   * same purpose.
   */
  private View view2131297326;

  private View view2131296952;

  private View view2131297177;

  private View view2131297156;

  private View view2131297180;

  /**
   * source must contain every listed id. Each lookup throws an exception naming the field or
   * method if its view is missing or of the wrong type, so a layout lacking any id stops binding
   * partway.
   */
  public EditImageMediaFragment_ViewBinding(final EditImageMediaFragment target, View source) {
    this.target = target;

    View view;
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mBackground'", ResizableImageView.class);
    target.mDurationEditor = Utils.findRequiredViewAsType(source, R.id.duration_editor, "field 'mDurationEditor'", RangeBar.class);
    target.mDurationIndication = Utils.findRequiredViewAsType(source, R.id.duration_indication, "field 'mDurationIndication'", TextView.class);
    target.mCircleView = Utils.findRequiredViewAsType(source, R.id.circle_view, "field 'mCircleView'", CircleBorderView.class);
    target.mBlurLayout = Utils.findRequiredViewAsType(source, R.id.blur_layout, "field 'mBlurLayout'", LinearLayout.class);
    target.mBlurMarkLayout = Utils.findRequiredViewAsType(source, R.id.blur_layout_mark, "field 'mBlurMarkLayout'", LinearLayout.class);
    target.mBlurSpinner = Utils.findRequiredViewAsType(source, R.id.blur_spinner, "field 'mBlurSpinner'", Spinner.class);
    target.qualitySwitch = Utils.findRequiredViewAsType(source, R.id.quality_switch, "field 'qualitySwitch'", SwitchButton.class);
    target.qualityMarkLayout = Utils.findRequiredViewAsType(source, R.id.quality_layout_mark, "field 'qualityMarkLayout'", LinearLayout.class);
    // All five click targets share one handler, so doClick has to tell them apart by the View it
    // receives, for example by its id.
    view = Utils.findRequiredView(source, R.id.symmetry_x, "method 'doClick'");
    view2131297326 = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // dispatched, so a fast double tap reaches doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.symmetry_y, "method 'doClick'");
    view2131296952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_right, "method 'doClick'");
    view2131297177 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_left, "method 'doClick'");
    view2131297156 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.drawtext, "method 'doClick'");
    view2131297180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditImageMediaFragment target = this.target;
    // A second unbind fails here rather than dereferencing the view fields already cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so the guard above trips on any later call.
    this.target = null;

    // Nulling these lets the old views be collected while the fragment lives on; fragment code
    // that reads them after this point sees null.
    target.mBackground = null;
    target.mDurationEditor = null;
    target.mDurationIndication = null;
    target.mCircleView = null;
    target.mBlurLayout = null;
    target.mBlurMarkLayout = null;
    target.mBlurSpinner = null;
    target.qualitySwitch = null;
    target.qualityMarkLayout = null;

    // Each anonymous listener captured target, so removing it breaks the link from the view back
    // to the fragment.
    view2131297326.setOnClickListener(null);
    view2131297326 = null;
    view2131296952.setOnClickListener(null);
    view2131296952 = null;
    view2131297177.setOnClickListener(null);
    view2131297177 = null;
    view2131297156.setOnClickListener(null);
    view2131297156 = null;
    view2131297180.setOnClickListener(null);
    view2131297180 = null;
  }
}
