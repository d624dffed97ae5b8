// 替身：代替 PictureSelector 2.x 的 com.luck.picture.lib.config.PictureConfig，只含本应用用到的选择方式常量。
package com.luck.picture.lib.config;

public class PictureConfig {
    /** 单选 */
    public static final int SINGLE = 1;
    /** 多选 */
    public static final int MULTIPLE = 2;
}
