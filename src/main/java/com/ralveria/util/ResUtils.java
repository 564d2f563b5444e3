/*
 * Resolves Android resource ids from a type and a name. When resHelper is set, getResId first asks
 * it through a reflective getResId call. It then falls back to Resources.getIdentifier, first with
 * the name as given and then lowercased. Styleable lookups instead read public static fields of
 * the nested classes of a fixed R class by reflection.
 */
package com.ralveria.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ResUtils {

    private static Object resHelper;

    public static int getDrawableId(Context context, String name) {
        return ResUtils.getResId(context, "drawable", name);
    }

    public static int getResId(Context context, String type, String name) {
        if (context == null || TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
            return 0;
        }
        int ret = 0;
        if (resHelper != null) {
            try {
                // getMethod finds only a public method taking exactly (Context, String, String).
                // If that method is missing, throws, or returns null (which fails on unboxing),
                // the failure is logged and ret stays 0.
                Method met = resHelper.getClass().getMethod("getResId", Context.class, String.class, String.class);
                met.setAccessible(true);
                ret = (Integer) met.invoke(resHelper, context, type, name);
            } catch (Throwable t) {
                LogUtils.info("mych-R", t + "");
            }
        }
        // A helper result of 0 or below triggers the fallback. getIdentifier returns 0 when
        // nothing matches, so "Icon_Main" is then retried as "icon_main".
        if (ret <= 0) {
            String pkg = context.getPackageName();
            if (!TextUtils.isEmpty(pkg)) {
                if (ret <= 0) {
                    ret = context.getResources().getIdentifier(name, type, pkg);
                    if (ret <= 0) {
                        ret = context.getResources().getIdentifier(name.toLowerCase(), type, pkg);
                    }
                }
                if (ret <= 0) {
                    LogUtils.info("mych-R", "==========" + pkg);
                    System.err.println("failed to parse " + type + " resource \"" + name + "\"");
                }
            }
        }
        return ret;
    }

    public static int getStringId(Context context, String name) {
        return ResUtils.getResId(context, "string", name);
    }

    // Looks up a field of the given inner class of the app's R class by reflection
    private static Object findRField(Context context, String id, String type) {
        try {
            // getClasses lists only public member classes. The static value of the first field
            // whose name equals id exactly is returned, and any failure yields null.
            Class[] classes = Class.forName("com.ralveria.cloudgameclientAs.R").getClasses();
            for (Class cls : classes) {
                if (cls.getSimpleName().equals(type)) {
                    Field[] fields = cls.getFields();
                    for (Field field : fields) {
                        String name = field.getName();
                        if (name.equals(id)) {
                            System.out.println(name);
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getLayoutId(Context context, String name) {
        return ResUtils.getResId(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return ResUtils.getResId(context, "id", name);
    }

    public static int getColorId(Context context, String name) {
        return ResUtils.getResId(context, "color", name);
    }

    /**
     * The matched field must hold an Integer. A lookup with no match returns null, which fails on
     * unboxing, and an int[] field throws ClassCastException.
     */
    public static int getStyleableId(Context context, String name) {
        return (int) ResUtils.findRField(context, name, "styleable");
    }

    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) ResUtils.findRField(context, name, "styleable");
    }
}
