/*
 * Wires RegisterActivity's annotated fields and click handlers to its layout. The constructor
 * looks up each id under the source view and assigns the cast view to the activity's field. For
 * clickable ids it also installs a debouncing listener that casts the clicked view to the
 * handler's parameter type and calls the handler. Views that carry listeners are kept in private
 * fields so unbind can detach them; unbind then clears the activity's fields and passes control to
 * the base binding.
 */
package com.solberix.sixztc.ui.my;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity_ViewBinding;

public class RegisterActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private RegisterActivity target;

  /**
   * Held only so unbind can remove their click listeners; the update and logout buttons have no
   * activity field, so these are their only references here.
   */
  private View genderManConView;
  private View genderWomenConView;
  private View schoolView;
  private View yearView;
  private View updateView;
  private View logoutView;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the root, so every id must be found somewhere inside the
    // content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    // The base binding handles BaseActivity's own views before this class binds the register
    // screen's views.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if the id is absent, so a layout missing any of these ids fails
    // when binding rather than later.
    view = Utils.findRequiredView(source, R.id.gendermancon, "field 'genderManCon' and method 'onGenderClick'");
    target.genderManCon = Utils.castView(view, R.id.gendermancon, "field 'genderManCon'", LinearLayout.class);
    genderManConView = view;
    // The debouncing base ignores further clicks until the pending one has been handled, and
    // castParam checks the clicked view against the handler's declared LinearLayout parameter
    // before the call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenderClick(Utils.castParam(p0, "doClick", 0, "onGenderClick", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.genderwomencon, "field 'genderWomenCon' and method 'onGenderClick'");
    target.genderWomenCon = Utils.castView(view, R.id.genderwomencon, "field 'genderWomenCon'", LinearLayout.class);
    genderWomenConView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenderClick(Utils.castParam(p0, "doClick", 0, "onGenderClick", 0, LinearLayout.class));
      }
    });
    target.imgGenderMan = Utils.findRequiredViewAsType(source, R.id.imggenderman, "field 'imgGenderMan'", ImageView.class);
    target.imgGenderWomen = Utils.findRequiredViewAsType(source, R.id.imggenderwomen, "field 'imgGenderWomen'", ImageView.class);
    target.edUserName = Utils.findRequiredViewAsType(source, R.id.username, "field 'edUserName'", EditText.class);
    target.edUserNickName = Utils.findRequiredViewAsType(source, R.id.usernickname, "field 'edUserNickName'", EditText.class);
    // The school and grade fields are both an activity field and a click source, so the same view
    // is cast to EditText for the field and again for the handler parameter.
    view = Utils.findRequiredView(source, R.id.userschool, "field 'edUserSchool' and method 'onSchoolClick'");
    target.edUserSchool = Utils.castView(view, R.id.userschool, "field 'edUserSchool'", EditText.class);
    schoolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSchoolClick(Utils.castParam(p0, "doClick", 0, "onSchoolClick", 0, EditText.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.usergrade, "field 'edUserGrade' and method 'onYearClick'");
    target.edUserGrade = Utils.castView(view, R.id.usergrade, "field 'edUserGrade'", EditText.class);
    yearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYearClick(Utils.castParam(p0, "doClick", 0, "onYearClick", 0, EditText.class));
      }
    });
    target.edUserYuanXi = Utils.findRequiredViewAsType(source, R.id.useryuanxi, "field 'edUserYuanXi'", EditText.class);
    target.edUserNo = Utils.findRequiredViewAsType(source, R.id.userno, "field 'edUserNo'", EditText.class);
    target.txtVersionName = Utils.findRequiredViewAsType(source, R.id.versionname, "field 'txtVersionName'", TextView.class);
    target.userNoCon = Utils.findRequiredViewAsType(source, R.id.userstudentnocon, "field 'userNoCon'", RelativeLayout.class);
    // The buttons are looked up only to attach listeners, and their handlers receive them cast to
    // Button.
    view = Utils.findRequiredView(source, R.id.btnupdate, "method 'sumbitUserInfo'");
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sumbitUserInfo(Utils.castParam(p0, "doClick", 0, "sumbitUserInfo", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btnloginout, "method 'loginOut'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginOut(Utils.castParam(p0, "doClick", 0, "loginOut", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second call throws, because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the activity from holding views after unbinding, and removing
    // the listeners below drops their references back to the activity.
    target.genderManCon = null;
    target.genderWomenCon = null;
    target.imgGenderMan = null;
    target.imgGenderWomen = null;
    target.edUserName = null;
    target.edUserNickName = null;
    target.edUserSchool = null;
    target.edUserGrade = null;
    target.edUserYuanXi = null;
    target.edUserNo = null;
    target.txtVersionName = null;
    target.userNoCon = null;

    genderManConView.setOnClickListener(null);
    genderManConView = null;
    genderWomenConView.setOnClickListener(null);
    genderWomenConView = null;
    schoolView.setOnClickListener(null);
    schoolView = null;
    yearView.setOnClickListener(null);
    yearView = null;
    updateView.setOnClickListener(null);
    updateView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;

    // The base class is unbound last, after this class has released its own views.
    super.unbind();
  }
}
