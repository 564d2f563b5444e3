/*
 * Holds the app's shared objects (current activity, context, handler, managers and helpers) in one
 * static map keyed by string constants, so other code can fetch them without passing them around.
 * init must be called before any set or put. Until then, and again after clear, writes are
 * silently dropped and every getter returns null. The typed setters and getters are thin wrappers
 * over put and get with fixed keys.
 */
package com.ralveria.core.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ralveria.core.msg.EventBus;
import com.ralveria.core.config.ConfigLoader;
import com.ralveria.c.network.NetworkManager;
import com.ralveria.c.update.app.AppUpdateManager;
import com.ralveria.util.CrashHelper;
import com.ralveria.util.LogUtils;
import com.ralveria.widget.dialog.DialogManager;

import java.util.HashMap;
import java.util.Map;

public class AppRegistry {
    private static String TAG = "xlh*StaticFunction";

    /**
     * Null until init runs and again after clear; every accessor checks for that rather than
     * creating the map.
     */
    private static Map<String, Object> registry = null;

    private static final String KEY_ACTIVITY = "key_activity";
    private static final String KEY_CONTEXT = "key_context";
    private static final String KEY_MANAGER_MESSAGE = "key_manager_message";
    private static final String KEY_MANAGER_NETWORK = "key_manager_network";
    private static final String KEY_MANAGER_UPDATE = "key_manager_update";
    private static final String KEY_sharePerference = "key_sharePerference";
    private static final String KEY_Handler = "key_Handler";
    private static final String KEY_HELPER_CRASH = "key_helper_crash";
    private static final String KEY_HELPER_DIALOG = "key_helper_dialog";
    /**
     * The cast is unchecked and the caller's assigned type decides T. Storing one type under a key
     * and reading it as another throws ClassCastException at the call site, not here. A missing
     * key and an uninitialized registry both give null.
     */
    public static synchronized <T> T get(String id) {
        return registry != null && registry.containsKey(id) ? (T) registry.get(id) : null;
    }

    /**
     * 初始化
     */
    public static void init() {
        // Calling init again while a map exists keeps the existing entries.
        if (registry == null) {
            registry = new HashMap<>();
            LogUtils.info(TAG, "init");
        }
    }

    public static synchronized void setActivity(Activity activity) {
        AppRegistry.put(KEY_ACTIVITY, activity);
    }

    public static synchronized void setContext(Context context) {
        AppRegistry.put(KEY_CONTEXT, context);
    }

    public static synchronized void setHandler(Handler handler) {
        AppRegistry.put(KEY_Handler, handler);
    }

    public static synchronized void setNetworkManager(NetworkManager networkM) {
        AppRegistry.put(KEY_MANAGER_NETWORK, networkM);
    }

    public static synchronized void setUpdateManager(AppUpdateManager updateM) {
        AppRegistry.put(KEY_MANAGER_UPDATE, updateM);
    }

    public static synchronized void setMessageManager(EventBus messageManager) {
        AppRegistry.put(KEY_MANAGER_MESSAGE, messageManager);
    }

    public static synchronized void setSharedPrefs(ConfigLoader config) {
        AppRegistry.put(KEY_sharePerference, config);
    }

    public static synchronized void setCrashHelper(CrashHelper crashHelper) {
        AppRegistry.put(KEY_HELPER_CRASH, crashHelper);
    }

    public static synchronized void setDialogHelper(DialogManager dialogHelper) {
        AppRegistry.put(KEY_HELPER_DIALOG, dialogHelper);
    }

    /**
     * Replaces any earlier object stored under the same id.
     */
    public static synchronized void put(String id, Object service) {
        if (registry != null) {
            registry.put(id, service);
        }
    }

    /**
     * Drops every stored reference and the map itself, so init has to run again before the
     * registry can store anything.
     */
    public static void clear() {
        if (registry != null) {
            registry.clear();
            registry = null;
        }
    }

    public static Activity getActivity() {
        return AppRegistry.get(KEY_ACTIVITY);
    }

    public static DialogManager getDialogHelper() {
        return AppRegistry.get(KEY_HELPER_DIALOG);
    }

    public static Handler getHandler() {
        return AppRegistry.get(KEY_Handler);
    }

    public static ConfigLoader getSharedPrefs() {
        return AppRegistry.get(KEY_sharePerference);
    }

    public static EventBus getMessageManager() {
        return AppRegistry.get(KEY_MANAGER_MESSAGE);
    }


    public static NetworkManager getNetworkManager() {
        return AppRegistry.get(KEY_MANAGER_NETWORK);
    }

    public static CrashHelper getCrashHelper() {
        return AppRegistry.get(KEY_HELPER_CRASH);
    }

}
