/*
 * Date helpers built on SimpleDateFormat that log failures instead of throwing them. formatDate
 * falls back to its input, and compare_date falls back to 0.
 */
package com.ralrono.zhibo.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式转换及比较工具
 *
 */

public class DataUtils {

    /**
     * 日期格式转换
     * @param value 日期
     * @param fromPattern 原格式
     * @param toPattern 目标格式
     * @return 转换后的日期，无法解析时返回原值
     */
    public static String formatDate(String value, String fromPattern, String toPattern) {
        try {
            // Example: "2019-03-05" read with "yyyy-MM-dd" and written with "dd/MM/yyyy" gives
            // "05/03/2019". A new format is made on each call, so no instance is shared between
            // calls.
            Date date = new SimpleDateFormat(fromPattern).parse(value);
            return new SimpleDateFormat(toPattern).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 比较两个日期（yyyy-MM-dd）
     * @return 1：date1在date2之后，-1：date1在date2之前，0：同一天（或无法解析）
     */
    public static int compare_date(String date1, String date2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Text after the date is ignored, so two times on the same day compare equal. A null
            // or malformed input is caught and gives 0, the same result as equal dates.
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
