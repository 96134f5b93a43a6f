/*
 * Wires LoginActivity's views for ButterKnife. The constructor looks up each required view by id
 * under the given root and stores it in the activity's field. It also attaches debouncing click
 * listeners to the two login buttons, which forward to wxLogin and zdLogin. The one-argument
 * constructor uses the window's decor view as that root. unbind reverses this by nulling the
 * fields and detaching the listeners, while BaseActivity_ViewBinding handles the inherited views.
 */
package com.solberix.sixztc.ui.my;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity_ViewBinding;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
    private LoginActivity target;

    /**
     * Kept so that unbind can detach the click listeners.
     */
    private View wxLoginView;
    private View zdLoginView;

    public LoginActivity_ViewBinding(LoginActivity clz) {
        this(clz, clz.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View view) {
        super(target, view);
        this.target = target;

        View view1;
        // findRequiredView throws if the id is missing from the layout, and the description string
        // names the field and method in that error.
        view1 = Utils.findRequiredView(view, R.id.btnauthfromwx, "field 'btnLoginWX' and method 'wxLogin'");
        target.btnLoginWX=Utils.castView(view1, R.id.btnauthfromwx, "field 'btnLoginWX'", LinearLayout.class);
        wxLoginView=view1;
        // Debounces rapid repeat clicks before calling into the activity.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.wxLogin(Utils.castParam(v, "doClick", 0, "wxLogin", 0, LinearLayout.class));
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btnauthfromzd, "field 'btnLoginZD' and method 'zdLogin'");
        target.btnLoginZD=Utils.castView(view1, R.id.btnauthfromzd, "field 'btnLoginZD'", LinearLayout.class);
        zdLoginView=view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.zdLogin(Utils.castParam(v, "doClick", 0, "zdLogin", 0, LinearLayout.class));
            }
        });
        target.mYinsi = Utils.findRequiredViewAsType(view, R.id.yinsi, "field 'mYinsi'", TextView.class);
        target.mXieyi = Utils.findRequiredViewAsType(view, R.id.yhxy, "field 'mXieyi'", TextView.class);
        target.mAgreeCheck = Utils.findRequiredViewAsType(view, R.id.agreechecked, "field 'mAgreeCheck'", CheckBox.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind finds target null and throws, so the bindings can be cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnLoginWX = null;
        target.btnLoginZD = null;
        target.mYinsi = null;

        target.mXieyi = null;
        target.mAgreeCheck = null;



        wxLoginView.setOnClickListener(null);
        wxLoginView = null;

        zdLoginView.setOnClickListener(null);
        zdLoginView = null;

        // Called last, so the base binding clears the inherited views after this class clears its
        // own.
        super.unbind();
    }
}
