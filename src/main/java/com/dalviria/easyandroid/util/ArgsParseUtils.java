/*
 * Parses a query-style argument string into an ArrayMap of names to URL-decoded values. The string
 * comes from the "args" string extra of an Intent, or of an activity's Intent. The EasyActivity
 * and Intent overloads step down to the String overload, and either returns an empty map when its
 * source or the extra is missing. The String overload splits on '&' and passes each piece to
 * parseItem, which splits on '=' and writes into the shared map.
 */
package com.dalviria.easyandroid.util;

import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

public class ArgsParseUtils {

	/**
	 * 默认解破界面的传入参数
	 *
	 * @param activity :
	 * @return 返回解析的参数
	 */
	public static ArrayMap<String, String> parseArgs(EasyActivity activity) {
		if (activity != null && activity.getIntent() != null) {
			return parseArgs(activity.getIntent());
		} else {
			return new ArrayMap<>();
		}
	}

	/**
	 * 默认解破界面的传入参数
	 *
	 * @param intent :
	 * @return 返回解析的参数
	 */
	public static ArrayMap<String, String> parseArgs(Intent intent) {
		if (intent != null && intent.hasExtra("args")) {
			return parseArgs(intent.getStringExtra("args"));
		} else {
			return new ArrayMap<String, String>();
		}
	}

	/**
	 * 多个参数通过&来链接,如果没有指定的参数,通过If Else来实现
	 * <p>
	 * 如果url中的参数没有进行URLEncoder转换,可能会出现如下异常
	 * java.lang.IllegalArgumentException: URLDecoder: Illegal hex characters in escape (%) pattern - Error at index 12 in: "5.0.0"
	 */
	public static ArrayMap<String, String> parseArgs(String arguments) {
		ArrayMap<String, String> params = new ArrayMap<>();
		if (!TextUtils.isEmpty(arguments)) {
			// Input without '&' is handled as a single item, so "id=7" yields {id=7}.
			if (arguments.contains("&")) {
				String[] items = arguments.split("&");
				for (int i = 0; i < items.length; i++) {
					String item = items[i];
					parseItem(params, item);
				}
			} else {
				String item = arguments;
				parseItem(params, item);
			}
		}

		return params;
	}

	private static void parseItem(Map<String, String> params, String itemData) {
		if (!TextUtils.isEmpty(itemData) && itemData.contains("=")) {
			// Only the first two pieces are used, and split drops trailing empty strings: "k="
			// gives ["k"] and is stored by the length-1 branch as an empty value, while "=v" gives
			// ["", "v"] and stores "v" under an empty key.
			String items[] = itemData.split("=");
			if (items.length > 1) {
				String value = "";
				try {
					// 转义不构成合法转义序列的%
					String replaceStr = items[1].replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					value = new String(URLDecoder.decode(replaceStr, "utf-8"));
				} catch (UnsupportedEncodingException ignored) {
				}

				// Values that decode to empty, or to "null" in any letter case, are normalised to
				// "".
				if (TextUtils.isEmpty(value) || TextUtils.equals(value.toLowerCase(Locale.US), "null")) {
					value = "";
				}

				// put replaces an existing entry, so with "a=1&a=2" the later item wins and a maps
				// to "2".
				params.put(items[0], value);
			} else if (items.length > 0){
				params.put(items[0], "");
			}
		}
	}
}
