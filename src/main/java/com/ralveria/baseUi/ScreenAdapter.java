/*
 * Scales pixel sizes, bitmaps and layout parameters from a 1920-pixel-wide design to the actual
 * screen width, and back again. init must run first to set the shared static ratio; until then the
 * ratio is 1 and every scale and unscale call returns its input unchanged. scale multiplies by the
 * ratio and unscale divides by it. Both layout-parameter methods build on those int overloads, and
 * loadDrawable uses the same ratio to pick a decode density. logDeviceInfo only reads and logs
 * display metrics.
 */
package com.ralveria.baseUi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.ralveria.util.LogUtils;

@TargetApi(13)
public class ScreenAdapter {

    /**
     * Screen width divided by 1920, set by init and shared by every method. A 1280-pixel-wide
     * screen gives 0.666..., and a 3840-pixel one gives 2.0.
     */
    private static double ratio = 1;
    private static String TAG = "xlh*Util";

    public static float scale(float pixels) {
        return (float) (pixels * ratio);
    }

    /**
     * Truncates toward zero, so a round trip can lose a pixel. With a ratio of 0.666...,
     * scale(100) gives 66 and unscale(66) gives 99.
     */
    public static int scale(int pixels) {
        return (int) (pixels * ratio);
    }

    @SuppressWarnings({"deprecation", "unused"})
    public static Drawable loadDrawable(Context c, int drawableId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Declaring the source as high density (240) and the target as ratio times 240 makes the
        // decoder resize the bitmap by the ratio. With a ratio of 0.5 the target is 120 and the
        // bitmap comes out at half size.
        opts.inDensity = DisplayMetrics.DENSITY_HIGH;
        opts.inScreenDensity = (int) (ratio * DisplayMetrics.DENSITY_HIGH);
        opts.inTargetDensity = (int) (ratio * DisplayMetrics.DENSITY_HIGH);
        Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), drawableId, opts);
        byte[] chunk = bitmap.getNinePatchChunk();
        Drawable drawable = null;
        // A nine-patch chunk marks stretchable regions, and wrapping the bitmap in a
        // NinePatchDrawable keeps them. A plain image becomes a BitmapDrawable instead.
        if (NinePatch.isNinePatchChunk(chunk)) {
            NinePatch np = new NinePatch(bitmap, chunk, null);
            drawable = new NinePatchDrawable(np);
        } else {
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    /**
     * Returns a new params object of the same type, with positions, margins and explicit sizes
     * scaled; the input is left untouched. Any type other than AbsoluteLayout or RelativeLayout
     * params yields null.
     */
    public static android.view.ViewGroup.LayoutParams scaleLayoutParams(android.view.ViewGroup.LayoutParams oldParams) {
        android.view.ViewGroup.LayoutParams params = null;

        if (oldParams instanceof AbsoluteLayout.LayoutParams) {
            // This copy constructor takes only width and height from the source, so x and y are
            // set below.
            params = new AbsoluteLayout.LayoutParams(oldParams);

            AbsoluteLayout.LayoutParams p0 = (AbsoluteLayout.LayoutParams) oldParams;
            ((AbsoluteLayout.LayoutParams) params).x = scale(p0.x);
            ((AbsoluteLayout.LayoutParams) params).y = scale(p0.y);
            // MATCH_PARENT and WRAP_CONTENT are negative sentinel values, not sizes, so they are
            // carried over unscaled. Only real pixel widths are multiplied.
            if (LayoutParams.MATCH_PARENT != p0.width && LayoutParams.WRAP_CONTENT != p0.width && LayoutParams.MATCH_PARENT != p0.width) {
                ((AbsoluteLayout.LayoutParams) params).width = scale(p0.width);
            }
            if (LayoutParams.MATCH_PARENT != p0.height && LayoutParams.WRAP_CONTENT != p0.height && LayoutParams.MATCH_PARENT != p0.height) {
                ((AbsoluteLayout.LayoutParams) params).height = scale(p0.height);
            }
        } else if (oldParams instanceof RelativeLayout.LayoutParams) {
            // Built with the base-class constructor, which carries only width and height, so
            // margins and rules are copied by hand below.
            params = new RelativeLayout.LayoutParams(oldParams);

            RelativeLayout.LayoutParams p0 = (RelativeLayout.LayoutParams) oldParams;
            ((RelativeLayout.LayoutParams) params).leftMargin = scale(p0.leftMargin);
            ((RelativeLayout.LayoutParams) params).topMargin = scale(p0.topMargin);
            ((RelativeLayout.LayoutParams) params).rightMargin = scale(p0.rightMargin);
            ((RelativeLayout.LayoutParams) params).bottomMargin = scale(p0.bottomMargin);
            // Copies the relative-position rules (above, below, align and so on) into the new
            // params. Without this the view would lose its placement relative to its siblings.
            System.arraycopy(p0.getRules(), 0, ((RelativeLayout.LayoutParams) params).getRules(), 0, ((RelativeLayout.LayoutParams) params).getRules().length);

            if (LayoutParams.MATCH_PARENT != p0.width && LayoutParams.WRAP_CONTENT != p0.width && LayoutParams.MATCH_PARENT != p0.width) {
                ((RelativeLayout.LayoutParams) params).width = scale(p0.width);
            }
            if (LayoutParams.MATCH_PARENT != p0.height && LayoutParams.WRAP_CONTENT != p0.height && LayoutParams.MATCH_PARENT != p0.height) {
                ((RelativeLayout.LayoutParams) params).height = scale(p0.height);
            }
        }
        return params;
    }

    /**
     * Must be called before any scaling, with a context whose display metrics describe the target
     * screen. Calling it again replaces the ratio for every later call.
     */
    public static void init(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // 以 1920 像素宽度为基准计算缩放比例
        ratio = (double) displayMetrics.widthPixels / 1920;
        LogUtils.info(TAG, "init ratio=" + ratio);
    }

    public static float unscale(float pixels) {
        return (float) (pixels / ratio);
    }

    public static int unscale(int pixels) {
        return (int) (pixels / ratio);
    }

    /**
     * Inverse of scaleLayoutParams: it divides instead of multiplying, with the same handling of
     * sentinel sizes, rules and unsupported types.
     */
    public static android.view.ViewGroup.LayoutParams unscaleLayoutParams(android.view.ViewGroup.LayoutParams oldParams) {
        android.view.ViewGroup.LayoutParams params = null;

        if (oldParams instanceof AbsoluteLayout.LayoutParams) {
            params = new AbsoluteLayout.LayoutParams(oldParams);

            AbsoluteLayout.LayoutParams p0 = (AbsoluteLayout.LayoutParams) oldParams;
            ((AbsoluteLayout.LayoutParams) params).x = unscale(p0.x);
            ((AbsoluteLayout.LayoutParams) params).y = unscale(p0.y);

            if (LayoutParams.MATCH_PARENT != p0.width && LayoutParams.WRAP_CONTENT != p0.width && LayoutParams.MATCH_PARENT != p0.width) {
                ((AbsoluteLayout.LayoutParams) params).width = unscale(p0.width);
            }
            if (LayoutParams.MATCH_PARENT != p0.height && LayoutParams.WRAP_CONTENT != p0.height && LayoutParams.MATCH_PARENT != p0.height) {
                ((AbsoluteLayout.LayoutParams) params).height = unscale(p0.height);
            }
        } else if (oldParams instanceof RelativeLayout.LayoutParams) {
            params = new RelativeLayout.LayoutParams(oldParams);

            RelativeLayout.LayoutParams p0 = (RelativeLayout.LayoutParams) oldParams;
            ((RelativeLayout.LayoutParams) params).leftMargin = unscale(p0.leftMargin);
            ((RelativeLayout.LayoutParams) params).topMargin = unscale(p0.topMargin);
            ((RelativeLayout.LayoutParams) params).rightMargin = unscale(p0.rightMargin);
            ((RelativeLayout.LayoutParams) params).bottomMargin = unscale(p0.bottomMargin);
            System.arraycopy(p0.getRules(), 0, ((RelativeLayout.LayoutParams) params).getRules(), 0, ((RelativeLayout.LayoutParams) params).getRules().length);

            if (LayoutParams.MATCH_PARENT != p0.width && LayoutParams.WRAP_CONTENT != p0.width && LayoutParams.MATCH_PARENT != p0.width) {
                ((RelativeLayout.LayoutParams) params).width = unscale(p0.width);
            }
            if (LayoutParams.MATCH_PARENT != p0.height && LayoutParams.WRAP_CONTENT != p0.height && LayoutParams.MATCH_PARENT != p0.height) {
                ((RelativeLayout.LayoutParams) params).height = unscale(p0.height);
            }
        }
        return params;
    }

    /**
     * Any exception while reading the metrics or building the message is caught and logged rather
     * than passed to the caller.
     */
    public static void logDeviceInfo(Context context) {
        try {

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            //获得屏幕宽度（像素） 
            int screenWidth = dm.widthPixels;
            //获得屏幕高度（像素） 
            int screenHeight = dm.heightPixels;
            //获得屏幕的密度 
            float density = dm.density;
            //获得屏幕的DPI 
            int screenDPI = dm.densityDpi;

            Log.d("System INFO", "机顶盒型号: " + Build.MODEL + ","
                    + "\nSDK版本:" + Build.VERSION.SDK + ","
                    + "\n系统版本:" + Build.VERSION.RELEASE
                    + "\n屏幕宽度（像素）: " + screenWidth
                    + "\n屏幕高度（像素）: " + screenHeight
                    + "\n屏幕密度: " + density
                    + "\n屏幕密度DPI: " + screenDPI);
        } catch (Exception e) {
            Log.i(TAG, "Exception=" + e);
        }
    }

}
