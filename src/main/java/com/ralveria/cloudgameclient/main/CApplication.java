/*
 * Application subclass whose onCreate publishes the instance and its context in static fields,
 * starts AppInitializer, creates the shared DataStore and sets up crash reporting. Crash uploads
 * are turned on only when the process name read from /proc matches the package name or cannot be
 * read, so other processes of the app do not upload. The class also holds session strings set
 * through its setters, and onTerminate shuts AppInitializer down.
 */
package com.ralveria.cloudgameclient.main;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ralveria.init.AppInitializer;
import com.ralveria.c.f.DataStore;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CApplication extends Application {

    private String logTag = "CApplication";

    public static DataStore appStore;

    public static CApplication instance;

    /**
     * Only the setters below assign these; onCreate leaves them untouched.
     */
    public String channel = "", token = "", uid = "", account = "";

    public static Context appContext;

    /**
     * 获取CApplication实例
     */
    public static CApplication getInstance() {
        return instance;
    }

    /**
     * 进程名
     */
    private String readProcessName(int pid) {
        // The name comes from /proc/<pid>/cmdline; the method returns null when opening or reading
        // it throws.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            // trim also drops the trailing NUL padding in cmdline, since String.trim removes every
            // char at or below a space.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after an exception has been caught and the reader closed.
        return null;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Falls back to an empty string if the package lookup throws.
     */
    public String getVersionName() {
        String versionName = "";
        PackageInfo pi =null;
        try {
            pi = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.d(logTag,"getPackageName ========"+pi.packageName+"");
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(logTag, " Application onCreate .");
        // Set before the initializer runs so they are available to everything later in onCreate.
        instance = this;
        appContext = getApplicationContext();
        // The no-argument Handler binds to the main thread's looper, because onCreate runs on that
        // thread.
        AppInitializer.init(getApplicationContext(),new Handler());

        appStore = new DataStore();

        // Any exception during crash-report setup is caught and ignored, so startup goes on
        // without it.
        try {
            Context context = getApplicationContext();
            String packageName = context.getPackageName();
            String processName =  readProcessName(android.os.Process.myPid());

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            // Example: package "a.b", process "a.b" gives true; process "a.b:push" gives false; an
            // unreadable name (null) gives true.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            strategy.setAppChannel("demo");
            strategy.setAppVersion(getVersionName());
            strategy.setAppPackageName(getPackageName());
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTerminate() {
        // Shuts down the initializer before logging and handing off to the superclass.
        AppInitializer.shutdown();
        Log.i(logTag, "onTerminate in.");
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs; trimming is left to the superclass.
        Log.i(logTag, "onTrimMemory in.");
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        Log.i(logTag, "onLowMemory in.");
        super.onLowMemory();

    }
}
