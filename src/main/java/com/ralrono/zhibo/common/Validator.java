/*
 * Regular-expression input checks; a null argument throws instead of returning false.
 */
package com.ralrono.zhibo.common;

import java.util.regex.Pattern;

/**
 * 输入校验
 *
 */

public class Validator {

    /**
     * 手机号码：1开头的11位数字
     */
    public static boolean isMobile(String mobile) {
        return Pattern.matches("^1\\d{10}$", mobile);
    }
}
