/*
 * Groups shared UI constants: the kinds of dialog, numeric style flags and the screen positions a
 * toast can take.
 */
package com.ralveria.core.common;

public class UiConstants {
    /**
     * Declaration order fixes each constant's ordinal, so reordering or inserting entries changes
     * ordinal() and values() indices.
     */
    public enum DialogType {
        TYPE_DIALOG_NOBUTTON, //没有按钮的Dialog
        TYPE_DIALOG_ONEBUTTON, //一个按钮的Dialog
        TYPE_DIALOG_TWOBUTTON, //两个按钮的Dialog
        TYPE_DIALOG_TWOBUTTON_MINI, //两个按钮的Dialog
        TYPE_DIALOG_TIMEOUTGAME,
        TYPE_DIALOG_TIMEOUT,
        TYPE_DIALOG_UPDATE, //更新Dialog
        TYPE_DIALOG_LIST, //列表Dialog
        TYPE_DIALOG_LIST_ONEBUTTON, //列表Dialog带一个按钮
        TYPE_DIALOG_PAGE, //带翻页的DIalog
        TYPE_DIALOG_PROGRESS, //带进度条的DIalog
        TYPE_DIALOG_LIST_HORIZONTAL, //反铺横向列表Dialog
        TYPE_DIALOG_LIST_VERTICAL, //反铺纵向列表Dialog
        TYPE_DIALOG_IMG, //图片dialog
        TYPE_DIALOG_GIF, //gif动画dialog
        TYPE_DIALOG_LIST2_VERTICAL, //二级列表检索Dialog2
        ;
    }

    /**
     * 标记类
     */
    public static class Flags {
        /**
         * These fields are static but not final, so any code can reassign them at run time.
         */
        public static int STYLE_ONE = 1;
        public static int STYLE_TWO = 2;

        public static int STYLE_THREE = 3;
        public static int STYLE_FOUR = 4;
        /**
         * Shares the value 4 with STYLE_FOUR, so code comparing by value cannot tell the two
         * apart.
         */
        public static int STYLE_FOUR_ALT = 4;
        public static int STYLE_FIVE = 5;
        public static int STYLE_SIX = 6;
        public static int STYLE_SEVEN = 7;
    }

    /**
     * As with DialogType, reordering these entries changes their ordinals.
     */
    public enum ToastPosition {
        TYPE_TOAST_LEFT_TOP, //通知toast左上方
        TYPE_TOAST_LEFT_BOTTOM, //通知toast左下方
        TYPE_TOAST_RIGHT_TOP, //通知toast右上方
        TYPE_TOAST_RIGHT_BOTTON, //通知toast右下方
        TYPE_TOAST_CENTER_TOP, //通知toast中间上方
        TYPE_TOAST_CENTER_BOTTOM, //通知toast中间下方
        TYPE_TOAST_CENTER, //通知toast中间
        ;
    }
}
