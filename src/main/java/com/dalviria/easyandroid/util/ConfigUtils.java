/*
 * Reads a configuration value by key: a value stored in preferences under that key wins, else the
 * same-named string resource, else "". getDecryptConfig first AES-decrypts the resource text to
 * form that default.
 */
package com.dalviria.easyandroid.util;

import android.content.Context;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;

/**
 * 获取xml定义的配置信息,支持AES解密.
 */

public class ConfigUtils {

	public static String getConfig(Context context, String key) {
		return PreferencesUtils.get(context, key,
				ResourceUtils.getStringId(context, key) > 0 ?
						context.getString(ResourceUtils.getStringId(context, key)) :
						"");
	}

	public static String getDecryptConfig(Context context, String key) {
		return PreferencesUtils.getDecrypt(context, key,
				ResourceUtils.getStringId(context, key) > 0 ?
						EasyJinUtils.aesDecrypt(context.getString(ResourceUtils.getStringId(context, key))) :
						"");
	}
}
