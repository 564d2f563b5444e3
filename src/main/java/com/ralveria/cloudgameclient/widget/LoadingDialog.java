/*
 * Shows a dialog with no title whose only content is a default ProgressBar; the title feature is
 * dropped before content is set, as the platform requires.
 */
package com.ralveria.cloudgameclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
