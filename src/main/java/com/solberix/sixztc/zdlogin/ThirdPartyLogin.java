/*
 * Asks another installed app to authorize the user and passes it this app's package name. If no
 * app handles the action, it returns and no result ever arrives.
 */
package com.solberix.sixztc.zdlogin;

import android.app.Activity;
import android.content.Intent;

/**
 * 合作方App授权登录：结果通过onActivityResult(requestCode 0)的"user"扩展返回，
 * JSON {uuId, portrait, userName, authrizedType}，authrizedType为100表示授权成功
 */
public class ThirdPartyLogin {

    public static final String ACTION_AUTHORIZE = "com.solberix.zd.AUTHORIZE";
    public static final String EXTRA_CALLER = "package";

    public static void call2Authority(Activity activity) {
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra(EXTRA_CALLER, activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        // onActivityResult has to match request code 0.
        activity.startActivityForResult(intent, 0);
    }
}
