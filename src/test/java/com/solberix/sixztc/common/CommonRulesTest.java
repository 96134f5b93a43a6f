/*
 * Checks two helpers on their own. One is LocalDataHelper reading, writing and clearing shared
 * storage in two kinds of removal. The other is ZipUtils unpacking a zip into a folder tree under
 * the app's files directory.
 */
package com.solberix.sixztc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solberix.sixztc.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CommonRulesTest extends AppTestBase {

    /** missing keys read as "" or null; games map by code; the removals keep the rest. */
    @Test
    public void localDataRules() {
        // A store with no keys reads strings as empty and objects as null.
        assertEquals("", LocalDataHelper.getSPValueByKey(app, "token"));
        assertNull(LocalDataHelper.getUserInfo(app));
        assertNull(LocalDataHelper.getAccountInfo(app));
        assertNull(LocalDataHelper.getGameInfo(app));
        LocalDataHelper.saveGameInfo(app, "[{\"code\":\"game1\",\"version\":2},{\"code\":\"quick\",\"status\":-1}]");
        // Entries of the saved JSON array are looked up by their code; the second entry has no
        // version, and the first has no status.
        assertEquals(2, LocalDataHelper.getGameInfo(app).get("game1").getVersion());
        assertEquals(-1, LocalDataHelper.getGameInfo(app).get("quick").getStatus());
        LocalDataHelper.saveLocalGameVer(app, "5");
        signIn("seed-token-1");
        LocalDataHelper.saveSPInfo(app, "userinfo", "{}");
        LocalDataHelper.saveSPInfo(app, "accountinfo", "{}");
        // Clears only the sign-in data; first_open and the local game version survive.
        LocalDataHelper.removeAllUserInfo(app);
        assertEquals("", LocalDataHelper.getSPValueByKey(app, "token"));
        assertNull(LocalDataHelper.getUserInfo(app));
        assertNull(LocalDataHelper.getAccountInfo(app));
        assertEquals("agree", LocalDataHelper.getSPValueByKey(app, "first_open"));
        assertEquals("5", LocalDataHelper.getLocalGameVer(app));
        // Clears both the game list and the stored game version.
        LocalDataHelper.removeGameInfo(app);
        assertNull(LocalDataHelper.getGameInfo(app));
        assertEquals("", LocalDataHelper.getLocalGameVer(app));
    }

    /** a zip with nested folders (and a folder entry) unzips into the same tree. */
    @Test
    public void unzipKeepsNestedFolders() throws Exception {
        File dir = app.getFilesDir();
        File zip = new File(dir, "g.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An explicit folder entry, then a file whose parent folders have no entries of their
            // own, then an empty file.
            out.putNextEntry(new ZipEntry("img/"));
            out.putNextEntry(new ZipEntry("js/lib/a.js"));
            out.write("var a;".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("index.html"));
        }
        ZipUtils.UnZipFolder(zip.getPath(), dir + "/out/game1");
        assertEquals("var a;", new String(Files.readAllBytes(new File(dir, "out/game1/js/lib/a.js").toPath()), "UTF-8"));
        // An entry with no bytes written still becomes a file, of length 0.
        assertEquals(0, new File(dir, "out/game1/index.html").length());
        assertTrue(new File(dir, "out/game1/img").isDirectory());
    }
}
