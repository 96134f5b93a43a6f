/*
 * Checks the rank screen against the test server: one test opens it through a menutype 3 item and
 * checks the three ranked rows and the user's own rank, the other makes both rank calls fail.
 */
package com.solberix.sixztc.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.HomeMenuModel;

import org.junit.Test;

public class RankListActivityTest extends AppTestBase {

    /** a menutype 3 item opens the ranks: the list with the user's own nickname in green, and the user's rank. */
    @Test
    public void ranksWithOwnRowInGreen() {
        signIn("seed-token-2");
        // The cached nickname is what decides which row is drawn green.
        LocalDataHelper.saveSPInfo(app, "userinfo", "{\"nickname\":\"芳芳\"}");
        HomeMenuModel item = new HomeMenuModel();
        item.setMenutype(3);
        MainV2Activity.onItemClick(app, item);
        // Launched with the very intent the menu tap started.
        RankListActivity a = launch(RankListActivity.class, waitForStart(RankListActivity.class));
        // Both calls answer separately, so the wait covers the three rows and the rank text
        // together.
        waitFor("ranks", () -> a.mListView.getCount() == 3 && a.txtUserRank.getText().toString().startsWith("第"));
        assertEquals("第2名", a.txtUserRank.getText().toString());
        assertEquals("210", a.txtUserPoint.getText().toString());
        assertEquals("18", a.txtUserMatchCount.getText().toString());
        assertEquals("芳芳", a.txtUserName.getText().toString());

        int green = app.getColor(R.color.colorGreen);
        int black = app.getColor(R.color.colorBlack);
        // A null convertView makes the adapter inflate a fresh row.
        View own = a.mListView.getAdapter().getView(1, null, a.mListView);
        assertEquals("芳芳", name(own).getText().toString());
        assertEquals(green, name(own).getCurrentTextColor());
        View first = a.mListView.getAdapter().getView(0, null, a.mListView);
        assertEquals("小明", name(first).getText().toString());
        assertEquals(black, name(first).getCurrentTextColor());
        // a recycled green row turns black for another user
        assertEquals(black, name(a.mListView.getAdapter().getView(2, own, a.mListView)).getCurrentTextColor());
        assertEquals("阿伟", name(own).getText().toString());
    }

    /** error answers to both calls leave the screen open and empty. */
    @Test
    public void errorAnswersLeaveRanksEmpty() throws Exception {
        signIn("seed-token-2");
        // Both rank calls fail with 500, so neither the list nor the rank text is filled.
        server.refuse("user/getranks", 500);
        server.refuse("user/getuserrank", 500);
        RankListActivity a = launch(RankListActivity.class, null);
        waitForAnswers();
        assertEquals(0, a.mListView.getCount());
        assertFalse(a.txtUserRank.getText().toString().startsWith("第"));
    }

    private static TextView name(View row) {
        return row.findViewById(R.id.name);
    }
}
