/*
 * Finds the back, title and right header views of BaseFragmentActivity inside a root view and
 * stores them on its fields. unbind nulls them again, and a missing id or wrong view type fails at
 * construction.
 */
package com.solberix.sixztc.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solberix.sixztc.R;

public class BaseFragmentActivity_ViewBinding implements Unbinder {
  private BaseFragmentActivity target;

  public BaseFragmentActivity_ViewBinding(BaseFragmentActivity target) {
    // Searches the activity's whole decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public BaseFragmentActivity_ViewBinding(BaseFragmentActivity target, View source) {
    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.header_back, "field 'btnBack'", LinearLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'txtTitle'", TextView.class);
    // The right header control must be an ImageButton here, unlike the Button that
    // BaseActivity_ViewBinding expects for the same id.
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.header_rightbtn, "field 'btnRight'", ImageButton.class);
  }

  @Override
  public void unbind() {
    BaseFragmentActivity target = this.target;
    // Once cleared, a second unbind throws rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.txtTitle = null;
    target.btnRight = null;
  }
}
