/*
 * Reads the "UMENG_CHANNEL" meta-data entry from the test application through PackageManagerUtils,
 * expecting "official".
 */
package com.dalviria.easyandroid.util.system;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerUtilsTest {

    @Test
    public void readsTheChannelTheSplashAndSettingsBranchOn() {
        assertEquals("official", PackageManagerUtils.getMetaDataValue(RuntimeEnvironment.getApplication(), "UMENG_CHANNEL"));
    }
}
