/*
 * Fills HomeFragment's view fields from its inflated layout and routes taps on the account
 * container to onTabClick; unbind reverses both. A missing id or a view of an unexpected class
 * makes the bind fail at once. Having no base class, this binding has nothing further to release
 * after its own fields.
 */
package com.solberix.sixztc.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solberix.sixztc.R;
import com.youth.banner.Banner;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Holds the account container so unbind can remove its listener; no field of the fragment refers
   * to this view.
   */
  private View view7f08011b;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.gamelist, "field 'listView'", ListView.class);
    target.rightTabImg = Utils.findRequiredViewAsType(source, R.id.tab_my_img, "field 'rightTabImg'", ImageView.class);
    target.rightTabTitle = Utils.findRequiredViewAsType(source, R.id.tab_my_title, "field 'rightTabTitle'", TextView.class);
    // Bound as a plain View, so a view of any class with this id is accepted.
    target.tab_my_newpoint = Utils.findRequiredView(source, R.id.tab_my_newpoint, "field 'tab_my_newpoint'");
    target.imgArrow = Utils.findRequiredViewAsType(source, R.id.imgarrow, "field 'imgArrow'", ImageView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'mGridView'", GridViewWithHeaderAndFooter.class);
    view = Utils.findRequiredView(source, R.id.myacountcon, "method 'onTabClick'");
    view7f08011b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTabClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // unbind can run once per bind; a second call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.listView = null;
    target.rightTabImg = null;
    target.rightTabTitle = null;
    target.tab_my_newpoint = null;
    target.imgArrow = null;
    target.mGridView = null;

    view7f08011b.setOnClickListener(null);
    view7f08011b = null;
  }
}
