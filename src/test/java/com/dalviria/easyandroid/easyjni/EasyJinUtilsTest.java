/*
 * Sends a user JSON through PreferencesUtils.setEncrypt and getDecrypt, and checks what aesDecrypt
 * returns for input it cannot decrypt. The stored value, read raw with get, must not contain the
 * plain user id. getDecrypt on an empty stored value or on an unset key returns the given default.
 */
package com.dalviria.easyandroid.easyjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dalviria.easyandroid.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The encrypted preference the signed-in user is kept in: round trip, logout, and text it did not encrypt. */
@RunWith(RobolectricTestRunner.class)
public class EasyJinUtilsTest {

    @Test
    public void encryptedPreferenceRoundTripsAndForeignTextReadsAsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        String user = "{\"userId\":\"10001\",\"token\":\"t1\"}";
        PreferencesUtils.setEncrypt(context, "sp_cur_user", user);
        assertFalse(PreferencesUtils.get(context, "sp_cur_user", "").contains("10001"));
        assertEquals(user, PreferencesUtils.getDecrypt(context, "sp_cur_user", ""));

        PreferencesUtils.setEncrypt(context, "sp_cur_user", "");
        assertEquals("", PreferencesUtils.getDecrypt(context, "sp_cur_user", ""));
        assertEquals("key", PreferencesUtils.getDecrypt(context, "alimama_auth_app_key", "key"));

        // Empty input, plain text and padded text this code did not encrypt all come back as an
        // empty string, not an exception.
        assertEquals("", EasyJinUtils.aesDecrypt(""));
        assertEquals("", EasyJinUtils.aesDecrypt("plain text"));
        assertEquals("", EasyJinUtils.aesDecrypt("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="));
    }
}
