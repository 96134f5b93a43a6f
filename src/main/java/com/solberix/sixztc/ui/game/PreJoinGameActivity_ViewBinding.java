/*
 * Connects a PreJoinGameActivity to its layout: the constructor finds each view by id under the
 * source view, casts it to the field's type, stores it in the activity and wires the join button
 * to onJoinButtonClick. unbind undoes this at most once, clearing the fields and the click
 * listener before the base binding releases its own part.
 */
package com.solberix.sixztc.ui.game;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.iwgang.countdownview.CountdownView;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity_ViewBinding;

public class PreJoinGameActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The bound activity; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private PreJoinGameActivity target;

  /**
   * Keeps the join button so unbind can still remove its listener after the activity's btnJoin
   * field has been cleared.
   */
  private View view7f08006a;

  public PreJoinGameActivity_ViewBinding(PreJoinGameActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  public PreJoinGameActivity_ViewBinding(final PreJoinGameActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if no view has this id; the description names the field and method
    // so the error says which binding failed.
    view = Utils.findRequiredView(source, R.id.btnjoin, "field 'btnJoin' and method 'onJoinButtonClick'");
    target.btnJoin = Utils.castView(view, R.id.btnjoin, "field 'btnJoin'", Button.class);
    view7f08006a = view;
    // DebouncingOnClickListener drops clicks that follow too closely after one it has just
    // handled, so a quick double tap calls onJoinButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onJoinButtonClick(Utils.castParam(clickedView, "doClick", 0, "onJoinButtonClick", 0, Button.class));
      }
    });
    // findRequiredViewAsType adds a checked cast to the lookup, so a view of another class fails
    // here at bind time instead of at first use.
    target.btnSelectLevel = Utils.findRequiredViewAsType(source, R.id.btnselectlevel, "field 'btnSelectLevel'", Button.class);
    target.bgSelectLevel = Utils.findRequiredViewAsType(source, R.id.bgselectlevel, "field 'bgSelectLevel'", RelativeLayout.class);
    target.txtArrow = Utils.findRequiredViewAsType(source, R.id.txtarrow, "field 'txtArrow'", TextView.class);
    target.txtGameTitle = Utils.findRequiredViewAsType(source, R.id.gametitle, "field 'txtGameTitle'", TextView.class);
    target.txtGameSubTitle = Utils.findRequiredViewAsType(source, R.id.gamesubtitle, "field 'txtGameSubTitle'", TextView.class);
    target.gameTitleCon = Utils.findRequiredViewAsType(source, R.id.gametitlecon, "field 'gameTitleCon'", LinearLayout.class);
    target.gameTimeCon = Utils.findRequiredViewAsType(source, R.id.gametimecon, "field 'gameTimeCon'", LinearLayout.class);
    target.gameJoinCon = Utils.findRequiredViewAsType(source, R.id.gamejoincon, "field 'gameJoinCon'", RelativeLayout.class);
    target.gameTime = Utils.findRequiredViewAsType(source, R.id.gametime, "field 'gameTime'", CountdownView.class);
    target.gameTimeDesc = Utils.findRequiredViewAsType(source, R.id.gametimedesc, "field 'gameTimeDesc'", TextView.class);
    target.gameDesc = Utils.findRequiredViewAsType(source, R.id.gamedes, "field 'gameDesc'", TextView.class);
    target.gameNoStartDesc = Utils.findRequiredViewAsType(source, R.id.gamenostartdesc, "field 'gameNoStartDesc'", TextView.class);
    target.txtHelp = Utils.findRequiredViewAsType(source, R.id.txthelp, "field 'txtHelp'", TextView.class);
  }

  @Override
  public void unbind() {
    PreJoinGameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnJoin = null;
    target.btnSelectLevel = null;
    target.bgSelectLevel = null;
    target.txtArrow = null;
    target.txtGameTitle = null;
    target.txtGameSubTitle = null;
    target.gameTitleCon = null;
    target.gameTimeCon = null;
    target.gameJoinCon = null;
    target.gameTime = null;
    target.gameTimeDesc = null;
    target.gameDesc = null;
    target.gameNoStartDesc = null;
    target.txtHelp = null;

    // The anonymous listener reaches the activity through target, so removing it keeps the button
    // from holding the activity.
    view7f08006a.setOnClickListener(null);
    view7f08006a = null;

    super.unbind();
  }
}
