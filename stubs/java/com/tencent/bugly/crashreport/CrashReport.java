/*
 * Stand-in for Tencent Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport), which no
 * registry serves. Only the members the app calls, under the names it calls them by; it records
 * nothing and sends nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    /** Reporter settings: upload process, app version, channel and package name. */
    public static class UserStrategy {
        private boolean uploadProcess;
        private String appVersion;
        private String appChannel;
        private String appPackageName;

        public UserStrategy(Context context) {
        }

        public UserStrategy a(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
            return this;
        }

        public UserStrategy a(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public UserStrategy b(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy c(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }
    }

    /** Starts crash reporting with the given settings: nothing is reported here. */
    public static void initCrashReport(Context context, UserStrategy strategy) {
    }

    /** Tags later reports with a scene id: nothing is reported here. */
    public static void a(Context context, int sceneId) {
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }
}
