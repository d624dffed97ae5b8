/*
 * Formats a millisecond duration as zero-padded hours:minutes:seconds.
 */
package com.ralrono.zhibo.common;

/**
 * 时间计算工具
 *
 */

public class DateUtil {

    /**
     * 返回时分秒格式的时间
     * @param time 毫秒数
     * @return 时:分:秒
     */
    public static String calNormalTimeString(long time){

        // Integer division drops leftover milliseconds: 3723500 ms becomes 3723 s, giving second
        // 3, minute 62 % 60 = 2 and hour 1, so "01:02:03".
        time=time/1000;

        int second=(int)(time%60);
        int minute=0;
        int hour=0;
        if(time/60>0){
            minute=(int)(time/60)%60;
            hour=(int)(time/60)/60;
        }
        String NormalTimeString = "";
        String SecondString = second<10?("0"+second):(""+second);
        String MinuteString = minute<10?("0"+minute):(""+minute);
        // Padding only adds a zero below 10, and hours are never wrapped, so 100 hours prints as
        // "100".
        String HourString = hour<10?("0"+hour):(""+hour);

        NormalTimeString=HourString+":"+MinuteString+":"+SecondString;
        return NormalTimeString;
    }
}
