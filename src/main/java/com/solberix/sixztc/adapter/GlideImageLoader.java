package com.solberix.sixztc.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.entity.HomeMenuModel;
import com.youth.banner.loader.ImageLoader;

import java.io.File;

/**
 * Image loader of the home banner. The banner's images are HomeMenuModel items; each shows its
 * iconurl, fetched over http(s) or read from the local game folder, as HomeMyAdapter does.
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        String imgUrl = ((HomeMenuModel) path).getIconurl();
        if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
            Glide.with(context).load(imgUrl).into(imageView);
        } else {
            Glide.with(context).load(new File(AppConfig.getFullLocalPath("/game/") + imgUrl)).into(imageView);
        }
    }
}
