/*
 * Converts positive integers to letter sequences with no zero digit, where a is 1 and z is 26.
 */
package com.dalviria.easyandroid.util.character;

/**
 * 进制转换
 */
public class HexTransformatUtils {

    /**
     * 10进制转26进制(a-z)，如 1 为 a，26 为 z，27 为 aa
     */
    public static String hex10To26(int n) {
        StringBuilder sb = new StringBuilder();
        while (n > 0) {
            int m = n % 26;
            if (m == 0) {
                m = 26;
            }
            // 96 + m maps 1 to a through 26 to z. A remainder of 0 stands for z and borrows one:
            // 52 gives z, then (52-26)/26 = 1 gives a, so "az"; 27 gives "aa"; n <= 0 gives "".
            sb.insert(0, (char) (m + 96));
            n = (n - m) / 26;
        }
        return sb.toString();
    }
}
