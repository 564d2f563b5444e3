/*
 * Timestamped debug wrappers around android.util.Log; isLogging is hard-wired to false, so every
 * public method currently returns without writing anything.
 */
package com.ralveria.cloudgameclient.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * debug日志
 * */
public class DebugLog {
	static private int maxLength = 2000;
	static private String timestamp() {
		return new SimpleDateFormat("[dd-MM-yyyy HH:mm:ss]: ").format(new Date());
	}

	/**
	 * Splits text into chunks of 2000 characters, at most 100 of them: 4500 characters log
	 * [0,2000) as acmeCloudGame0, [2000,4000) as acmeCloudGame1, then [4000,4500) as plain
	 * acmeCloudGame; anything past 200000 characters is dropped.
	 */
	static public void logLong(String longstr) {
		if (DebugLog.isLogging()) {
			int end = 0;
			int start = 0;
			int len = longstr.length();
			int maxLen = 100;
			end = maxLength;
			for (int i = 0; i < maxLen; i++) {
				if (len <= end) {
					Log.d("acmeCloudGame", timestamp() + longstr.substring(start, len));
					break;
				} else {
					Log.d("acmeCloudGame" + i, timestamp() + longstr.substring(start, end));
					start = end;
					end = end + maxLength;
				}
			}
		}
	}

	static public void logTagged(String tag, String message) {
		if (DebugLog.isLogging()) {
			Log.d(tag, timestamp() + message);
		}
	}

	static public void logInfo(String message) {
		if (DebugLog.isLogging()) {
			Log.i("acmeCloudGame", timestamp() + message);
		}
	}

	static private boolean isLogging() {
		return false;
	}
}
