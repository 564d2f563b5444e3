/*
 * Static Android helpers for text width, HTTP latency, the current process name and app package
 * data. Methods share no state. Most failures are caught, printed and replaced by a default return
 * value. getVersionName relies on the private getPackageInfo, which turns any lookup failure into
 * null.
 */
package com.ralveria.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    private static String tag = "xlh*" + "UtilHelper";

    /**
     * Measures with a fresh TextPaint's default typeface at textSize pixels and truncates toward
     * zero, so a measured 12.7 becomes 12. Null or empty text gives 0 without creating a paint.
     */
    public static int getTextWidth(String text, float textSize) {
        int textWidth = 0;
        if (text != null && !text.equals("")) {
            TextPaint paint = new TextPaint();
            paint.setTextSize(textSize);
            textWidth = (int) paint.measureText(text);
        }
        return textWidth;
    }

    // Returns the time taken to fetch the URL, or 1000 if any I/O step fails
    public static long getUrlLatency(String urlStr) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        StringBuffer sb = new StringBuffer();
        long requestTime = 1000;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "close");
            conn.setUseCaches(false);
            // The clock starts before connect, so the result covers connecting, the response
            // headers and reading the whole body line by line. Each blocking connect or read may
            // wait up to 1000 ms before timing out.
            long start = System.currentTimeMillis();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.connect();
            inputStream = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(
                    inputStream);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            // Reached only once the body has been read to its end, so a slow but successful fetch
            // can report more than 1000 ms.
            requestTime = System.currentTimeMillis() - start;
        } catch (IOException e) {
            e.printStackTrace();
            requestTime = 1000;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return requestTime;
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline for this process. trim also drops the NUL bytes
     * that end it, since trim strips every character at or below a space. Returns null when the
     * file cannot be read or is empty.
     */
    public static String getProcessName() {
        String procName = null;
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader(
                    "/proc/" + android.os.Process.myPid() + "/cmdline"));
            procName = localBufferedReader.readLine();
            if (!TextUtils.isEmpty(procName)) {
                procName = procName.trim();
            }
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return procName;
    }

    public static String getVersionName(Context ctx){
        // getPackageInfo returns null on failure, which makes this throw a NullPointerException.
        PackageInfo p = getPackageInfo(ctx);
        return p.versionName;
    }

    /**
     * Reads a string from the application's manifest meta-data. If the package cannot be found,
     * the failure is printed and "" is returned.
     */
    public static String getMetaDataString(Context ctx, String key) {
        String ret = "";
        try {
            // Keeps "" when the application has no meta-data bundle. Returns null when the key is
            // absent.
            Bundle metaData = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            if (metaData != null) {
                ret = metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Looks up this app's own PackageInfo by its package name. Any exception is printed and
     * becomes a null return.
     */
    private static PackageInfo getPackageInfo(Context ctx) {
        PackageInfo p = null;
        try {
            p = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    public static String extractDigits(String source) {
        // Deletes every character that is not an ASCII digit, so "v1.2-b3" becomes "123", and a
        // string with no digits gives "". A new Pattern is compiled on each call.
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(source);
        String numberStr = m.replaceAll("");
        numberStr = numberStr.trim();
        return numberStr;
    }
}
