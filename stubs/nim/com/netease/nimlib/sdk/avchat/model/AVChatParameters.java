// Stand-in for the NetEase AVChat SDK (com.netease.nimlib.sdk.avchat, not served in the version
// the app calls): settings handed to AVChatManager.setParameters. Written from the app's callers.
package com.netease.nimlib.sdk.avchat.model;

import java.util.HashMap;
import java.util.Map;

public class AVChatParameters {

    /** Boolean: the server records the call's audio. */
    public static final String KEY_SERVER_AUDIO_RECORD = "server_audio_record";

    /** Integer: this user's role in a multi-user room (0 speaks and listens). */
    public static final String KEY_SESSION_MULTI_MODE_USER_ROLE = "session_multi_mode_user_role";

    private final Map<String, Object> values = new HashMap<>();

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
