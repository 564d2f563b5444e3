/*
 * Maps equivalent remote and gamepad keys to one code each, so handlers need to check only one.
 * Centre, Enter and button A become DPAD_CENTER, and back and button B become BACK. Every other
 * code passes through unchanged.
 */
package com.ralveria.core.common;

import android.view.KeyEvent;

import java.util.Map;

public class KeyMapper {

    private static Map<Integer, Integer> KEY_MAP;

    public static int normalizeKeyCode(int keyCode) {
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                keyCode = KeyEvent.KEYCODE_BACK;
                break;
        }
        return keyCode;
    }

    public static int normalizeKeyCode(KeyEvent keyEvent) {
        return normalizeKeyCode(keyEvent.getKeyCode());
    }
}
