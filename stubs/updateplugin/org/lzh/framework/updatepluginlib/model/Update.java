// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib, not served): the update details
// the app's parser fills in. Written from the app's callers.
package org.lzh.framework.updatepluginlib.model;

/** One available app version, as the server describes it. */
public class Update {

    private String updateUrl;
    private String updateContent;
    private int versionCode;
    private String versionName;
    private boolean forced;

    public String getUpdateUrl() {
        return updateUrl;
    }

    /** Where the new package can be had; confirming the prompt hands this url to the system. */
    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isForced() {
        return forced;
    }

    /** A forced update's prompt can't be dismissed. */
    public void setForced(boolean forced) {
        this.forced = forced;
    }
}
