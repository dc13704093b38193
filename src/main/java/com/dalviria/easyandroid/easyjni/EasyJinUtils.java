// Stand-in for the maker's native library (not available): plain-Java AES under this project's own key.
package com.dalviria.easyandroid.easyjni;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密(AES/CBC/PKCS5Padding，随机IV置于密文前，Base64 文本)
 */
public class EasyJinUtils {

    /**
     * CBC needs a fresh IV for each message. PKCS5 padding rounds each plaintext up to whole
     * 16-byte blocks and adds a full block when the text already fits.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "r4Vq8nT2xWc6LzPb".getBytes(Charset.forName("UTF-8"));
    /**
     * The IV equals the AES block size and is stored as the first 16 bytes of the output.
     */
    private static final int IV_LENGTH = 16;

    /**
     * 加密，null 按空文本处理
     */
    public static String aesEncrypt(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call makes equal texts encrypt to different strings.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            // Example: 5 UTF-8 bytes pad to 16, and the IV brings the total to 32 bytes, which
            // Base64 without line breaks turns into 44 characters.
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any crypto failure yields an empty string instead of an exception.
            return "";
        }
    }

    /**
     * 解密，不是本类加密的密文(包括空文本)时返回""
     */
    public static String aesDecrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            // Valid data is the IV plus at least one whole block, so anything of 16 bytes or
            // fewer, or not a multiple of 16, cannot be this class's output.
            if (data.length <= IV_LENGTH || data.length % IV_LENGTH != 0) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), Charset.forName("UTF-8"));
        } catch (Exception e) {
            // Invalid Base64 or a padding mismatch from altered data throws and ends here as "".
            return "";
        }
    }
}
