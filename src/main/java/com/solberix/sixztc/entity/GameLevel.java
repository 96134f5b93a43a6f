/*
 * Holds a game level as a plain bean, pairing an integer level number with a display name.
 */
package com.solberix.sixztc.entity;

/**
 * 游戏等级
 */
public class GameLevel {

    private int Level;
    private String Name;

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
