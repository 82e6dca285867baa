/*
 * Connects MediaLocalPreviewActivity's views to its fields and click handler. The one-argument
 * constructor searches under the window's decor view, and the two-argument one searches under any
 * given root. A required lookup throws, naming the field, when an id is missing or the view has
 * the wrong type. unbind clears the fields and both listeners; it may run once, and a second call
 * throws.
 */
package com.dorvevex.f20ad.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.view.TitleBarWithBack;

/**
 * Binds the pager, the title bar and the header views; the title bar's action button (delete) and
 * the play button call onClick.
 */
public class MediaLocalPreviewActivity_ViewBinding implements Unbinder {
  private MediaLocalPreviewActivity target;

  private View viewTitleAction;

  private View viewPlayAndPause;

  public MediaLocalPreviewActivity_ViewBinding(MediaLocalPreviewActivity target) {
    // The decor view holds the content only after setContentView, so this must run after it.
    this(target, target.getWindow().getDecorView());
  }

  public MediaLocalPreviewActivity_ViewBinding(final MediaLocalPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBarWithBack.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mType'", TextView.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", TextView.class);
    // The play view is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.play_and_pause, "field 'mPlayAndPause' and method 'onClick'");
    target.mPlayAndPause = Utils.castView(view, R.id.play_and_pause, "field 'mPlayAndPause'", ImageButton.class);
    viewPlayAndPause = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has re-enabled it
    // after the previous one, so a quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The title action view has no field; it is kept only so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.title_action, "method 'onClick'");
    viewTitleAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MediaLocalPreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind fail at the check above.
    this.target = null;

    target.mViewPager = null;
    target.titleBar = null;
    target.mDuration = null;
    target.mType = null;
    target.mIndicator = null;
    target.mPlayAndPause = null;

    // Removing the listeners drops the anonymous listeners' references to the activity.
    viewPlayAndPause.setOnClickListener(null);
    viewPlayAndPause = null;
    viewTitleAction.setOnClickListener(null);
    viewTitleAction = null;
  }
}
