/*
 * Null-tolerant readers for org.json objects: each returns the caller's default when the object is
 * null, the key is empty, the value is missing or JSON null, or getInt/getString throws, printing
 * the stack trace only while the public debug flag is true.
 */
package com.ralveria.cloudgameclient.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具
 * 
 */
public class JsonUtil {

	public static boolean debug = true;

	public static int getIntOrDefault(JSONObject json, String name, int def) {
		return JsonUtil.getInteger(json, name, def);
	}

	/**
	 * json工具方法
	 */
	public static Integer getInteger(JSONObject json, String name, Integer def) {
		Integer i = def;
		if (json != null && !TextUtil.isEmpty(name) && !json.isNull(name)) {
			try {
				i = json.getInt(name);
			} catch (JSONException e) {
				if (debug) {
					e.printStackTrace();
				}
			}
		}

		return i;
	}

	public static String getStringOrDefault(final JSONObject json, final String key, final String def) {
		String v = def;
		if (json != null && !TextUtil.isEmpty(key) && !json.isNull(key)) {
			try {
				v = json.getString(key);
			} catch (JSONException e) {
				if (debug) {
					e.printStackTrace();
				}
			}
		}
		return v;
	}

}
