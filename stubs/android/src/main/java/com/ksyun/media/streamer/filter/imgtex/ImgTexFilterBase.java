// 替身：代替 KSY 推流 SDK 的 com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase，本应用只用它作参数类型。
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgTexFilterBase extends ImgFilterBase {
}
