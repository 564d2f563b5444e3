package com.ralveria.core.common;

import android.view.KeyEvent;

import java.util.Map;

public class KeyMapper {

    private static Map<Integer, Integer> KEY_MAP;

    /**
     * Collapses several equivalent key codes onto 23 and 4, so callers test one code per action.
     * All other codes are returned unchanged.
     */
    public static int normalizeKeyCode(int keyCode) {
        switch (keyCode){
            case 23:
            case 66:
            case 96:
                keyCode = 23;
                break;
            case 4:
            case 97:
                keyCode = 4;
                break;
        }
        return keyCode;
    }

    public static int normalizeKeyCode(KeyEvent keyEvent) {
        return normalizeKeyCode(keyEvent.getKeyCode());
    }
}
