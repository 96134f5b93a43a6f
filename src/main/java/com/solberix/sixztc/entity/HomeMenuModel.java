/*
 * Describes one entry in a home-screen group: text fields for a code, title and help, icon and
 * target URLs, plus integer position, menu type and count. A GameList holds these entries, and
 * HomeDataEntity wraps those groups.
 */
package com.solberix.sixztc.entity;

/**
 * 首页内容布局结构model
 */
public class HomeMenuModel {
    /**
     * String fields start as null and the accessors return them unchanged.
     */
    private String helpurl;
    private String code;
    private String menutitle;
    private String iconurl;
    private String targeturl;
    /**
     * Int fields start at 0, so an unset position, type or count cannot be told apart from a real
     * zero.
     */
    private int pos;
    private int menutype;
    private int count;

    public String getHelpurl() {
        return helpurl;
    }

    public void setHelpurl(String helpurl) {
        this.helpurl = helpurl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMenutitle() {
        return menutitle;
    }

    public void setMenutitle(String menutitle) {
        this.menutitle = menutitle;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getTargeturl() {
        return targeturl;
    }

    public void setTargeturl(String targeturl) {
        this.targeturl = targeturl;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getMenutype() {
        return menutype;
    }

    public void setMenutype(int menutype) {
        this.menutype = menutype;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
