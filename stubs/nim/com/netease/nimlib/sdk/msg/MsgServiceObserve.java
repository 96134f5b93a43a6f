// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served in the version the app
// calls): listening for incoming messages. Written from the app's callers.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgServiceObserve {

    /** Adds (register true) or removes the observer of incoming messages. */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);
}
