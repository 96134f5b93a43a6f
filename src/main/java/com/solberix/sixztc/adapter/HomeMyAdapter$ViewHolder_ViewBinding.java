/*
 * Looks up the icon and title views inside one row of HomeMyAdapter and stores them on its
 * ViewHolder; unbind later clears both fields. Utils.findRequiredViewAsType fails when the id is
 * missing or the view has the wrong type, so a mismatched row layout fails here rather than at
 * first use.
 */
package com.solberix.sixztc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solberix.sixztc.R;

public class HomeMyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeMyAdapter.ViewHolder target;

  public HomeMyAdapter$ViewHolder_ViewBinding(HomeMyAdapter.ViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.img, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.title, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeMyAdapter.ViewHolder target = this.target;
    // unbind runs at most once per binding: target is cleared before the fields, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
  }
}
