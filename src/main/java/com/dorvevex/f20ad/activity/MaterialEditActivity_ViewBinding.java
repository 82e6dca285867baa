/*
 * Binds the material editor's views into fields of a MaterialEditActivity. It sends clicks from
 * three selectors to the activity's doClick: the save action, the material picker and the template
 * picker. The constructor fills the clickable fields first, then the playback and range views,
 * which get no listener. unbind reverses this by nulling all twelve fields and detaching the three
 * listeners. It must be called at most once.
 */
package com.dorvevex.f20ad.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appyvet.materialrangebar.RangeBar;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.view.ImageGestureView;
import com.dorvevex.f20ad.view.VideoGestureView;

public class MaterialEditActivity_ViewBinding implements Unbinder {
  private MaterialEditActivity target;

  /**
   * This and the next two View fields are held only for detaching click listeners in unbind.
   */
  private View titleActionView;

  private View materialSelectorView;

  private View templateSelectorView;

  public MaterialEditActivity_ViewBinding(MaterialEditActivity target) {
    // Starts the lookup at the window's decor view, so the content view has to be set beforehand.
    this(target, target.getWindow().getDecorView());
  }

  public MaterialEditActivity_ViewBinding(final MaterialEditActivity target, View source) {
    this.target = target;

    View view;
    // The save button sits under the title_action id; it is found, cast to Button and remembered
    // for unbind.
    view = Utils.findRequiredView(source, R.id.title_action, "field 'saveButton' and method 'doClick'");
    target.saveButton = Utils.castView(view, R.id.title_action, "field 'saveButton'", Button.class);
    titleActionView = view;
    // All three listeners call the same target.doClick, which must branch on the clicked View.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.material_selector, "field 'materialTextView' and method 'doClick'");
    target.materialTextView = Utils.castView(view, R.id.material_selector, "field 'materialTextView'", TextView.class);
    materialSelectorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.template_selector, "field 'templateTextView' and method 'doClick'");
    target.templateTextView = Utils.castView(view, R.id.template_selector, "field 'templateTextView'", TextView.class);
    templateSelectorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The remaining lookups fill display and range widgets only; each throws if its id is missing
    // or the class does not match.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.view_video_play, "field 'videoView'", VideoGestureView.class);
    target.imagePlayView = Utils.findRequiredViewAsType(source, R.id.view_image_play, "field 'imagePlayView'", ImageGestureView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.view_image, "field 'imageView'", ImageGestureView.class);
    target.templatePlayView = Utils.findRequiredViewAsType(source, R.id.view_template_play, "field 'templatePlayView'", ImageView.class);
    // The field holds the ConstraintLayout container for the range area, while the RangeBar itself
    // is bound separately to mDurationEditor.
    target.rangeBarView = Utils.findRequiredViewAsType(source, R.id.rangebar_view, "field 'rangeBarView'", ConstraintLayout.class);
    target.playProgress = Utils.findRequiredViewAsType(source, R.id.play_progress, "field 'playProgress'", ProgressBar.class);
    target.startTextView = Utils.findRequiredViewAsType(source, R.id.text_starttime, "field 'startTextView'", TextView.class);
    target.endTextView = Utils.findRequiredViewAsType(source, R.id.text_endtime, "field 'endTextView'", TextView.class);
    target.mDurationEditor = Utils.findRequiredViewAsType(source, R.id.duration_editor, "field 'mDurationEditor'", RangeBar.class);
  }

  @Override
  public void unbind() {
    MaterialEditActivity target = this.target;
    // A null target means unbind already ran, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saveButton = null;
    target.materialTextView = null;
    target.templateTextView = null;
    target.videoView = null;
    target.imagePlayView = null;
    target.imageView = null;
    target.templatePlayView = null;
    target.rangeBarView = null;
    target.playProgress = null;
    target.startTextView = null;
    target.endTextView = null;
    target.mDurationEditor = null;

    // Clearing listeners releases the anonymous callbacks that hold the activity, after which the
    // stored views are dropped too.
    titleActionView.setOnClickListener(null);
    titleActionView = null;
    materialSelectorView.setOnClickListener(null);
    materialSelectorView = null;
    templateSelectorView.setOnClickListener(null);
    templateSelectorView = null;
  }
}
