// 替身：代替 KSY 播放器 SDK 的 com.ksyun.media.player.KSYHardwareDecodeWhiteList（无注册源提供该 SDK），
// 不用白名单，直接查本机 MediaCodecList 里有没有 H.264 / H.265 的硬件解码器。
package com.ksyun.media.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class KSYHardwareDecodeWhiteList {

    /** 查询已就绪（本替身随时可查，无需初始化），与调用方比较的 12 一致 */
    private static final int STATUS_OK = 12;

    private static KSYHardwareDecodeWhiteList instance;

    public static synchronized KSYHardwareDecodeWhiteList getInstance() {
        if (instance == null) {
            instance = new KSYHardwareDecodeWhiteList();
        }
        return instance;
    }

    public int getCurrentStatus() {
        return STATUS_OK;
    }

    public boolean supportHardwareDecodeH264() {
        return hasHardwareDecoder("video/avc");
    }

    public boolean supportHardwareDecodeH265() {
        return hasHardwareDecoder("video/hevc");
    }

    //软件解码器的名字以 OMX.google. 或 c2.android. 开头
    private boolean hasHardwareDecoder(String mimeType) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder() || info.getName().startsWith("OMX.google.") || info.getName().startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }
}
