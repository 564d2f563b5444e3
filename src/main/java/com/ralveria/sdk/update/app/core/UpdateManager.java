/*
 * Decides whether a newer app version is on offer, reports the outcome to a registered listener,
 * downloads the package into app storage and launches its installer. applyUpdateInfo copies
 * incoming data into the shared UpdateInfo and starts a timer whose task runs checkUpdate at once
 * and then hourly, stores the result in checkStatus and passes it to notifyCheckResult.
 * startDownload runs downloadApk on a new thread, which reports progress to the AppUpdateCallback;
 * notifyDownloadResult turns a successful download plus the last check result into an event. The
 * event listener must be set before a check runs or a download succeeds, since it is called
 * without a null check.
 */
package com.ralveria.sdk.update.app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.c.update.UpdateEvent;
import com.ralveria.c.update.UpdateEventListener;
import com.ralveria.c.update.app.AppUpdateCallback;
import com.ralveria.c.update.UpdateEventType;
import com.ralveria.util.DeviceInfo;
import com.ralveria.util.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateManager {
    private static UpdateManager instance;

    private String logTag = "xlh*OttUpdate";
    private boolean checkRequested = false;
    private boolean checked = false;
    /**
     * Keeps two downloads from running at once: runDownload tests and sets it under a lock, and
     * startDownload reads it first to avoid starting a thread; volatile so the reset by the worker
     * thread is seen by other threads.
     */
    private volatile boolean downloading = false;
    /**
     * Last result stored by AutoCheckTask; static, so it is shared by every UpdateManager, and its
     * starting value MSG_NO_CHECKED is mapped to no event by either notifier.
     */
    private static CheckMessage checkStatus = CheckMessage.MSG_NO_CHECKED;
    private static int errorNoUrl = 100, errorFileNotFound = 100, errorDownload = 200, errorException = 300;
    /**
     * Read by getProgress: 0 to 95 during the transfer, 97 after a failed transfer, 100 once the
     * package is on disk.
     */
    private int progress = 0, errorCode = 0;

    /**
     * A cancelled Timer cannot be scheduled again, so scheduleTimer builds a new one each time.
     */
    private Timer timer;
    private android.content.Context context;
    private TimerTask timerTask;
    private AppUpdateCallback progressListener;
    private UpdateEventListener eventListener;

    public UpdateManager(android.content.Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is kept for the life of the singleton; later calls
     * ignore their argument.
     */
    public static UpdateManager getInstance(android.content.Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;

    }

    // first check after delay seconds, then once an hour
    private void scheduleTimer(long delay) {
        // Stops any earlier timer, so repeated applyUpdateInfo calls leave a single hourly check
        // running.
        cancelTimer();
        timer = new Timer();
        timerTask = new AutoCheckTask();
        // applyUpdateInfo passes 0, so the first check starts at once, on the timer's own thread
        // rather than the caller's.
        timer.schedule(timerTask, 1000L * delay, 3600000L);

    }

    /**
     * Close failures are swallowed so that closing one stream in downloadApk's finally block
     * cannot stop the other from being closed.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only a successful download produces an event, chosen by the last check result; NO_NEW,
     * NO_CHECKED, CONNECT_ERR and FALSE statuses send nothing.
     */
    private void notifyDownloadResult(boolean result) {
        if (result) {
            switch (checkStatus) {
                case MSG_CHECK_RESULT_HAS_NEW:
                    eventListener.onUpdateEvent(UpdateEvent.Event_Ott_Download, UpdateEventType.UpdateEventCode.DOWNLOADED_SUCCESS_NORMAL, null);
                    break;
                case MSG_CHECK_RESULT_HAS_FORCE_UPDATE:
                    eventListener.onUpdateEvent(UpdateEvent.Event_Ott_Download, UpdateEventType.UpdateEventCode.DOWNLOADED_SUCCESS_FORCE_INSDTALL, null);
                    break;
                case MSG_CHECK_RESULT_NO_MORE_REMIND_UPDATE:
                    eventListener.onUpdateEvent(UpdateEvent.Event_Ott_Download, UpdateEventType.UpdateEventCode.DOWNLOADED_SUCCESS_NO_MORE_REMIND, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @brief:记忆用户的选择
     */
    private void rememberReminded() {
        // checkUpdate compares the saved version name with the offered one, so a dismissal lasts
        // only until a different version is offered.
        AppRegistry.getSharedPrefs().put("key_remind_no_reminded", true);
        AppRegistry.getSharedPrefs().putString("key_remind_no_version", UpdateInfo.getInstance().getVersionName());
    }

    /**
     * Leaves timer pointing at the cancelled Timer; scheduleTimer replaces it on the next
     * applyUpdateInfo.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void runDownload() {
        // Test and set share one lock, so two threads that both passed the unlocked test in
        // startDownload cannot both download.
        synchronized (this) {
            if (downloading) {
                return;
            }
            downloading = true;
        }
        boolean result = downloadApk();
        notifyDownloadResult(result);
        // Cleared only after notifying, so no new download starts until listeners have heard about
        // this one.
        downloading = false;
    }

    // downloads the APK into the app files dir; returns true when no error occurred
    private boolean downloadApk() {
        errorCode = 0;
        progress = 0;
        // Same file that openFileOutput("Client.apk") writes and that installApk and
        // isApkDownloaded use.
        File localApkFile = new File(this.context.getFilesDir() + "/Client.apk");
        boolean localApkExists = localApkFile.exists();
        // A file already present is reused without contacting the server; progress jumps to 100
        // and the progress callback receives no calls.
        if (localApkExists) {
            boolean apkFound = isApkDownloaded();
            if (apkFound) {
                progress = 100;
                return true;
            } else {
                localApkFile.delete();
            }
        }
        if (this.progressListener != null) {
            // Fires before the address is validated, so it is also seen when the download then
            // fails for lack of an address.
            this.progressListener.onNeedDownload();
        }

        String downloadUrl = UpdateInfo.getInstance().getDownloadUrl();
        // Addresses shorter than 10 characters are rejected; this early return keeps errorNoUrl,
        // leaves progress at 0 and skips the final progress and onDownloadEnd callbacks.
        if (downloadUrl == null || downloadUrl.length() < 10) {
            errorCode = errorNoUrl;
            return false;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.connect();
            // getContentLength returns -1 when the server sends no length, and progress then stays
            // 0 for the whole transfer.
            long apkLength = httpConn.getContentLength();
            is = httpConn.getInputStream();
            fos = this.context.openFileOutput("Client.apk", android.content.Context.MODE_WORLD_READABLE);
            long apkDownloaded = 0L;
            byte[] chunk = new byte[1536];
            int n = 0;
            int lastPercent = 0;
            while ((n = is.read(chunk)) >= 0) {
                fos.write(chunk, 0, n);
                fos.flush();
                apkDownloaded += n;
                // progress is 0~95 while downloading, 100 once the package is in place
                progress = apkLength > 0 ? (int) (apkDownloaded * 95 / apkLength) : 0;
                if (lastPercent != progress && progress % 5 == 0) {
                    lastPercent = progress;
                }
                if (this.progressListener != null) {
                    this.progressListener.onProgress(progress);
                }
                if (progress >= 95) {
                    progress = 95;
                }
            }
            LogUtils.info(logTag, "download count: " + apkDownloaded + " ; length : " + apkLength + " ; progress : " + progress);
        } catch (FileNotFoundException e) {
            errorCode = errorFileNotFound;
            e.printStackTrace();
        } catch (Exception e) {
            errorCode = errorException;
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }

        // Success needs both no exception during the transfer and the file present afterwards;
        // otherwise the partial file is deleted and progress is parked at 97 to mark failure.
        boolean apkFound = errorCode == 0 && isApkDownloaded();
        if (apkFound) {
            progress = 100;
        } else {
            // Any earlier code is overwritten here, so every failure after the address check
            // returns with errorDownload.
            errorCode = errorDownload;
            progress = 97;
            localApkFile.delete();
        }
        // Both callbacks run after a transfer, whether it succeeded or failed, once the final
        // progress is set; onDownloadEnd gets true only for 100.
        if (this.progressListener != null) {
            this.progressListener.onProgress(progress);
        }

        if (this.progressListener != null) {
            this.progressListener.onDownloadEnd(progress == 100);
        }
        return errorCode == 0;
    }

    /**
     * @brief: 结果通知
     * description : 更新结果通知
     */
    private void notifyCheckResult() {
        // MSG_NO_CHECKED and MSG_CHECK_RESULT_FALSE fall through to default and send no event.
        switch (checkStatus) {

            case MSG_CONNECT_ERR:
                eventListener.onUpdateEvent(UpdateEvent.Event_Ott_Check, UpdateEventType.UpdateEventCode.CHECK_FALSE, null);
                break;
            case MSG_CHECK_RESULT_NO_NEW:
                eventListener.onUpdateEvent(UpdateEvent.Event_Ott_Check, UpdateEventType.UpdateEventCode.CHECK_NO_UPDATE, null);
                break;
            case MSG_CHECK_RESULT_HAS_NEW:
                eventListener.onUpdateEvent(UpdateEvent.Event_Ott_Check, UpdateEventType.UpdateEventCode.CHECK_HAS_NEW_NORMAL, null);
                break;
            case MSG_CHECK_RESULT_HAS_FORCE_UPDATE:
                eventListener.onUpdateEvent(UpdateEvent.Event_Ott_Check, UpdateEventType.UpdateEventCode.CHECK_HAS_NEW_FORCE, null);
                break;
            case MSG_CHECK_RESULT_NO_MORE_REMIND_UPDATE:
                eventListener.onUpdateEvent(UpdateEvent.Event_Ott_Check, UpdateEventType.UpdateEventCode.CHECK_NO_MORE_REMIND, null);
                break;
            default:
                break;
        }
    }

    /**
     * Returns what the last timer run stored rather than running a new check; MSG_NO_CHECKED until
     * AutoCheckTask first runs.
     */
    public CheckMessage getCheckResult() {
        return checkStatus;
    }

    /**
     * @brief: 更新信息
     * @param: the UpdateInfo parameter
     */
    public void applyUpdateInfo(UpdateInfo info) {
        // Copies six fields into the shared instance; versionCode and fileHash are not among them,
        // so checkUpdate saves the shared instance's own values for those two.
        LogUtils.info(logTag, "startAutoCheck getApkNewContent=" + info.getDescription());

        UpdateInfo.getInstance().setDownloadUrl(info.getDownloadUrl());
        UpdateInfo.getInstance().setApkName(info.getApkName());
        UpdateInfo.getInstance().setUpdateTitle(info.getUpdateTitle());
        UpdateInfo.getInstance().setVersionName(info.getVersionName());
        UpdateInfo.getInstance().setDescription(info.getDescription());
        UpdateInfo.getInstance().setUpdateType(info.getUpdateType());
        // Restarts the hourly schedule and runs a check at once, so listeners hear the result for
        // the new data.
        scheduleTimer(0);
    }

    /**
     * Ignore records the offered version, so later checks report NO_MORE_REMIND for it unless the
     * update is forced; later stops automatic checks until applyUpdateInfo schedules them again;
     * null does nothing.
     */
    public void handleRemindChoice(RemindType choice) {
        if (choice == RemindType.TYPE_REMIND_IGNORE) {
            rememberReminded();
        }else {
            if(choice == RemindType.TYPE_REMIND_LATER) {
                cancelTimer();
            }
        }
    }

    /* 外部应用注册更新显示的回调函数*/
    public void setProgressListener(AppUpdateCallback callback) {
        this.progressListener = callback;
    }

    public void setEventListener(UpdateEventListener listener) {
        eventListener = listener;
    }

    public boolean isNewerVersion(String versionSer) {
        String version = DeviceInfo.getInstance(context).getVersionName();
        // compares part by part: the longer number is the greater, so 1.10 is newer than 1.9
        String[] parts = version.split("\\."), partsSer = versionSer.split("\\.");
        int compareTo = 0;
        for (int i = 0; compareTo == 0 && i < Math.max(parts.length, partsSer.length); i++) {
            String part = i < parts.length ? parts[i] : "0", partSer = i < partsSer.length ? partsSer[i] : "0";
            // Example: installed 1.9 against server 1.10 gives equal first parts, then "10" is
            // longer than "9", so compareTo is 1 and the result is true; 1.2 against 1.2.0 pads
            // the missing part with "0" and gives 0, so the result is false.
            compareTo = partSer.length() != part.length() ? partSer.length() - part.length() : partSer.compareTo(part);
        }

        boolean result = compareTo > 0;
        LogUtils.info(logTag, "hasNew version=" + version + "/versionSer=" + versionSer + "/compareTo=" + compareTo);
        return result;
    }

    public String getDescription() {
        return UpdateInfo.getInstance().getDescription();
    }

    public String getVersionName() {
        return UpdateInfo.getInstance().getVersionName();
    }

    /**
     * @brief: 是否强制更新
     */
    public boolean isForceUpdate() {
        return UpdateInfo.getInstance().getUpdateType() == 1;
    }

    /**
     * @brief: 得到当前进度
     */
    public int getProgress() {
        return this.progress;
    }

    /**
     * @brief: 检查是否有新版本
     * @return: 检查结果
     */
    public CheckMessage checkUpdate() {

        CheckMessage checkResult = CheckMessage.MSG_NO_CHECKED;

        if (UpdateInfo.getInstance() != null) {
            UpdateInfo info = UpdateInfo.getInstance();
            // Defaults to no new version; the offered version name is compared with the installed
            // one.
            checkResult = CheckMessage.MSG_CHECK_RESULT_NO_NEW;
            if (isNewerVersion(info.getVersionName())) {
                checkResult = CheckMessage.MSG_CHECK_RESULT_HAS_NEW;
            }
            if (checkResult == CheckMessage.MSG_CHECK_RESULT_HAS_NEW ) {
                // Writes the offered update's details on every check that finds a newer version,
                // even one that is then reported as forced or already dismissed.
                AppRegistry.getSharedPrefs().put("key_update_has_new", true);
                AppRegistry.getSharedPrefs().putString("key_update_apk_version_name", info.getVersionName());
                AppRegistry.getSharedPrefs().putInt("key_update_apk_version_code", info.getVersionCode());
                AppRegistry.getSharedPrefs().putString("key_update_apk_Path", info.getDownloadUrl());
                AppRegistry.getSharedPrefs().putString("key_update_description", info.getDescription());
                AppRegistry.getSharedPrefs().putInt("key_update_updateType", info.getUpdateType());
                AppRegistry.getSharedPrefs().putString("key_update_file_Hash", info.getFileHash());

                String hasAlreadyReminded =  AppRegistry.getSharedPrefs().getString("key_remind_no_version", "");
                boolean isHasReminded = UpdateInfo.getInstance().getVersionName().equals(hasAlreadyReminded);
                LogUtils.info(logTag, "CheckServerNewVersion getUpdateType=" + info.getUpdateType() +"isHasReminded="+isHasReminded);
                // A forced update overrides a remembered dismissal; otherwise a dismissed version
                // becomes NO_MORE_REMIND and any other newer version stays HAS_NEW.
                if (info.getUpdateType() == 1) {
                    checkResult = CheckMessage.MSG_CHECK_RESULT_HAS_FORCE_UPDATE;
                } else {
                    if (isHasReminded) {
                        checkResult = CheckMessage.MSG_CHECK_RESULT_NO_MORE_REMIND_UPDATE;
                    }
                }
            }

            checked = true;
        }
        return checkResult;
    }

    /**
     * @brief: 安装APK
     */
    public void installApk() {
        AppRegistry.getSharedPrefs().put("hasNew", false);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when starting an activity from a context that may not be an
        // Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(Uri.parse("file://" + (new File(this.context.getFilesDir() + "/Client.apk")).toString()), "application/vnd.android.package-archive");
        this.context.startActivity(installIntent);
    }

    /**
     * Returns at once when a download is running; otherwise the transfer runs on a new thread off
     * the caller's, and runDownload repeats this unlocked test under a lock.
     */
    public void startDownload() {
        checkRequested = true;
        if (downloading) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload();
            }
        }).start();
    }

    /**
     * @brief 判断是否已存在下载的安装包
     */
    public boolean isApkDownloaded() {
        // Checks only that the file exists, not its size or content; failed transfers delete it,
        // so its presence is taken as a finished download.
        File localApkFile = new File(this.context.getFilesDir() + "/Client.apk");
        return localApkFile.exists();
    }

    /**
     * Runs on the Timer thread: each run replaces the static checkStatus with a fresh check and
     * then reports it, so listener callbacks arrive on that thread.
     */
    private class AutoCheckTask extends TimerTask {
        @Override
        public void run() {
            checkStatus = checkUpdate();
            notifyCheckResult();
            LogUtils.info(logTag, "AutoCheckTask checkResult=" + checkStatus);
        }
    }
}
