package com.ralveria.client.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String key/values kept on the device (SharedPreferences).
 */
public class LocalStorage {

    /**
     * Renaming this file loses every value stored so far.
     */
    private static final String NAME = "mych_storage";

    private SharedPreferences prefs;

    public LocalStorage(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // commit writes before returning, so it blocks the calling thread.
        prefs.edit().putString(key, value).commit();
    }

    // "" when the key was never put
    public String getString(String key) {
        return prefs.getString(key, "");
    }
}
