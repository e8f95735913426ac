/*
 * Each helper opens the named preference file again through the global application object and
 * reads or writes one key. Writes use commit, so the file is written before the call returns.
 * isExistKey is the only way to tell a stored false from a missing key.
 */
package com.zalrilin.alarmclock.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrilin.alarmclock.application.UAiApplication;

/**
 * Reads and writes values of the application's private preference files.
 */
public class UAiSharedPreferencesUtil {

	private static SharedPreferences getPreferences(String fileName) {
		return UAiApplication.getUAiApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * Needed because getBooleanValue reports a missing key and a stored false the same way.
	 */
	public static boolean isExistKey(String fileName, String key) {
		return getPreferences(fileName).contains(key);
	}

	/**
	 * false when the key is missing.
	 */
	public static boolean getBooleanValue(String fileName, String key) {
		return getPreferences(fileName).getBoolean(key, false);
	}

	public static void saveBooleanValue(String fileName, String key, boolean value) {
		// commit writes synchronously on the calling thread, and its success result is discarded
		// here.
		getPreferences(fileName).edit().putBoolean(key, value).commit();
	}

	public static void saveLongValue(String fileName, String key, long value) {
		getPreferences(fileName).edit().putLong(key, value).commit();
	}

	public static void saveStringValue(String fileName, String key, String value) {
		getPreferences(fileName).edit().putString(key, value).commit();
	}
}
