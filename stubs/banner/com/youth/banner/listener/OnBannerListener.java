// Stand-in for the youth Banner 1.4 click listener (com.youth.banner, only 2.x is served).
// Written from the app's callers.
package com.youth.banner.listener;

public interface OnBannerListener {

    /** A tap on the page showing item {@code position} (0-based index into the images list). */
    void OnBannerClick(int position);
}
