/*
 * Sets up Bugly crash reporting as soon as it is constructed and lets callers tag the current
 * scene. Exceptions from both calls are swallowed, so a reporting failure does not reach the
 * caller.
 */
package com.ralveria.util;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class CrashHelper {
    private Context context;

    public CrashHelper(Context context){
        this.context = context;
        this.init();
    }

    public void init(){
        try{
            String packageName = context.getPackageName();
            String processName = AppUtils.getProcessName();
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            // Uploads are enabled only when the process name equals the package name, that is, in
            // the main process, or when the process name could not be found.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            strategy.setAppVersion(AppUtils.getVersionName(context));
            strategy.setAppPackageName(context.getPackageName());
            CrashReport.initCrashReport(context, strategy);
        }catch (Exception e){

        }

    }

    public void setSceneTag(Context context,int id){
        try {
            CrashReport.setUserSceneTag(context, id);
        }catch (Exception e){

        }
    }

}
