/*
 * Exercises the profile screen against the test server: open() signs in and waits for the loaded
 * profile, save() taps the update button and returns the tip's text, and pick() chooses a row in a
 * bottom picker. Tests cover loading and saving, the name filter, picker ranges, required fields,
 * server errors, and signing out, which must also finish screens opened beneath it.
 */
package com.solberix.sixztc.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.ui.home.RankListActivity;
import com.solberix.sixztc.widget.BottomDialog;

import org.junit.Test;

import java.util.Calendar;

public class RegisterActivityTest extends AppTestBase {

    private RegisterActivity open(String token) {
        signIn(token);
        RegisterActivity a = launch(RegisterActivity.class, null);
        // The nickname filling in marks the end of loading the detail.
        waitFor("profile", () -> a.edUserNickName.length() > 0);
        return a;
    }

    private String save(RegisterActivity a) {
        idle(100); // ButterKnife lets the next click through after the looper ran
        a.findViewById(R.id.btnupdate).performClick();
        // Both the save result and a failed check arrive as a tip in the same dialog.
        waitFor("tip", () -> a.dialog != null && a.dialog.isShowing());
        return ((TextView) a.dialog.findViewById(R.id.dialog_custom_message)).getText().toString();
    }

    /** Picks a row of a bottom picker opened by a tap on its field. */
    private void pick(RegisterActivity a, View field, BottomDialog picker, int row) {
        field.performClick();
        idle(100);
        ListView list = picker.getDialog().findViewById(R.id.dialog_bottom_list);
        // The row index is passed as both position and id.
        list.performItemClick(null, row, row);
        idle(100);
    }

    /** GetDetail fills the form; the edited profile is saved to the server, cached, and the screen closes. */
    @Test
    public void profileLoadsAndSaves() {
        RegisterActivity a = open("seed-token-1");
        assertEquals("李明", a.edUserName.getText().toString());
        assertEquals("北京大学", a.edUserSchool.getText().toString());
        assertEquals("2019", a.edUserGrade.getText().toString());
        assertEquals(View.VISIBLE, a.userNoCon.getVisibility());
        // Choosing women is saved as gender "0".
        a.genderWomenCon.performClick();
        a.edUserNickName.setText("明明");
        assertEquals("更新用户信息成功!", save(a));
        JsonObject u = server.user("seed-token-1");
        assertEquals("明明", u.getAsJsonObject("detail").get("nickname").getAsString());
        assertEquals("0", u.getAsJsonObject("detail").get("gender").getAsString());
        // A successful save sets datastatus to 1 on the server.
        assertEquals(1, u.get("datastatus").getAsInt());
        assertEquals("明明", LocalDataHelper.getUserInfo(app).getNickname());
        waitFor("close", a::isFinishing);
    }

    /** name filter, pickers (year 2000..now, 非大专院校学生 hides the student number), required fields. */
    @Test
    public void profileRules() {
        RegisterActivity a = open("seed-token-1");
        // The filter drops spaces, digits and punctuation, so "Li 3雷!" keeps only "Li雷".
        a.edUserName.setText("Li 3雷!");
        assertEquals("Li雷", a.edUserName.getText().toString());

        // The years run from 2000 through the current year inclusive, hence the +1.
        int years = Calendar.getInstance().get(Calendar.YEAR) - 2000 + 1;
        assertEquals(years, a.mListYearData.size());
        pick(a, a.edUserGrade, a.mYearDialog, 0);
        assertEquals("2000", a.edUserGrade.getText().toString());
        pick(a, a.edUserGrade, a.mYearDialog, years - 1);
        assertEquals(String.valueOf(2000 + years - 1), a.edUserGrade.getText().toString());

        // School row 5 marks a non-student, which hides and clears the student number.
        pick(a, a.edUserSchool, a.mSchoolDialog, 5);
        assertEquals("非大专院校学生", a.edUserSchool.getText().toString());
        assertEquals(View.GONE, a.userNoCon.getVisibility());
        assertEquals("", a.edUserNo.getText().toString());
        pick(a, a.edUserSchool, a.mSchoolDialog, 0);
        assertEquals(View.VISIBLE, a.userNoCon.getVisibility());

        // The required fields are checked in the order name, nickname, school; a nickname of only
        // a space counts as empty.
        a.edUserName.setText("");
        assertEquals("姓名为必填项，请输入！", save(a));
        a.edUserName.setText("李雷");
        a.edUserNickName.setText(" ");
        assertEquals("昵称为必填项，请输入！", save(a));
        a.edUserNickName.setText("雷");
        a.edUserSchool.setText("");
        assertEquals("请输入你所在学校！", save(a));
        // None of the rejected saves reached the server, so its stored nickname is unchanged.
        assertEquals("小明", server.user("seed-token-1").getAsJsonObject("detail").get("nickname").getAsString());
    }

    /** error answers to loading, saving and signing out leave the screen open and the user signed in. */
    @Test
    public void errorAnswersKeepScreenOpen() throws Exception {
        signIn("seed-token-1");
        // With the detail call refused the form stays empty, so the fields are filled by hand
        // below.
        server.refuse("user/getdetail", 401);
        RegisterActivity a = launch(RegisterActivity.class, null);
        waitForAnswers();
        assertEquals("", a.edUserName.getText().toString());
        server.refuse("user/updatedetail", 500);
        server.refuse("account/logout", 500);
        a.edUserName.setText("李明");
        a.edUserNickName.setText("明明");
        a.edUserSchool.setText("北京大学");
        // As in save(), the looper must run before the next click counts.
        idle(100);
        a.findViewById(R.id.btnupdate).performClick();
        waitForAnswers();
        idle(100);
        a.findViewById(R.id.btnloginout).performClick();
        waitForAnswers();
        assertFalse(a.isFinishing());
        // Failed update and logout calls leave the stored token in place.
        assertEquals("seed-token-1", LocalDataHelper.getSPValueByKey(app, "token"));
    }

    /** a non-student loads without the student number; 退出登录 signs out on the server, clears the user data, closes the screens under it and opens Login. */
    @Test
    public void logoutClosesOtherScreens() {
        signIn("seed-token-3");
        // Opened first so it sits beneath the profile screen and can be seen closing on logout.
        RankListActivity under = launch(RankListActivity.class, null);
        RegisterActivity a = open("seed-token-3");
        // This seed user is no student, so the student number is hidden and no grade is set.
        assertEquals(View.GONE, a.userNoCon.getVisibility());
        assertEquals("", a.edUserGrade.getText().toString());
        a.findViewById(R.id.btnloginout).performClick();
        waitForStart(LoginActivity.class);
        assertTrue(under.isFinishing());
        assertTrue(a.isFinishing());
        // The server no longer knows the token, and the local token and profile are cleared.
        assertNull(server.user("seed-token-3"));
        assertEquals("", LocalDataHelper.getSPValueByKey(app, "token"));
        assertNull(LocalDataHelper.getUserInfo(app));
    }
}
