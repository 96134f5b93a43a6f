// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib, not served): turns the server's
// answer into an Update. Written from the app's callers.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateParser {

    /**
     * Runs on a worker thread with the body of the check url; null means no update.
     */
    Update parse(String httpResponse) throws Exception;
}
