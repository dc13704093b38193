/*
 * Checks that a string is an 11-digit mobile number starting with 1, with a second digit from 3 to
 * 9.
 */
package com.dalviria.easyandroid.util.character;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ValidatorUtils {

    /**
     * Example: 13812345678 matches, while 12812345678 fails on its second digit.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为11位手机号码
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
