// 替身：代替 Banner 1.4.x 的 com.youth.banner.loader.ImageLoader。应用继承它，由 Banner 调用来生成并加载每页的图片。
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** 把 path 指向的图片显示到 imageView */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** 生成一页的 ImageView */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
