// 替身：代替 KSY 推流 SDK 的 com.ksyun.media.streamer.util.device.DeviceInfo，只含本应用读的成员。
package com.ksyun.media.streamer.util.device;

public class DeviceInfo {

    //机型
    public String model;
    //有 H.264 硬件编码器为 1，否则为 0
    public int encode_h264;

    public String printDeviceInfo() {
        return "model=" + model + " encode_h264=" + encode_h264;
    }
}
