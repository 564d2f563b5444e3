/*
 * Wraps the app's private "appInfo" SharedPreferences with typed getters and setters, reached
 * through a lazily created shared instance. Every setter writes through the one Editor obtained at
 * construction and calls commit, so each write is saved synchronously before the method returns.
 */
package com.ralveria.core.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件 单实例 静态存取
 */
public class ConfigLoader {

    private static ConfigLoader instance;
    private SharedPreferences prefs= null;
    private SharedPreferences.Editor editor = null;

    public ConfigLoader(Context context){
        prefs = context.getSharedPreferences("appInfo",Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The first call with a non-null context creates the instance; later calls return that same
     * instance and ignore their context. A null context always throws, even after the instance
     * exists.
     */
    public static ConfigLoader getInstance(Context context) {
        if (context == null) {
            throw new IllegalStateException("Context must be initialized first!");
        } else {
            if(instance == null) {
                instance = new ConfigLoader(context);
            }
            return instance;
        }
    }

    public void remove(String key){
        if(editor != null){
            editor.remove(key).commit();
        }
    }

    public void putInt(String key, int value){
        if(editor != null){
            editor.putInt(key, value).commit();
        }
    }

    public void putString(String key, String value){
        if(editor != null){
            editor.putString(key, value).commit();
        }
    }

    public void put(String key, boolean value){
        if(editor != null){
            editor.putBoolean(key, value).commit();
        }
    }

    /**
     * prefs.getInt returns def when the key is absent, so def comes back both for a missing key
     * and for a null prefs.
     */
    public int getInt(String key, int def){
        int value = def;
        if(prefs != null){
            value = prefs.getInt(key, def);
        }
        return value;
    }

    public String getString(String key, String def){
        String value = def;
        if(prefs != null){
            value = prefs.getString(key, def);
        }
        return value;
    }
}
