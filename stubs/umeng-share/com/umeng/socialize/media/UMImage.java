// Stand-in for Umeng share (com.umeng.socialize, not served): an image to share, here a
// drawable resource. Written from the app's callers.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
