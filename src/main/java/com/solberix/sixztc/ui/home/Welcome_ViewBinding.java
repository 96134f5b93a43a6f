/*
 * Binds the welcome screen's agreement panel, its two buttons and its two link texts into the
 * activity's public fields by id, and sets them to null again on unbind. Without an explicit root
 * view, lookups run against the window's decor view. The base class binds first and unbinds last.
 */
package com.solberix.sixztc.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity_ViewBinding;

public class Welcome_ViewBinding extends BaseActivity_ViewBinding {
  private Welcome target;

  public Welcome_ViewBinding(Welcome target) {
    this(target, target.getWindow().getDecorView());
  }

  public Welcome_ViewBinding(Welcome target, View source) {
    super(target, source);

    this.target = target;

    // Any id missing from the layout, or a view of another class, makes construction throw with
    // the field's name.
    target.mXieyiCon = Utils.findRequiredViewAsType(source, R.id.agreementcon, "field 'mXieyiCon'", LinearLayout.class);
    target.mStartBtn = Utils.findRequiredViewAsType(source, R.id.startgame, "field 'mStartBtn'", Button.class);
    target.mNotAgree = Utils.findRequiredViewAsType(source, R.id.notagree, "field 'mNotAgree'", Button.class);
    target.mYinsi = Utils.findRequiredViewAsType(source, R.id.yinsi, "field 'mYinsi'", TextView.class);
    target.mXieyi = Utils.findRequiredViewAsType(source, R.id.yhxy, "field 'mXieyi'", TextView.class);
  }

  @Override
  public void unbind() {
    Welcome target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXieyiCon = null;
    target.mStartBtn = null;
    target.mNotAgree = null;
    target.mYinsi = null;
    target.mXieyi = null;

    super.unbind();
  }
}
