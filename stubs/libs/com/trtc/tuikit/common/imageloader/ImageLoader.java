// Stand-in for TUIKit common's ImageLoader: loadGif through Glide.
package com.trtc.tuikit.common.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class ImageLoader {
    private ImageLoader() {}

    public static void loadGif(Context context, ImageView imageView, Object source) {
        Glide.with(context).asGif().load(source).into(imageView);
    }
}
