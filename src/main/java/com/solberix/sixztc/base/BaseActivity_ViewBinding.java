/*
 * Finds the four header views of BaseActivity inside a root view and stores them on its public
 * fields, clearing them again in unbind. A missing id or wrong view type fails at construction.
 */
package com.solberix.sixztc.base;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solberix.sixztc.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target) {
    // Using the decor view searches the activity's whole window, so the header must be in the
    // content view already set.
    this(target, target.getWindow().getDecorView());
  }

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.header_back, "field 'btnBack'", LinearLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'txtTitle'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.header_rightbtn, "field 'btnRight'", Button.class);
    target.btnChangeDev = Utils.findRequiredViewAsType(source, R.id.header_devchange, "field 'btnChangeDev'", Button.class);
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, because target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.txtTitle = null;
    target.btnRight = null;
    target.btnChangeDev = null;
  }
}
