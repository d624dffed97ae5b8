// 替身：代替 PictureSelector 2.x 的 com.luck.picture.lib.entity.LocalMedia，只含本应用调用的 getPath()。
package com.luck.picture.lib.entity;

/**
 * 选中的一个本机文件
 */
public class LocalMedia {

    //文件路径
    private String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
