// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served in the version the app
// calls): sending messages. Written from the app's callers.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgService {

    /** Hands the message to the other side (see StubNetwork.sent()). */
    InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);
}
