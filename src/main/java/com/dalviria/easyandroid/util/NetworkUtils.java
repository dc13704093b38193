/*
 * Inspects the device's active network through ConnectivityManager and TelephonyManager.
 * getNetWorkType maps the active connection to one of the NETWORK_TYPE_ constants, using the
 * default proxy host and isFastMobileNetwork to split mobile into WAP, 3G and 2G. The isConnected,
 * isMobileConnected and isWifiConnected pairs share getNetworkInfo. Their isTips overloads show a
 * no-network alert when the check fails and the context is an EasyActivity. isWifiProxy reads JVM
 * proxy system properties, and isNetworkRoaming asks the telephony service only when the active
 * network is mobile.
 */
package com.dalviria.easyandroid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;

public class NetworkUtils {

	/**
	 * Result codes of getNetWorkType; INVALID also covers a connected network whose type name is
	 * neither WIFI nor MOBILE.
	 */
	public static final int NETWORK_TYPE_INVALID = 0;
	public static final int NETWORK_TYPE_WAP = 1;
	public static final int NETWORK_TYPE_2G = 2;
	public static final int NETWORK_TYPE_3G = 3;
	public static final int NETWORK_TYPE_WIFI = 4;

	/**
	 * 获取网络状态，wifi,wap,2g,3g.
	 *
	 * @param context 上下文
	 * @return int 网络状态 {@link #NETWORK_TYPE_2G}
	 */
	public static int getNetWorkType(Context context) {
		int mNetWorkType = NETWORK_TYPE_INVALID;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			// Both the type name and the numeric type must agree on Wi-Fi before WIFI is reported.
			if (type.equalsIgnoreCase("WIFI") && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				mNetWorkType = NETWORK_TYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				// The proxy check comes first, so a mobile connection with a default proxy host is
				// reported as WAP whatever the radio technology is.
				mNetWorkType = !TextUtils.isEmpty(Proxy.getDefaultHost()) ? NETWORK_TYPE_WAP : (isFastMobileNetwork(context) ?
						NETWORK_TYPE_3G : NETWORK_TYPE_2G);
			}
		}
		return mNetWorkType;
	}

	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Radio types listed as slow and any type not listed, including UNKNOWN, fall to false;
		// only the listed faster types return true and make getNetWorkType report 3G.
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false; // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false; // ~ 14-64 kbps
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false; // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true; // ~ 400-1000 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true; // ~ 600-1400 kbps
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false; // ~ 100 kbps
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true; // ~ 2-14 Mbps
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true; // ~ 700-1700 kbps
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true; // ~ 1-23 Mbps
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true; // ~ 400-7000 kbps
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true; // ~ 1-2 Mbps
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return true; // ~ 5 Mbps
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true; // ~ 10-20 Mbps
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false; // ~25 kbps
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true; // ~ 10+ Mbps
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				return false;
		}
	}

	/**
	 * get current network info
	 *
	 * @param context :
	 * @return an object defines interface to the detailed network state information,
	 * or null if no network is available.
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		NetworkInfo networkInfo = null;
		// A null context yields null; otherwise the result is whatever getActiveNetworkInfo
		// returns, which is null when there is no active network.
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = connectivityManager.getActiveNetworkInfo();
		}
		return networkInfo;
	}

	/**
	 * is network available
	 *
	 * @param context :
	 * @return true if there is a network connection, false otherwise.
	 */
	public static boolean isConnected(Context context) {
		return isConnected(context, false);
	}

	/**
	 * With isTips true, a failed check also shows an alert as a side effect; the return value is
	 * the same either way.
	 */
	public static boolean isConnected(Context context, boolean isTips) {
		boolean netWorkConnected = false;
		NetworkInfo networkInfo = null;
		if (context != null) {
			networkInfo = getNetworkInfo(context);

			if (networkInfo != null) {
				netWorkConnected = networkInfo.isConnected();
			}
		}

		// All three conditions must hold, so a non-EasyActivity context or isTips false only gets
		// the false result with no dialog.
		if (!netWorkConnected && isTips && context instanceof EasyActivity) {
			EasyAlertDialogFragment
					.newInstance()
					.title(R.string.dialog_notice)
					.content(R.string.tips_no_network)
					.positiveButton(android.R.string.ok, null)
					.show((EasyActivity) context);
		}

		return netWorkConnected;
	}

	/**
	 * is mobile network available
	 *
	 * @param context :
	 * @return true if there is a mobile network connection, false otherwise.
	 */
	public static boolean isMobileConnected(Context context) {
		return isMobileConnected(context, false);
	}

	public static boolean isMobileConnected(Context context, boolean isTips) {
		boolean netWorkConnected = false;
		if (context != null) {
			NetworkInfo networkInfo = getNetworkInfo(context);
			// The active network must be connected and of mobile type, so a live Wi-Fi connection
			// returns false here and, with isTips, shows the same alert as isConnected.
			netWorkConnected = networkInfo != null && networkInfo.isConnected()
					&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		}

		if (!netWorkConnected && isTips && context instanceof EasyActivity) {
			EasyAlertDialogFragment
					.newInstance()
					.title(R.string.dialog_notice)
					.content(R.string.tips_no_network)
					.positiveButton(android.R.string.ok, null)
					.show((EasyActivity) context);
		}

		return netWorkConnected;
	}

	/**
	 * is WIFI network available
	 *
	 * @param context :
	 * @return true if there is a WIFI connection, false otherwise.
	 */
	public static boolean isWifiConnected(Context context) {
		return isWifiConnected(context, false);
	}

	public static boolean isWifiConnected(Context context, boolean isTips) {
		boolean netWorkConnected = false;

		if (context != null) {
			NetworkInfo networkInfo = getNetworkInfo(context);
			// Mirrors the mobile check with TYPE_WIFI, so a connected mobile network returns
			// false.
			netWorkConnected = networkInfo != null && networkInfo.isConnected()
					&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}

		if (!netWorkConnected && isTips && context instanceof EasyActivity) {
			EasyAlertDialogFragment
					.newInstance()
					.title(R.string.dialog_notice)
					.content(R.string.tips_no_network)
					.positiveButton(android.R.string.ok, null)
					.show((EasyActivity) context);
		}

		return netWorkConnected;
	}

	/**
	 * 判断手机是否设置了WiFi代理。
	 *
	 * @param context :
	 * @return :
	 */
	public static boolean isWifiProxy(Context context) {
		String proxyAddress = System.getProperty("http.proxyHost");
		String portStr = System.getProperty("http.proxyPort");
		// A missing port property becomes -1, so the result is true only when both a host and a
		// port are set; for example a host with port 8080 gives true.
		int proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
		return (!TextUtils.isEmpty(proxyAddress) && (proxyPort != -1));
	}

	public static boolean isNetworkRoaming(Context context) {
		boolean isNetworkRoaming = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as not roaming.
		if (connectivityManager == null) {
			return false;
		}

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only the network type is tested here, so roaming is read from TelephonyManager whenever
		// the active network is mobile; otherwise the result stays false.
		boolean isNetWorkConnected = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		if (isNetWorkConnected) {
			TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			isNetworkRoaming = telephoneManager.isNetworkRoaming();
		}

		return isNetworkRoaming;
	}
}
