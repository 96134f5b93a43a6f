/*
 * Looks up six views of the rank list screen by id and stores them in the activity's fields, then
 * clears those same fields on unbind. The one-argument constructor searches the window's decor
 * view. The superclass binds its own views before this class does, and its unbind runs only after
 * this class has cleared its fields.
 */
package com.solberix.sixztc.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity_ViewBinding;

public class RankListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RankListActivity target;

  public RankListActivity_ViewBinding(RankListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RankListActivity_ViewBinding(RankListActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or the view is not of the
    // given class, and the quoted string names the field in that error, so a layout change that
    // drops one of these ids fails here rather than later.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.ratelistview, "field 'mListView'", ListView.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.user_avator, "field 'userImage'", ImageView.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'txtUserName'", TextView.class);
    target.txtUserRank = Utils.findRequiredViewAsType(source, R.id.userrank, "field 'txtUserRank'", TextView.class);
    target.txtUserPoint = Utils.findRequiredViewAsType(source, R.id.user_point, "field 'txtUserPoint'", TextView.class);
    target.txtUserMatchCount = Utils.findRequiredViewAsType(source, R.id.user_count, "field 'txtUserMatchCount'", TextView.class);
  }

  @Override
  public void unbind() {
    RankListActivity target = this.target;
    // A second unbind call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.userImage = null;
    target.txtUserName = null;
    target.txtUserRank = null;
    target.txtUserPoint = null;
    target.txtUserMatchCount = null;

    super.unbind();
  }
}
