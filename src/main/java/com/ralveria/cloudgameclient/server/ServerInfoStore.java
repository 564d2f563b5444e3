/*
 * Persists one UpdateModels.UpdateInfo in the app's shared preferences under five key_server_*
 * keys and rebuilds it later. The area key acts as the marker that a record exists: hasSavedServer
 * and load both depend on it. Call clear to remove all five keys together.
 */
package com.ralveria.cloudgameclient.server;

import android.text.TextUtils;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.c.data.UpdateModels;

public class ServerInfoStore {
    public static void save(UpdateModels.UpdateInfo info) {
        // Each field goes to a fixed key: updateNote to area, version to quality, forceFlag to
        // speed, downloadUrl to src and md5 to status.
        AppRegistry.getSharedPrefs().putString("key_server_area", info.updateNote);
        AppRegistry.getSharedPrefs().putString("key_server_quality", info.version);
        AppRegistry.getSharedPrefs().putInt("key_server_speed", info.forceFlag);
        AppRegistry.getSharedPrefs().putString("key_server_src", info.downloadUrl);
        AppRegistry.getSharedPrefs().putString("key_server_status", info.md5);
    }

    /**
     * True only when the area key holds a non-empty string; the other keys are not checked, so a
     * record saved with an empty updateNote counts as absent.
     */
    public static boolean hasSavedServer() {
        String area = AppRegistry.getSharedPrefs().getString("key_server_area", "");
        if (!TextUtils.isEmpty(area)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when no record is found; otherwise any key that is missing reads as "" or, for
     * the int, 0.
     */
    public static UpdateModels.UpdateInfo load() {
        UpdateModels.UpdateInfo info = null;
        if (hasSavedServer()) {
            info = new UpdateModels.UpdateInfo();
            info.updateNote = AppRegistry.getSharedPrefs().getString("key_server_area", "");
            info.version = AppRegistry.getSharedPrefs().getString("key_server_quality", "");
            info.forceFlag = AppRegistry.getSharedPrefs().getInt("key_server_speed", 0);
            info.downloadUrl = AppRegistry.getSharedPrefs().getString("key_server_src", "");
            info.md5 = AppRegistry.getSharedPrefs().getString("key_server_status", "");
        }
        return info;
    }

    /**
     * Removing the area key alone would already make hasSavedServer false, but all five are
     * removed so no stale values remain.
     */
    public static void clear() {
        AppRegistry.getSharedPrefs().remove("key_server_area");
        AppRegistry.getSharedPrefs().remove("key_server_quality");
        AppRegistry.getSharedPrefs().remove("key_server_speed");
        AppRegistry.getSharedPrefs().remove("key_server_src");
        AppRegistry.getSharedPrefs().remove("key_server_status");
    }
}
