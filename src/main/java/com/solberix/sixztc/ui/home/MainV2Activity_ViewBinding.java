/*
 * Binds MainV2Activity's header view and tab layout on top of the base binding, and on unbind
 * clears them before the base binding releases its own fields. The one-argument constructor
 * searches the activity's whole window.
 */
package com.solberix.sixztc.ui.home;

import android.view.View;

import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity_ViewBinding;

public class MainV2Activity_ViewBinding extends BaseActivity_ViewBinding {
  private MainV2Activity target;

  public MainV2Activity_ViewBinding(MainV2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainV2Activity_ViewBinding(MainV2Activity target, View source) {
    super(target, source);

    this.target = target;

    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    // Fails at bind time unless the view with id tl_3 is a CommonTabLayout.
    target.homeTab = Utils.findRequiredViewAsType(source, R.id.tl_3, "field 'homeTab'", CommonTabLayout.class);
  }

  @Override
  public void unbind() {
    MainV2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.homeTab = null;

    super.unbind();
  }
}
