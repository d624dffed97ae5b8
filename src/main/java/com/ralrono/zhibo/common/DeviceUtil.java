/*
 * Reports whether the streaming SDK's device info marks hardware H.264 encoding as available, and
 * returns false when no device info is present.
 */
package com.ralrono.zhibo.common;

import android.util.Log;

import com.ksyun.media.streamer.util.device.DeviceInfo;
import com.ksyun.media.streamer.util.device.DeviceInfoTools;

/**
 * 设备信息获取及判断类
 *
 */

public class DeviceUtil {

    public static boolean isHw264EncoderSupported(){

        boolean isHw264EncoderSupported=false;
        DeviceInfo deviceInfo= DeviceInfoTools.getInstance().getDeviceInfo();

        if(deviceInfo!=null){
            Log.i("1000","deviceInfo:"+deviceInfo.printDeviceInfo());

            // Only the exact value 1 counts as supported; any other value leaves the result false.
            if(deviceInfo.encode_h264==1){
                isHw264EncoderSupported=true;
            }
        }else{
            return false;
        }

        return isHw264EncoderSupported;
    }
}
