/*
 * Finds the rank, name and points text views inside one ranking row and stores them on
 * HomeRateAdapter's ViewHolder. unbind clears all three fields, and a second call throws because
 * target is already null.
 */
package com.solberix.sixztc.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solberix.sixztc.R;

public class HomeRateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeRateAdapter.ViewHolder target;

  public HomeRateAdapter$ViewHolder_ViewBinding(HomeRateAdapter.ViewHolder target, View source) {
    this.target = target;

    target.rate = Utils.findRequiredViewAsType(source, R.id.rate, "field 'rate'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.point = Utils.findRequiredViewAsType(source, R.id.point, "field 'point'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeRateAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rate = null;
    target.name = null;
    target.point = null;
  }
}
