/*
 * Builds its own MychClient, aimed at ServerConfig.serverUrl, when constructed. The client is
 * stored in a static field that each new instance replaces. checkUpgrade sends the app's version
 * code and name and turns the reply into an UpdateInfo.
 */
package com.ralveria.cloudgameclient.manager;

import com.ralveria.util.AppUtils;
import com.ralveria.util.DeviceInfo;
import com.ralveria.util.LogUtils;
import com.ralveria.sdk.update.app.core.UpdateInfo;
import com.ralveria.client.client.MychClient;
import com.ralveria.client.client.UpgradeResult;
import com.ralveria.cloudgameclient.activity.MainActivity;

public class UpdateManager {

    public String tag = "UpdateManager";
    public static MychClient client;

    private MainActivity activity;

    public UpdateManager(MainActivity activity) {
        this.activity = activity;
        this.init();
    }

    private void init() {
        this.createClient();
    }

    private void createClient() {
        client = new MychClient(activity, activity.getApplicationContext(), AppUtils.getMetaDataString(activity, "channel"));
        client.setServiceURL(ServerConfig.serverUrl);
    }

    public UpdateInfo checkUpgrade(){
        // The call returns its result directly, so the caller's thread waits for the server.
        UpgradeResult result = client.upgrade(DeviceInfo.getInstance(activity).getVersionCode(), DeviceInfo.getInstance(activity).getVersionName());
        // A null server reply yields null, with no UpdateInfo built.
        if(result == null) return null;

        LogUtils.info(tag, "getUpgade getApkNewContent=" + result.info);
        UpdateInfo updateInfo = new UpdateInfo();
        // The fields map url, size, date, ver, info and is_force onto the setters in that order.
        updateInfo.setDownloadUrl(result.url);
        updateInfo.setApkName(result.size);
        updateInfo.setUpdateTitle(result.date);
        updateInfo.setVersionName(result.ver);
        updateInfo.setDescription(result.info);
        updateInfo.setUpdateType(result.is_force);
        LogUtils.info(tag, "getUpgade getApkNewContent=" + updateInfo.getDescription() + "/versionName=" + updateInfo.getVersionName());
        return updateInfo;
    }
}
