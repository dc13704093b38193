/*
 * URL-encodes a string in the named charset using HTML form encoding, so spaces become +, and
 * returns the input when the charset is unsupported.
 */
package com.dalviria.easyandroid.util.character;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL编码
 */
public class URLEncoderUtils {

    /**
     * URL编码，编码不支持时返回原文
     */
    public static String encode(String s, String charset) {
        try {
            return URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
