/*
 * Stand-in for Tencent Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport), which is
 * served only as an Android .aar (com.tencent.bugly:crashreport) that this build does not take in.
 * Only the members the app calls, under the library's names; it records nothing and sends nothing.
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

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
            return this;
        }

        public UserStrategy setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }
    }

    /** Starts crash reporting with the given settings: nothing is reported here. */
    public static void initCrashReport(Context context, UserStrategy strategy) {
    }

    /** Tags later reports with a scene id: nothing is reported here. */
    public static void setUserSceneTag(Context context, int sceneId) {
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    /** Sets the user id that later reports carry: nothing is reported here. */
    public static void setUserId(Context context, String userId) {
    }
}
