// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib, not served): what to do with a
// newer version. Written from the app's callers.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateStrategy {

    /** Whether the update prompt is shown for a version newer than the installed one. */
    boolean isShowUpdateDialog(Update update);

    /**
     * The stand-in downloads nothing itself (the package url goes to the system), so this and
     * {@link #isShowDownloadDialog()} are asked by no one.
     */
    boolean isAutoInstall();

    boolean isShowDownloadDialog();
}
