/*
 * Shows a FloatToast at one of six screen positions, replacing the previous toast by queuing its
 * hide before the new one is created.
 */
package com.ralveria.widget;

import android.content.Context;
import android.view.Gravity;

import com.ralveria.core.common.UiConstants;

public class ToastUtils {

    static FloatToast currentToast;

    public static void show(Context context, String text, int ms) {
        showAt(context, text, ms, UiConstants.ToastPosition.TYPE_TOAST_RIGHT_TOP);
    }

    public static void showAt(Context context, String text, int ms, UiConstants.ToastPosition position) {
        // Positions not matched below keep centre gravity.
        int pos = Gravity.CENTER;

        // The old toast's hide is posted to its handler, so the toast is removed when that queue
        // runs; hiding also ends its app-state subscription.
        if (currentToast != null) {
            currentToast.hide();
            currentToast = null;
        }

        switch (position) {
            case TYPE_TOAST_CENTER_TOP:
                pos = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case TYPE_TOAST_CENTER_BOTTOM:
                pos = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case TYPE_TOAST_LEFT_TOP:
                pos = Gravity.TOP | Gravity.LEFT;
                break;
            case TYPE_TOAST_LEFT_BOTTOM:
                pos = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case TYPE_TOAST_RIGHT_TOP:
                pos = Gravity.TOP | Gravity.RIGHT;
                break;
            case TYPE_TOAST_RIGHT_BOTTON:
                pos = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                break;
        }

        // Each position is offset 10 px in x and y from its gravity edge.
        currentToast = FloatToast.create(context, text, ms).setPosition(pos, 10, 10);
        currentToast.show();
    }

    public static void showAtBottom(Context context, String text, int ms) {
        showAt(context, text, ms, UiConstants.ToastPosition.TYPE_TOAST_CENTER_BOTTOM);
    }

}
