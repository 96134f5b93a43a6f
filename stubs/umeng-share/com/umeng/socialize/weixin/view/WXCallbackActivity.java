// Stand-in for Umeng share's WeChat callback screen (com.umeng.socialize, not served): a plain
// Activity. The app's WXEntryActivity handles the WeChat intent itself and overrides onNewIntent,
// so nothing here is final.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
