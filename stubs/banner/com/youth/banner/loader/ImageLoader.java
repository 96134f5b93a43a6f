// Stand-in for the youth Banner 1.4 image loader (com.youth.banner, only 2.x is served): the app
// subclasses it to put one banner item into an ImageView. Written from the app's callers.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner item into the page's ImageView; {@link com.youth.banner.Banner#start()} calls
 * it once per item.
 */
public abstract class ImageLoader {

    /**
     * @param path the item from the list handed to {@link com.youth.banner.Banner#setImages}
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
