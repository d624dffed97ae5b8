/*
 * Spells an int in Chinese numerals. belowTenThousand writes a group of up to four digits and puts
 * a single 零 in place of any run of inner zeros. numberToChinese splits larger values at 万,
 * recurses on the high part and joins it to the low group.
 */
package com.ralrono.zhibo.common;

/**
 * 数字工具
 *
 */

public class NumberUtil {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    /**
     * 阿拉伯数字转中文数字，如 12 → 十二，105 → 一百零五
     * @param number
     * @return
     */
    public static String numberToChinese(int number) {
        if (number < 0) {
            return "负" + numberToChinese(-number);
        }
        if (number < 10000) {
            String result = belowTenThousand(number);
            // 十至十九读作“十X”
            if (number >= 10 && number < 20) {
                // Drops the leading 一, so 15 gives 十五 rather than 一十五. This applies only to the
                // whole number, never to the low group after 万.
                result = result.substring(1);
            }
            return result;
        }
        int high = number / 10000;
        int low = number % 10000;
        String result = numberToChinese(high) + "万";
        if (low == 0) {
            return result;
        }
        // A low group under 1000 needs a joining 零: 10005 gives 一万 + 零 + 五 = 一万零五, while 12345
        // gives 一万二千三百四十五.
        return result + (low < 1000 ? "零" : "") + belowTenThousand(low);
    }

    // 0 ~ 9999
    private static String belowTenThousand(int number) {
        if (number == 0) {
            return DIGITS[0];
        }
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int unit = 3; unit >= 0; unit--) {
            int pow = (int) Math.pow(10, unit);
            int digit = number / pow % 10;
            if (digit == 0) {
                // A zero counts only after some digit has been written, so leading zeros add
                // nothing. 1005 writes 一千, marks the zero and then writes 零五. Trailing zeros, as
                // in 1200, are dropped because no later digit appends a 零.
                if (sb.length() > 0) {
                    zero = true;
                }
            } else {
                if (zero) {
                    sb.append(DIGITS[0]);
                    zero = false;
                }
                sb.append(DIGITS[digit]).append(UNITS[unit]);
            }
        }
        return sb.toString();
    }
}
