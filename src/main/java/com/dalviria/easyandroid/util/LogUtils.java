package com.dalviria.easyandroid.util;

import com.dalviria.easyandroid.logger.AndroidLogAdapter;
import com.dalviria.easyandroid.logger.Logger;
import com.dalviria.easyandroid.logger.PrettyFormatStrategy;

/**
 * Logger Utils
 */

public final class LogUtils {

	/**
	 * Public and mutable. The one-argument methods read it on each call, but init() copies it into
	 * the formatter only once.
	 */
	public static String TAG = "DRABEVEX_LOG";

	/**
	 * Provide the Log parameters
	 */
	public static void init() {
		init(PrettyFormatStrategy.newBuilder()
				.showThreadInfo(false)  // Whether to show thread info or not
				.methodCount(1)         // How many method line to show
				.methodOffset(2)        // Hides internal method calls up to offset
				.tag(LogUtils.TAG)   // Global tag for every log
				.build());
	}

	/**
	 * Provide the Log parameters
	 */
	public static void init(PrettyFormatStrategy formatStrategy) {
		// Clearing first keeps a repeated init from adding a second adapter alongside the old one.
		Logger.clearLogAdapters();
		Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
	}

	/**
	 * Send a log message
	 *
	 */
	public static void d(String message) {
		d(TAG, message);
	}

	/**
	 * Every level routes through Logger.t with an explicit tag; the one-argument forms pass the
	 * current TAG.
	 */
	public static void d(String tag, String message) {
		Logger.t(tag).d(message);
	}

	/**
	 * Send a log message
	 *
	 */
	public static void e(String message) {
		e(TAG, message);
	}

	public static void e(String tag, String message) {
		Logger.t(tag).e(message);
	}

	public static void e(Throwable throwable, String message) {
		e(TAG, throwable, message);
	}

	/**
	 * The throwable comes before the message, matching Logger's e(Throwable, String).
	 */
	public static void e(String tag, Throwable throwable, String message) {
		Logger.t(tag).e(throwable, message);
	}

	/**
	 * Send a log message
	 *
	 */
	public static void i(String message) {
		i(TAG, message);
	}

	public static void i(String tag, String message) {
		Logger.t(tag).i(message);
	}

	/**
	 * Send a log message
	 *
	 */
	public static void v(String message) {
		v(TAG, message);
	}

	public static void v(String tag, String message) {
		Logger.t(tag).v(message);
	}

	/**
	 * Send a log message
	 *
	 */
	public static void w(String message) {
		w(TAG, message);
	}

	public static void w(String tag, String message) {
		Logger.t(tag).w(message);
	}

	/**
	 * Send a log message
	 *
	 */
	public static void wtf(String message) {
		wtf(TAG, message);
	}

	public static void wtf(String tag, String message) {
		Logger.t(tag).wtf(message);
	}

	/**
	 * Formats the json content and print it
	 *
	 */
	public static void json(String json) {
		json(TAG, json);
	}

	/**
	 * Pretty-printing of the JSON or XML is left to Logger.
	 */
	public static void json(String tag, String json) {
		Logger.t(tag).json(json);
	}

	/**
	 * Formats the xml content and print it
	 *
	 */
	public static void xml(String xml) {
		xml(TAG, xml);
	}

	/**
	 * Formats the xml content and print it
	 *
	 */
	public static void xml(String tag, String xml) {
		Logger.t(tag).xml(xml);
	}
}
