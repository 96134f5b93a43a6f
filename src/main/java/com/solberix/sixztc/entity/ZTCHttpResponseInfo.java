/*
 * Generic response wrapper; the caller picks the payload type T for each call.
 */
package com.solberix.sixztc.entity;

/**
 * 接口统一返回结构 {"code":..., "info":...}
 */
public class ZTCHttpResponseInfo<T> {
    private int code;
    private T info;

    public int getCode() {
        return code;
    }

    public T getInfo() {
        return info;
    }
}
