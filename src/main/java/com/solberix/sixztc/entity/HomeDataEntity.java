/*
 * Wraps the list of GameList groups that getUserMenus in ApiService returns as its payload.
 */
package com.solberix.sixztc.entity;

import java.util.List;

public class HomeDataEntity {
    private List<GameList> gamelist;

    public List<GameList> getGamelist() {
        return gamelist;
    }

    public void setGamelist(List<GameList> gamelist) {
        this.gamelist = gamelist;
    }
}
