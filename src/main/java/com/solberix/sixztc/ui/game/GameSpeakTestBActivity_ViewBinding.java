/*
 * Binds the partner-name and countdown TextViews and the two answer buttons of
 * GameSpeakTestBActivity, and sends clicks on both buttons to its buttonClick through debouncing
 * listeners. The button views are kept in view2131230828 and view2131230827 so unbind can detach
 * their listeners after clearing the activity's fields. unbind works once and throws on a second
 * call.
 */
package com.solberix.sixztc.ui.game;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity_ViewBinding;

public class GameSpeakTestBActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set from construction until unbind; null means the bindings were already cleared.
     */
    private GameSpeakTestBActivity target;

    /**
     * Holds the yes button apart from the activity's field, which unbind nulls before removing
     * this view's listener.
     */
    private View view2131230828;
    private View view2131230827;

    public GameSpeakTestBActivity_ViewBinding(GameSpeakTestBActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GameSpeakTestBActivity_ViewBinding(final GameSpeakTestBActivity target, View source) {
        super(target, source);

        this.target = target;

        target.txtOtherName = Utils.findRequiredViewAsType(source, R.id.othernickname, "field 'txtOtherName'", TextView.class);

        // The error text names both the field and the method, because this one view feeds both.
        View viewBtnYes = Utils.findRequiredView(source, R.id.btnlisteneryes, "field 'btnListenYes' and method 'buttonClick'");
        target.btnListenYes = Utils.castView(viewBtnYes, R.id.btnlisteneryes, "field 'btnListenYes'", Button.class);
        view2131230828 = viewBtnYes;
        viewBtnYes.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is cast to the Button that buttonClick expects; both buttons
                // call the same method, which tells them apart by id.
                target.buttonClick((Button) Utils.castParam(p0, "doClick", 0, "buttonClick",0, Button.class));
            }
        });

        View viewBtnNo = Utils.findRequiredView(source, R.id.btnlistenerno, "field 'btnListenNo' and method 'buttonClick'");
        target.btnListenNo = Utils.castView(viewBtnNo, R.id.btnlistenerno, "field 'btnListenNo'", Button.class);
        view2131230827 = viewBtnNo;
        viewBtnNo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buttonClick((Button) Utils.castParam(p0, "doClick", 0, "buttonClick",0, Button.class));
            }
        });

        target.speakLimtTime = Utils.findRequiredViewAsType(source, R.id.speaktimelimt, "field 'speakLimtTime'", TextView.class);
    }

    @Override
    public void unbind() {
        GameSpeakTestBActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtOtherName = null;
        target.btnListenYes = null;
        target.btnListenNo = null;
        target.speakLimtTime = null;

        // Listeners are removed through the held views, because the activity's button fields are
        // already null at this point.
        view2131230828.setOnClickListener(null);
        view2131230828 = null;
        view2131230827.setOnClickListener(null);
        view2131230827 = null;

        super.unbind();
    }
}
