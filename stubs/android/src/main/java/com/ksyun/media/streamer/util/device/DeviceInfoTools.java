// 替身：代替 KSY 推流 SDK 的 com.ksyun.media.streamer.util.device.DeviceInfoTools（无注册源提供该 SDK），
// 不查服务器上的机型库，直接查本机 MediaCodecList 里有没有 H.264 硬件编码器。
package com.ksyun.media.streamer.util.device;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

public class DeviceInfoTools {

    private static DeviceInfoTools instance;
    private DeviceInfo deviceInfo;

    public static synchronized DeviceInfoTools getInstance() {
        if (instance == null) {
            instance = new DeviceInfoTools();
        }
        return instance;
    }

    public synchronized DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            deviceInfo.model = Build.MODEL;
            deviceInfo.encode_h264 = hasHardwareH264Encoder() ? 1 : 0;
        }
        return deviceInfo;
    }

    //软件编码器的名字以 OMX.google. 或 c2.android. 开头
    private boolean hasHardwareH264Encoder() {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder() || info.getName().startsWith("OMX.google.") || info.getName().startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc")) {
                    return true;
                }
            }
        }
        return false;
    }
}
