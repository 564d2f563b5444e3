/*
 * Looks up an Android resource id by type and name, returning 0 when none is found. A static
 * helper object, when present, is asked first through a reflected getResId(Context, String,
 * String) method. Any failure there is logged and the search moves on to the app's own package
 * resources.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.text.TextUtils;

import com.ralveria.util.LogUtils;

import java.lang.reflect.Method;

public class ResIdResolver {
    private static Object resolver = null;

    public static int resolveId(Context context, String idName) {
        // Shorthand for looking up a "string" resource.
        return resolveIdByType(context, "string", idName);
    }

    public static int resolveIdByType(Context context, String idType, String idName) {
        int id = 0;
        // A null context or an empty type or name skips every lookup and returns 0.
        if (context != null && !TextUtils.isEmpty(idType) && !TextUtils.isEmpty(idName)) {
            if (resolver != null) {
                try {
                    Method method = resolver.getClass().getMethod("getResId", Context.class, String.class, String.class);
                    method.setAccessible(true);
                    id = ((Integer) method.invoke(resolver, context, idType, idName)).intValue();
                } catch (Throwable e) {
                    LogUtils.info("acme-R", "" + e);
                }
            }
            // Fall back to the application's own resources
            if (id <= 0) {
                String packageName = context.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    if (id <= 0) {
                        id = context.getResources().getIdentifier(idName, idType, packageName);
                        if (id <= 0) {
                            // Retries with the name in lower case, so "Btn_OK" is tried again as
                            // "btn_ok".
                            id = context.getResources().getIdentifier(idName.toLowerCase(), idType, packageName);
                        }
                    }
                    if (id <= 0) {
                        System.err.println("failed to parse " + idType + " resource \"" + idName + "\"");
                    }
                }
            }
        }
        return id;
    }
}
