/*
 * Binds the pairing screen's views from a root view onto the activity's fields and sends
 * exit-button clicks to onButtonExitClick; unbind later reverses this. The constructor looks up
 * each view by id, and a lookup throws if a required view is missing or has the wrong type. unbind
 * clears the fields and the click listener, and it may run only once per binding.
 */
package com.solberix.sixztc.ui.game;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity_ViewBinding;
import com.solberix.sixztc.widget.CustomCircleProgress;

public class GamePairActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GamePairActivity target;

  private View view2131230825;

  public GamePairActivity_ViewBinding(GamePairActivity target) {
    // Searching from the window's decor view lets the lookups find views anywhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  public GamePairActivity_ViewBinding(final GamePairActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.ccpView = Utils.findRequiredViewAsType(source, R.id.progressview, "field 'ccpView'", CustomCircleProgress.class);
    target.progressImg = Utils.findRequiredViewAsType(source, R.id.pairgressimg, "field 'progressImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnexit, "field 'btnExit' and method 'onButtonExitClick'");
    target.btnExit = Utils.castView(view, R.id.btnexit, "field 'btnExit'", Button.class);
    // The exit button is kept here so unbind can detach its click listener later.
    view2131230825 = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so one quick double tap does not call
    // onButtonExitClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonExitClick(Utils.castParam(p0, "doClick", 0, "onButtonExitClick", 0, Button.class));
      }
    });
    target.txtSubTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'txtSubTitle'", TextView.class);
    target.txtTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'txtTips'", TextView.class);
    target.chronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'chronometer'", Chronometer.class);
  }

  @Override
  public void unbind() {
    GamePairActivity target = this.target;
    // A second unbind throws instead of silently clearing an already released binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ccpView = null;
    target.progressImg = null;
    target.btnExit = null;
    target.txtSubTitle = null;
    target.txtTips = null;
    target.chronometer = null;

    // Removing the listener drops the anonymous class's reference to the activity, so the button
    // no longer holds it.
    view2131230825.setOnClickListener(null);
    view2131230825 = null;

    super.unbind();
  }
}
