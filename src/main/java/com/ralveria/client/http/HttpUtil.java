/*
 * buildUrl turns a base URL and ordered parameters into a query string, and getJson fetches such a
 * URL and parses the body as one JSON object. Any exception in a try is logged and the next try
 * starts, until the retry count is used up.
 */
package com.ralveria.client.http;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /**
     * The base URL, "?" and the URL-encoded query; entries with a null value are left out.
     */
    public static String buildUrl(String base, Map<String, String> params) {
        // The '?' is added even when no parameter is kept: base "x" with an empty map gives "x?".
        StringBuilder url = new StringBuilder(base).append('?');
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // Adds '&' only once something follows the '?': {a=1, b=null, c=2} gives
                // "x?a=1&c=2".
                if (url.charAt(url.length() - 1) != '?') {
                    url.append('&');
                }
                // URLEncoder encodes a space as '+', and '&' and '=' are escaped so a value cannot
                // split the query.
                url.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return url.toString();
    }

    /**
     * GETs the URL and parses the reply as a JSON object, trying again up to retries times;
     * null when every try fails.
     */
    public static JSONObject getJson(String url, int retries, int timeoutMs) {
        // The count is of extra tries: retries 0 means one attempt, 2 means up to three.
        for (int i = 0; i <= retries; i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(timeoutMs);
                conn.setReadTimeout(timeoutMs);
                // A response code of 400 or more throws here, so it counts as a failed try like a
                // network error.
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                // A body that is not a JSON object throws here and also moves on to the next try.
                return new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                Log.e(TAG, "getJson failed: " + e);
            } finally {
                // Runs on every try, including the one that returns.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }
}
