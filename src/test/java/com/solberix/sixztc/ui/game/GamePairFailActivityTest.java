/*
 * Checks what GamePairFailActivity shows for each failure code and each side. It compares the
 * result texts and replay label, read together by text(), and the icon's resource. It also checks
 * how the replay countdown unlocks.
 */
package com.solberix.sixztc.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;

import org.junit.Test;

public class GamePairFailActivityTest extends AppTestBase {

    private GamePairFailActivity open(boolean isOthers, String msgCode) {
        return launch(GamePairFailActivity.class, new Intent().putExtra("isOthers", isOthers).putExtra("msgCode", msgCode));
    }

    private static String text(GamePairFailActivity f) {
        // Joins the three texts with '|' so that one assertion covers the result, the description
        // and the replay label.
        return f.txtUserResult.getText() + "|" + f.txtUserResultDesc.getText() + "|" + f.btnReplay.getText();
    }

    private static int icon(GamePairFailActivity f) {
        // The resource id the icon drawable was created from, as Robolectric records it.
        return shadowOf(f.imgResultICON.getDrawable()).getCreatedFromResId();
    }

    /** who didn't answer (UNSELECTED) is told so and can replay only after 60 s; replay goes back to pre-join. */
    @Test
    public void ownNoAnswerLocksReplay() {
        GamePairFailActivity f = open(false, "UNSELECTED");
        assertEquals("您未答复,语音通讯检测不成功|您60秒内不能参与游戏|重新配对 60s", text(f));
        assertEquals(R.mipmap.ic_gamepair_younospeak, icon(f));
        // After 30 s of looper time the label counts down to 30 s and the button stays disabled.
        idle(30000);
        assertEquals("重新配对 30s", f.btnReplay.getText().toString());
        assertFalse(f.btnReplay.isEnabled());
        // 61 s in total passes the 60 s lock.
        idle(31000);
        assertTrue(f.btnReplay.isEnabled());
        assertEquals("重新配对", f.btnReplay.getText().toString());
        f.btnReplay.performClick();
        assertTrue(f.isFinishing());
    }

    /** MUFFLED, another code, or the partner's UNSELECTED show the plain failure with replay open; no code keeps the layout's text. */
    @Test
    public void failureTexts() {
        // Each case gets a fresh screen; the partner's UNSELECTED reads like any other code.
        for (GamePairFailActivity f : new GamePairFailActivity[] {open(false, "MUFFLED"), open(false, "QUIT"), open(true, "UNSELECTED")}) {
            assertEquals("语音通讯检测不成功||重新配对", text(f));
            assertTrue(f.btnReplay.isEnabled());
            assertEquals(R.mipmap.ic_gamepair_othernospeak, icon(f));
        }
        // With no code, the description keeps the layout's own text and the icon is the younospeak
        // one.
        GamePairFailActivity none = open(false, null);
        assertEquals("语音通讯检测不成功|请检查麦克风和网络后重新配对|重新配对", text(none));
        assertEquals(R.mipmap.ic_gamepair_younospeak, icon(none));
    }
}
