/*
 * Binds BrightRadioView's three radio buttons from its view tree and routes their clicks to
 * onRadioButtonClicked, in the form ButterKnife's Unbinder uses. For each id, the constructor
 * finds the required view, casts it to RadioButton and stores it on the target. It also keeps the
 * view so unbind can detach the click listener later. unbind clears those fields and listeners
 * once, and a second call throws.
 */
package com.dorvevex.f20ad.view;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;

public class BrightRadioView_ViewBinding implements Unbinder {
  private BrightRadioView target;

  private View view7f090109;

  private View view7f090167;

  private View view7f090145;

  public BrightRadioView_ViewBinding(BrightRadioView target) {
    // The target itself is the tree searched, matching ButterKnife.bind(root) in initView, where
    // root is the view itself.
    this(target, target);
  }

  public BrightRadioView_ViewBinding(final BrightRadioView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the message names the field and method that
    // needed it.
    view = Utils.findRequiredView(source, R.id.high, "field 'mHigh' and method 'onRadioButtonClicked'");
    target.mHigh = Utils.castView(view, R.id.high, "field 'mHigh'", RadioButton.class);
    view7f090109 = view;
    // Clicks go through ButterKnife's debouncing listener before reaching onRadioButtonClicked,
    // which holds back rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.medium, "field 'mMedium' and method 'onRadioButtonClicked'");
    target.mMedium = Utils.castView(view, R.id.medium, "field 'mMedium'", RadioButton.class);
    view7f090167 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.low, "field 'mLow' and method 'onRadioButtonClicked'");
    target.mLow = Utils.castView(view, R.id.low, "field 'mLow'", RadioButton.class);
    view7f090145 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BrightRadioView target = this.target;
    // Clearing target first makes any second unbind throw here rather than clear the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHigh = null;
    target.mMedium = null;
    target.mLow = null;

    // Removing the listeners drops their hold on the target, and nulling the saved views releases
    // them as well.
    view7f090109.setOnClickListener(null);
    view7f090109 = null;
    view7f090167.setOnClickListener(null);
    view7f090167 = null;
    view7f090145.setOnClickListener(null);
    view7f090145 = null;
  }
}
