/*
 * Throttles taps with static timestamps shared by every caller in the process. isFastClick flags a
 * click that lands inside the interval since the last accepted click, and doubleClick and
 * doubleClickExit require two presses within 3000 ms.
 */
package com.dalviria.easyandroid.util;

import android.app.Activity;
import android.view.View;

/*
 * 防止重复点击
 */
public class ClickUtils {

	/**
	 * Default window in milliseconds for the no-argument isFastClick; it is public and mutable, so
	 * changing it affects all callers.
	 */
	public static long intervalTime = 200L;
	public static long lastClickTime;
	private static long lastExitClickTime;

	public static boolean isFastClick() {
		return isFastClick(intervalTime);
	}

	public static boolean isFastClick(long intervalTime) {
		boolean flag = false;
		long currentClickTime = System.currentTimeMillis();

		long timeInterval = currentClickTime - lastClickTime;
		// With the last accepted click at 1000 and a 200 ms window, a click at 1150 counts as fast
		// and at 1250 is accepted; a zero or negative gap, as with a clock moved backwards, is
		// accepted too.
		if (timeInterval > 0 && timeInterval < intervalTime) {
			flag = true;
		} else {
			// Only accepted clicks move the timestamp, so the window of a rapid burst is measured
			// from its first accepted tap.
			lastClickTime = currentClickTime;
		}
		return flag;
	}

	/**
	 * 重复点击退出
	 */
	public static void doubleClickExit(final Activity activity, CharSequence exit_tips) {
		doubleClick(activity, exit_tips, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}

	/**
	 * 重复点击执行操作
	 */
	public static void doubleClick(final Activity activity, CharSequence exit_tips, View.OnClickListener listener) {
		// The first press shows the tip; a second press within 3000 ms runs the listener with a
		// null view.
		if ((System.currentTimeMillis() - lastExitClickTime) > 3 * 1000) {
			ToastUtils.show(activity, exit_tips);
			lastExitClickTime = System.currentTimeMillis();
		} else {
			if (listener != null) {
				listener.onClick(null);
			}
		}
	}
}
