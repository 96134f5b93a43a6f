/*
 * Mutable holder for a selectable list row, with id, name and status, where the status marks
 * whether the row can be picked.
 */
package com.solberix.sixztc.entity;

/**
 * 选择列表条目
 */
public class DataEntity {
    private String id;
    private String name;
    private int status;   // -1：不可选

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
