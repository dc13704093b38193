package com.dalviria.easyandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;

import java.util.Locale;

/**
 * PreferencesUtils工具类
 * SharedPreferences
 */
public class PreferencesUtils {

	/**
	 * Each key gets its own preferences file named after the lowercased key. The same name is also
	 * the entry key inside that file.
	 */
	public static SharedPreferences getInstance(Context context, String key) {
		return context.getSharedPreferences(lowCase(key), Context.MODE_PRIVATE);
	}

	//**************************************************************************************************************
	//************************************************************* get ********************************************
	//**************************************************************************************************************
	/**
	 * 根据key获取值，如果不存在返回默认值
	 *
	 * @param key String 键
	 * @param def boolean 默认值
	 * @return boolean 值或者默认值
	 */
	public static boolean get(Context context, String key, boolean def) {
		boolean ret;
		try {
			// Booleans are stored as "1"/"0". Any other integer reads as false, and non-numeric
			// text returns def.
			ret = Integer.parseInt(get(context, lowCase(key), def ? "1" : "0")) == 1;
		} catch (Exception e) {
			ret = def;
		}
		return ret;
	}

	/**
	 * 根据key获取值，如果不存在返回默认值
	 *
	 * @param key String 键
	 * @param def float 默认值
	 * @return float 值或者默认值
	 */
	public static float get(Context context, String key, float def) {
		float ret;
		try {
			// A stored value that does not parse returns def instead of throwing.
			ret = Float.parseFloat(get(context, lowCase(key), def + ""));
		} catch (Exception e) {
			ret = def;
		}
		return ret;
	}

	/**
	 * 根据key获取值，如果不存在返回默认值
	 *
	 * @param key String 键
	 * @param def double 默认值
	 * @return double 值或者默认值
	 */
	public static double get(Context context, String key, double def) {
		double ret;
		try {
			ret = Double.parseDouble(get(context, lowCase(key), def + ""));
		} catch (Exception e) {
			ret = def;
		}
		return ret;
	}

	/**
	 * 根据key获取值，如果不存在返回默认值
	 *
	 * @param key String 键
	 * @param def int 默认值
	 * @return int 值或者默认值
	 */
	public static int get(Context context, String key, int def) {
		int ret;
		try {
			ret = Integer.parseInt(get(context, lowCase(key), def + ""));
		} catch (Exception e) {
			ret = def;
		}
		return ret;
	}

	/**
	 * 根据key获取值，如果不存在返回默认值
	 *
	 * @param key String 键
	 * @param def long 默认值
	 * @return long 值或者默认值
	 */
	public static long get(Context context, String key, long def) {
		long ret;
		try {
			ret = Long.parseLong(get(context, lowCase(key), def + ""));
		} catch (Exception e) {
			ret = def;
		}
		return ret;
	}

	/**
	 * 根据key获取值，如果不存在返回默认值
	 *
	 * @param key  String 键
	 * @param defa String 默认值
	 * @return String 值或者默认值
	 */
	public static String get(Context context, String key, String defa) {
		// A stored value is trimmed; a missing entry returns defa as given, including null.
		String ret = defa;
		try {
			if (getInstance(context, lowCase(key)).contains(lowCase(key)))
				ret = getInstance(context, lowCase(key)).getString(lowCase(key), "" + defa).trim();
		} catch (Exception exc) {
			ret = defa;
		}
		return ret;
	}

	public static String getDecrypt(Context context, String key, String defaultValue) {
		try {
			// The default is encrypted first so a missing entry decrypts back to it. An empty
			// result or any exception returns the plain default.
			String regValue = EasyJinUtils.aesEncrypt(defaultValue);
			regValue = get(context, lowCase(key), regValue + "");
			regValue = EasyJinUtils.aesDecrypt(regValue);
			if (!TextUtils.isEmpty(regValue)) {
				defaultValue = regValue;
			}
		} catch (Exception ignored) {
		}

		return defaultValue;
	}

