/*
 * Wraps one private SharedPreferences file that holds all local state: plain strings, the user and
 * account records as JSON decoded with Gson, the game list and its version, and the dev/prod flag.
 * Every read goes through sp, and every write goes through apply, which commits in the background.
 */
package com.solberix.sixztc.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solberix.sixztc.entity.AccountBasicInfo;
import com.solberix.sixztc.entity.GameUpdateEntity;
import com.solberix.sixztc.entity.UserInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 本地存储（SharedPreferences）。内部键以"__"开头，避免与游戏code或页面写入的键冲突。
 */
public class LocalDataHelper {

    private static final String SP_NAME = "sixztc";
    private static final String KEY_DEV = "__devstatus";
    private static final String KEY_GAMELIST = "__gamelist";
    private static final String KEY_GAMEVER = "__gamever";

    /**
     * Fetched on each call; Android hands back the same cached preferences object for a given
     * name, so separate calls see each other's writes.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 取值，不存在时返回""
     */
    public static String getSPValueByKey(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void saveSPInfo(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static UserInfo getUserInfo(Context context) {
        String json = getSPValueByKey(context, "userinfo");
        // An absent key gives null; a stored string that is not valid JSON makes Gson throw.
        return json.isEmpty() ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public static AccountBasicInfo getAccountInfo(Context context) {
        String json = getSPValueByKey(context, "accountinfo");
        return json.isEmpty() ? null : new Gson().fromJson(json, AccountBasicInfo.class);
    }

    /**
     * 本地游戏列表，按code索引；从未保存过时返回null
     */
    public static HashMap<String, GameUpdateEntity> getGameInfo(Context context) {
        String json = getSPValueByKey(context, KEY_GAMELIST);
        if (json.isEmpty()) {
            return null;
        }
        // The stored array is decoded into a list and then keyed by code; a later entry with the
        // same code replaces an earlier one.
        List<GameUpdateEntity> list = new Gson().fromJson(json, new TypeToken<List<GameUpdateEntity>>() {
        }.getType());
        HashMap<String, GameUpdateEntity> map = new HashMap<>();
        // Gson returns null for a JSON literal null, so that stored value gives an empty map
        // rather than null.
        if (list != null) {
            for (GameUpdateEntity item : list) {
                map.put(item.getCode(), item);
            }
        }
        return map;
    }

    /**
     * @param json GameUpdateEntity的JSON数组
     */
    public static void saveGameInfo(Context context, String json) {
        // Stored as given, without checks; getGameInfo parses it on the next read.
        saveSPInfo(context, KEY_GAMELIST, json);
    }

    public static String getLocalGameVer(Context context) {
        return getSPValueByKey(context, KEY_GAMEVER);
    }

    public static void saveLocalGameVer(Context context, String ver) {
        saveSPInfo(context, KEY_GAMEVER, ver);
    }

    /**
     * @return true：测试服务器，false：正式服务器
     */
    public static boolean getDevStatus(Context context) {
        return sp(context).getBoolean(KEY_DEV, false);
    }

    public static void changeDevStatus(Context context, boolean isDev) {
        sp(context).edit().putBoolean(KEY_DEV, isDev).apply();
    }

    public static void removeAllUserInfo(Context context) {
        // Only the session keys are removed; the dev flag, the game data and any other stored
        // values stay.
        sp(context).edit().remove("token").remove("userinfo").remove("accountinfo").apply();
    }

    public static void removeGameInfo(Context context) {
        // Removes both game keys in one edit so the list and its version stay in step; afterwards
        // getGameInfo returns null.
        sp(context).edit().remove(KEY_GAMELIST).remove(KEY_GAMEVER).apply();
    }
}
