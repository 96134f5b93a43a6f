/*
 * Plain data bean for one group of home-screen entries, pairing a location, a type and a title
 * with the HomeMenuModel items in that group.
 */
package com.solberix.sixztc.entity;

import java.util.List;

public class GameList {
    private int loc;
    private int type;
    private String menutitle;
    /**
     * Starts as null, and getData returns the same list reference that setData stored.
     */
    private List<HomeMenuModel> data;

    public int getLoc() {
        return loc;
    }

    public void setLoc(int loc) {
        this.loc = loc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMenutitle() {
        return menutitle;
    }

    public void setMenutitle(String menutitle) {
        this.menutitle = menutitle;
    }

    public List<HomeMenuModel> getData() {
        return data;
    }

    public void setData(List<HomeMenuModel> data) {
        this.data = data;
    }
}