	public static String getLocal(Context context, String key, String def) {
		String ret = "" + def;
		try {
			// Uses the locale-suffixed entry when one exists, otherwise the plain key.
			if (getInstance(context, lowCase(getLocaleKey(context, key))).contains(lowCase(getLocaleKey(context, key)))) {
				ret = getInstance(context, lowCase(getLocaleKey(context, key))).getString(lowCase(getLocaleKey(context, key)), "" + def).trim();
			} else {
				ret = get(context, key, def);
			}
		} catch (Exception exc) {
			ret = def;
		}
		return ret;
	}
	//**************************************************************************************************************
	//************************************************************* get ********************************************
	//**************************************************************************************************************

	/**
	 * 保存键值
	 *
	 * @param key String 键
	 * @param val boolean 值
	 */
	public static void set(Context context, String key, boolean val) {
		set(context, lowCase(key), val ? "1" : "0");
	}

	/**
	 * 保存键值
	 *
	 * @param key String 键
	 * @param val float 值
	 */
	public static void set(Context context, String key, float val) {
		set(context, lowCase(key), val + "");
	}

	/**
	 * 保存键值
	 *
	 * @param key String 键
	 * @param val double 值
	 */
	public static void set(Context context, String key, double val) {
		set(context, lowCase(key), val + "");
	}

	/**
	 * 保存键值
	 *
	 * @param key String 键
	 * @param val int 值
	 */
	public static void set(Context context, String key, int val) {
		set(context, lowCase(key), val + "");
	}

	/**
	 * 保存键值
	 *
	 * @param key String 键
	 * @param val long 值
	 */
	public static void set(Context context, String key, long val) {
		set(context, lowCase(key), val + "");
	}

	/**
	 * 保存键值
	 *
	 * @param key String 键
	 * @param val String 值
	 */
	public static void set(Context context, String key, String val) {
		// "" + val turns a null value into the text "null". apply() writes to disk in the
		// background; reads see the new value at once.
		getInstance(context, lowCase(key)).edit().putString(lowCase(key), "" + val).apply();
	}

	public static void setEncrypt(Context context, String key, String value) {
		set(context, lowCase(key), EasyJinUtils.aesEncrypt(value) + "");
	}

	/**
	 * Because getLocaleKey falls back to the plain key, this writes the plain key until a
	 * locale-suffixed entry already exists.
	 */
	public static void setLocale(Context context, String Key, String value) {
		getInstance(context, lowCase(getLocaleKey(context, Key))).edit()
				.putString(lowCase(getLocaleKey(context, Key)), "" + value).apply();
	}

	/**
	 * 删除key
	 *
	 * @param key String 键
	 */
	public static void remove(Context context, String key) {
		getInstance(context, lowCase(key)).edit().remove(lowCase(key)).apply();
	}

	/**
	 * 清除所有键值
	 */
	public static void clear(Context context, String key) {
		// Clears only the file for this key, not other keys' files.
		getInstance(context, lowCase(key)).edit().clear().apply();
	}

	public static String lowCase(String key) {
		// Locale.US keeps file and entry names the same on every device locale. A null key throws
		// NullPointerException.
		return key.toLowerCase(Locale.US);
	}

	public static String getLocaleKey(Context context, String key) {
		Configuration configuration = context.getResources().getConfiguration();
		Locale locale = configuration.locale;
		// From API 21 the full tag is used. Key "title" under zh-CN gives "title_zh_CN",
		// lowercased later to "title_zh_cn"; earlier versions give "title_zh".
		String language = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? locale.toLanguageTag() : locale.getLanguage();
		String localeKey = key + "_" + language.replace("-", "_");

		// Returns the suffixed key only if that entry is already stored.
		if (getInstance(context, lowCase(localeKey)).contains(lowCase(localeKey))) {
			return localeKey;
		} else {
			return key;
		}
	}
}
