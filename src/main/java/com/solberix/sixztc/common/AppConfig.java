/*
 * Builds local storage paths and API URLs. The API base is the dev or prod address, chosen by the
 * stored dev flag, and a sixztc.server system property can replace its scheme and host while
 * keeping the path.
 */
package com.solberix.sixztc.common;

import android.os.Environment;

import com.solberix.sixztc.base.SixZTCApplication;

/**
 * 路径与服务器地址配置
 */
public class AppConfig {

    private static final String DEV_API_URL = "http://203.0.113.10:8001/api/";
    private static final String PROD_API_URL = "http://api.prod-server.example/api/";

    /**
     * 本地存储根目录 + sub，例如 getFullLocalPath("/game/")
     */
    public static String getFullLocalPath(String sub) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/sixztc" + sub;
    }

    /**
     * 与ServiceGenerator相同的API地址 + 相对路径
     */
    public static String getFullApiUrl(String relPathWithQuery) {
        // The flag is read on every call, so a switch made with changeDevStatus applies to the
        // next URL built.
        boolean isDev = LocalDataHelper.getDevStatus(SixZTCApplication.getInstance());
        return serverUrl(isDev ? DEV_API_URL : PROD_API_URL) + relPathWithQuery;
    }

    /**
     * 设置了系统属性 sixztc.server（如 http://127.0.0.1:8080）时，用它替换 given 的 scheme://host[:port]，
     * 路径不变；否则原样返回。
     */
    public static String serverUrl(String given) {
        String server = System.getProperty("sixztc.server");
        if (server == null || server.isEmpty()) {
            return given;
        }
        int pathStart = given.indexOf('/', given.indexOf("://") + 3);
        return server + (pathStart < 0 ? "/" : given.substring(pathStart));
    }
}
