package com.solberix.sixztc.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.common.LocalDataHelper;

import org.junit.Test;

public class WelcomeTest extends AppTestBase {

    /** J3: a stored token signs in, caches the account and profile, and opens the main screen. */
    @Test
    public void laterLaunchWithTokenOpensMain() {
        signIn("seed-token-1");
        launch(Welcome.class, null);
        waitForStart(MainV2Activity.class);
        assertNotNull(LocalDataHelper.getAccountInfo(app));
        assertNotNull(LocalDataHelper.getUserInfo(app));
        assertEquals(1, LocalDataHelper.getAccountInfo(app).getDatastatus());
    }
}
