/*
 * Tests the main screen's update flow: deciding whether an update is needed, the app version
 * prompt, unpacking the bundled games, and downloading, replacing or deleting game folders from
 * the server's data version list. Before each test, host() wires FileDownloader's service into the
 * Robolectric process and signs in; afterwards, stopDownloads() unbinds and destroys it so the
 * next test binds afresh. Tests that need other server answers start a small HTTP server with
 * serve(), point the sixztc.server property at it and rebuild the API service, restoring the main
 * server in finally. Local game versions and lists are set through LocalDataHelper before the
 * screen is launched.
 */
package com.solberix.sixztc.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.widget.NoticeDialogV2;
import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class GameUpdateTest extends AppTestBase {

    /**
     * A one-element array so the lambdas passed to checkNeedUpdate can set it. It is reset to
     * false before every check.
     */
    private final boolean[] needed = new boolean[1];
    /**
     * Kept so that stopDownloads() can destroy the same service instance that was bound.
     */
    private ServiceController<FileDownloadService.SeparateProcessService> downloads;

    @Before
    public void host() {
        // Android runs FileDownloader's service (bound from its own process on a device); Robolectric
        // leaves that to the test.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // create() runs the service's onCreate, so onBind can hand out a working binder on the
        // next line.
        downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create();
        // Registers that binder, so the app's bindService for this component connects to this
        // in-process service.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), downloads.get().onBind(bind));
        // Each process has its own message flow; here one JVM holds both, so the app's side takes it back.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        signIn("seed-token-1");
    }

    /** FileDownloader keeps its binding in static state: let it go with this test's service. */
    @After
    public void stopDownloads() {
        FileDownloader.getImpl().unBindService();
        downloads.destroy();
    }

    private static File game(String path) {
        // Game folders live under the app's local /game/ directory; for example,
        // game("game1/index.html") is game1's start page.
        return new File(AppConfig.getFullLocalPath("/game/") + path);
    }

    private static String tip(MainV2Activity main) {
        // Reads the main screen's own tip dialog, not the latest dialog Robolectric recorded.
        return ((TextView) main.dialog.findViewById(R.id.dialog_custom_message)).getText().toString();
    }

    /** A signed-in main screen whose bundled games are in place, the local game list as given. */
    private MainV2Activity mainWith(String games) {
        // Sets the bundled-games version to 1252, the value the first test waits for once the
        // unzip has finished.
        LocalDataHelper.saveLocalGameVer(app, "1252");
        LocalDataHelper.saveGameInfo(app, games);
        // Granted up front so the update path does not stop at a storage permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch(MainV2Activity.class, null);
    }

    /** 同意更新 → storage permission → bundled games unzipped → newer game downloaded, withdrawn one deleted. */
    @Test
    public void agreedUpdateUnzipsBundledThenDownloadsNewer() throws Exception {
        // A local game folder that the test expects to be deleted by the end.
        game("game2").mkdirs();
        // Launched without mainWith, so no bundled-games version is stored yet and the bundled
        // games get unpacked.
        MainV2Activity main = launch(MainV2Activity.class, null);
        waitFor("menus and notice", () -> ShadowDialog.getLatestDialog() instanceof NoticeDialogV2);
        assertTrue(main.isCheckedUpdate);
        HomeFragment.newInstance().getView().findViewById(R.id.myacountcon).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
        // The test grants whatever the screen asked for and delivers the result itself with
        // request code 101. The new int array is all zeros, which is PERMISSION_GRANTED.
        String[] perms = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(perms);
        main.onRequestPermissionsResult(101, perms, new int[perms.length]);
        waitFor("bundled games", () -> "1252".equals(LocalDataHelper.getLocalGameVer(app)));
        File page = game("game1/index.html");
        // The bundled copy of game1's page is in place first; the download to version 2 then
        // overwrites the same file.
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("示例游戏"));
        waitFor("download", () -> LocalDataHelper.getGameInfo(app).get("game1").getVersion() == 2);
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("六字通测"));
        assertFalse(game("game2").exists());
    }

    /** Rules of the update need: new install, unknown game, newer game → update; same versions, withdrawn skipped → none. */
    @Test
    public void updateNeedDecisions() throws Exception {
        MainV2Activity main = mainWith("");
        // An empty list, an unknown game code and game1 at version 1 must each report that an
        // update is needed.
        String[] updates = {"", "[{\"code\":\"game9\",\"version\":1}]", "[{\"code\":\"game1\",\"version\":1}]"};
        for (String games : updates) {
            LocalDataHelper.saveGameInfo(app, games);
            needed[0] = false;
            main.checkNeedUpdate(need -> needed[0] = need);
            // Only a true result ends the wait, so a wrong false answer shows up as a timeout.
            waitFor("update needed for " + games, () -> needed[0]);
        }
        LocalDataHelper.saveGameInfo(app, "[{\"code\":\"game1\",\"version\":2}]");
        needed[0] = false;
        main.checkNeedUpdate(need -> needed[0] = need);
        // A false result gives nothing to wait for, so the test waits for outstanding answers
        // before checking that the flag stayed false.
        waitForAnswers();
        assertFalse(needed[0]);
    }

    /** Rules of the app version: newer → update needed and the prompt; forced → a prompt that can't be put off. */
    @Test
    public void appUpdateNewerOrForced() throws Exception {
        // Local game1 is already at version 2 and the answer's dataversions is empty, so only the
        // app version can make an update needed.
        MainV2Activity main = mainWith("[{\"code\":\"game1\",\"version\":2}]");
        String[] answer = new String[1];
        HttpServer versions = serve(() -> answer[0].getBytes(StandardCharsets.UTF_8));
        System.setProperty("sixztc.server", "http://127.0.0.1:" + versions.getAddress().getPort());
        ServiceGenerator.resetAPIService();
        try {
            for (int forced = 0; forced < 2; forced++) {
                // versioncode 1253 is newer in both rounds. baseserversioncode is 1252 in the
                // first round and 1253 in the second, and the second round's prompt hides its
                // negative button.
                answer[0] = "{\"code\":200,\"info\":{\"appversion\":{\"versioncode\":1253,\"baseserversioncode\":"
                        + (1252 + forced) + ",\"url\":\"http://127.0.0.1/a.apk\",\"version\":\"1.25.3\"},\"dataversions\":[]}}";
                needed[0] = false;
                main.checkNeedUpdate(need -> needed[0] = need);
                waitFor("update needed", () -> needed[0]);
                main.unZipLocal();
                waitFor("prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
                AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(forced == 0 ? View.VISIBLE : View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
                prompt.dismiss();
                // Reset so that the next round's wait only sees a new prompt.
                ShadowAlertDialog.reset();
            }
        } finally {
            System.setProperty("sixztc.server", server.base());
            versions.stop(0);
        }
    }

    /** Rules of the data update: same version and unsafe folders skipped, withdrawn deleted; a failed download or unpacking tips and closes. */
    @Test
    public void dataUpdateFailureClosesScreen() throws Exception {
        MainV2Activity main = mainWith("[{\"code\":\"game1\",\"version\":2}]");
        game("old").mkdirs();
        byte[] zip = new URL(server.base() + "/games/game1.zip").openStream().readAllBytes();
        // Serves the first half of the real game1 archive, so unpacking it fails.
        HttpServer cut = serve(() -> Arrays.copyOf(zip, zip.length / 2)); // the archive breaks off halfway
        // Five entries: game1 at its current version and "../up" are skipped, "old" with status -1
        // is deleted, and "cut" and "miss" are downloaded.
        main.checkUpdateData(JsonParser.parseString("{\"dataversions\":["
                + "{\"code\":\"game1\",\"dir\":\"game1\",\"version\":2,\"status\":1},"
                + "{\"code\":\"old\",\"dir\":\"old\",\"version\":1,\"status\":-1},"
                + "{\"code\":\"up\",\"dir\":\"../up\",\"version\":1,\"status\":1},"
                + "{\"code\":\"cut\",\"dir\":\"cut\",\"url\":\"http://127.0.0.1:" + cut.getAddress().getPort() + "/cut.zip\",\"version\":1,\"status\":1},"
                + "{\"code\":\"miss\",\"dir\":\"miss\",\"url\":\"" + server.base() + "/games/miss.zip\",\"version\":1,\"status\":1}]}")
                .getAsJsonObject());
        // The withdrawn folder is already gone when checkUpdateData returns.
        assertFalse(game("old").exists());
        // Two of the five entries are downloaded, so the tip starts at 0% of item 1 of 2.
        assertEquals("\n数据更新中,已下载0%（1/2）...", tip(main));
        waitFor("failure tip", () -> tip(main).startsWith("数据更新失败"));
        cut.stop(0);
        // After the failure the tip stays up for three seconds, and then the screen finishes.
        assertTrue(main.dialog.isShowing());
        idle(3000);
        assertTrue(main.isFinishing());
    }
}
