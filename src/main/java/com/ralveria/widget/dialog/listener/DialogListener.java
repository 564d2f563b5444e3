/*
 * Outside receiver of confirm, second-button or cancel outcomes from a dialog.
 */
package com.ralveria.widget.dialog.listener;

public interface DialogListener {
	void onConfirm();

	void onSecond();

	void onCancel();
}
