/*
 * Binds the fail screen's result icon, two texts and replay button onto the activity's fields and
 * sends replay clicks to replayButtonClick. Each lookup throws when a required view is missing or
 * has the wrong type. unbind clears the fields and the listener, and it may run only once.
 */
package com.solberix.sixztc.ui.game;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity_ViewBinding;

public class GamePairFailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GamePairFailActivity target;

  private View view2131230830;

  public GamePairFailActivity_ViewBinding(GamePairFailActivity target) {
    // Using the decor view as the root lets the lookups search the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  public GamePairFailActivity_ViewBinding(final GamePairFailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.imgResultICON = Utils.findRequiredViewAsType(source, R.id.resulticon, "field 'imgResultICON'", ImageView.class);
    target.txtUserResult = Utils.findRequiredViewAsType(source, R.id.txtuserresult, "field 'txtUserResult'", TextView.class);
    target.txtUserResultDesc = Utils.findRequiredViewAsType(source, R.id.txtuserresultdesc, "field 'txtUserResultDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnreplay, "field 'btnReplay' and method 'replayButtonClick'");
    target.btnReplay = Utils.castView(view, R.id.btnreplay, "field 'btnReplay'", Button.class);
    // The replay button is kept so unbind can remove its click listener.
    view2131230830 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into the Button that replayButtonClick's parameter
        // expects.
        target.replayButtonClick(Utils.castParam(p0, "doClick", 0, "replayButtonClick", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    GamePairFailActivity target = this.target;
    // Calling unbind twice throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgResultICON = null;
    target.txtUserResult = null;
    target.txtUserResultDesc = null;
    target.btnReplay = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    view2131230830.setOnClickListener(null);
    view2131230830 = null;

    super.unbind();
  }
}
