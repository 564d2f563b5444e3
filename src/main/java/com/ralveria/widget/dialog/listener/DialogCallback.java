/*
 * Lets a content view report confirm, second-button and cancel presses.
 */
package com.ralveria.widget.dialog.listener;

public interface DialogCallback {
    void onConfirm();
    void onSecond();
    void onCancel();
}
