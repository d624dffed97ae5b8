// 替身：代替 PictureSelector 2.x 的 com.luck.picture.lib.config.PictureMimeType，只含本应用调用的 ofVideo()。
package com.luck.picture.lib.config;

public class PictureMimeType {

    /** openGallery 的参数：只列视频 */
    public static int ofVideo() {
        return 2;
    }
}
