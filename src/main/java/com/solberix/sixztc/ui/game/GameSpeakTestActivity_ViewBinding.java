/*
 * Looks up five TextViews in a GameSpeakTestActivity layout and assigns them to that activity's
 * fields, failing at construction if any id is missing or its view is not a TextView. The
 * one-argument constructor searches the window's decor view. unbind clears the same fields once
 * and then lets the base binding clear its own; a second call throws.
 */
package com.solberix.sixztc.ui.game;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity_ViewBinding;

public class GameSpeakTestActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set from construction until unbind; null means the bindings were already cleared.
     */
    private GameSpeakTestActivity target;

    public GameSpeakTestActivity_ViewBinding(GameSpeakTestActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GameSpeakTestActivity_ViewBinding(GameSpeakTestActivity target, View source) {
        super(target, source);

        this.target = target;

        target.txtSpeakText = Utils.findRequiredViewAsType(source, R.id.speaktext, "field 'txtSpeakText'", TextView.class);
        target.speakLimtTime = Utils.findRequiredViewAsType(source, R.id.speaktimelimt, "field 'speakLimtTime'", TextView.class);
        target.speakTimeUnit = Utils.findRequiredViewAsType(source, R.id.speaktimeunit, "field 'speakTimeUnit'", TextView.class);
        target.OtherName = Utils.findRequiredViewAsType(source, R.id.othernickname, "field 'OtherName'", TextView.class);
        target.txtTips = Utils.findRequiredViewAsType(source, R.id.txtTips, "field 'txtTips'", TextView.class);
    }

    @Override
    public void unbind() {
        GameSpeakTestActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the fields are cleared, so any later unbind call fails the check above.
        this.target = null;

        target.txtSpeakText = null;
        target.speakLimtTime = null;
        target.speakTimeUnit = null;
        target.OtherName = null;
        target.txtTips = null;

        super.unbind();
    }
}
