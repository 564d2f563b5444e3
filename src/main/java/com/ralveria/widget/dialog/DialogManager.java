/*
 * A process-wide holder of at most one dialog at a time. Each show method dismisses the current
 * dialog, creates a PromDialog of the matching type, fills it, attaches the shared internal
 * listener and shows it. The external DialogListener and ItemClickListener set here are reached
 * only through those shared listeners. setContext must come before any show call, because every
 * new PromDialog is built from the stored context.
 */
package com.ralveria.widget.dialog;

import android.content.Context;

import com.ralveria.baseUi.AnimatedView;
import com.ralveria.core.common.UiConstants;
import com.ralveria.c.data.UpdateModels;
import com.ralveria.util.LogUtils;
import com.ralveria.widget.dialog.listener.DialogListener;
import com.ralveria.widget.dialog.listener.ItemClickListener;

import java.util.ArrayList;

public class DialogManager {
    private static DialogManager Inst = null;
    private String logTag = "ui*DialogHelper";
    /**
     * This is the dialog currently held. Only dismissDialog sets it back to null, and only after
     * dismiss returns without an exception.
     */
    private PromDialog dialog = null;
    private Context context;
    private DialogListener externalCallback;
    private ItemClickListener listener;

    // Forwards to the external callback, then closes the dialog unless the callback has opened another one
    private DialogListener internalCallback = new DialogListener() {
        @Override
        public void onConfirm() {
            // The current dialog is captured before the external call, so that a replacement
            // opened inside that call can be detected by identity.
            PromDialog shown = dialog;
            if (externalCallback != null) {
                externalCallback.onConfirm();
            }
            // Example: if the external onConfirm calls showDialogMsg, that call dismisses the old
            // dialog and stores a new one. dialog then differs from shown, and the new dialog
            // stays open.
            if (dialog == shown) dismissDialog();
        }

        @Override
        public void onSecond() {
            PromDialog shown = dialog;
            if (externalCallback != null) {
                externalCallback.onSecond();
            }
            if (dialog == shown) dismissDialog();
        }

        @Override
        public void onCancel() {
            PromDialog shown = dialog;
            if (externalCallback != null) {
                externalCallback.onCancel();
            }
            if (dialog == shown) dismissDialog();
        }
    };

    /**
     * The listener is read at click time, so a call to setDialogListClick while a dialog is open
     * takes effect on the next click.
     */
    private ItemClickListener innerListener = new ItemClickListener() {
        @Override
        public void onItemClick(int type, Object obj) {
            if (listener != null) {
                listener.onItemClick(type, obj);
            }
        }
    };

    /**
     * Creates the single instance on first use. The null check is repeated inside the lock, so two
     * threads that both pass the first check still create only one instance.
     */
    public static DialogManager getInstance() {
        if (Inst == null) {
            synchronized (DialogManager.class) {
                if (Inst == null) {
                    Inst = new DialogManager();
                }
            }
        }
        return Inst;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDialogCallBack(DialogListener callBack) {
        externalCallback = callBack;
    }

    public void setDialogListClick(ItemClickListener listener) {
        this.listener = listener;
    }

    public void showDialogGif(int timeout) {
        if (dialog != null) {
            dismissDialog();
        }
        // The GIF dialog gets only the confirm, second and cancel listener, with no item-click
        // listener.
        dialog = new PromDialog(context, UiConstants.DialogType.TYPE_DIALOG_GIF);
        dialog.setListener(internalCallback);
        dialog.show();
    }

    public void showDialogOneButton(String title, AnimatedView child, String button) {
        if (dialog != null) {
            dismissDialog();
        }
        dialog = new PromDialog(context, UiConstants.DialogType.TYPE_DIALOG_ONEBUTTON);
        dialog.updateContent(title, child, button);
        dialog.setListener(internalCallback);
        dialog.setItemClickListener(innerListener);
        dialog.show();
    }

    public void showDialogMsg(String title, String info) {
        // Shows a two-button mini dialog with null for both button labels.
        showDialogTwoButtonMini(title, info, null, null);
    }

    public void showDialogTimeOut(String title, String content, int timeout) {
        LogUtils.info(logTag, "showDialogTimeOut time=" + timeout);
        if (dialog != null) {
            dismissDialog();
        }
        dialog = new PromDialog(context, UiConstants.DialogType.TYPE_DIALOG_TIMEOUT);
        dialog.setListener(internalCallback);
        dialog.updateTimeout(title, content, timeout);
        dialog.show();
    }

    public void showDialogTwoButtonMini(String title, String content, String buttonLeft, String buttonRight) {
        LogUtils.info(logTag, "showDialogTwoButtonMini title=" + title);
        // Any exception while replacing, building or showing the dialog is swallowed, so the
        // caller gets no error.
        try {
            if (dialog != null) {
                dismissDialog();
            }
            ArrayList<String> data = new ArrayList<>();
            data.add(content);
            dialog = new PromDialog(context, UiConstants.DialogType.TYPE_DIALOG_TWOBUTTON_MINI);
            dialog.setButtons(title, data, buttonLeft, buttonRight);
            dialog.setListener(internalCallback);
            dialog.setItemClickListener(innerListener);
            dialog.show();
        } catch (Exception e) {
        }

    }

    public void showDialogListVertical(String title, String second, ArrayList<UpdateModels.UpdateInfo> data) {
        if (dialog != null) {
            dismissDialog();
        }
        dialog = new PromDialog(context, UiConstants.DialogType.TYPE_DIALOG_LIST_VERTICAL);
        dialog.updateList(title, second, data);
        dialog.setListener(internalCallback);
        dialog.setItemClickListener(innerListener);
        dialog.show();
    }

    public void showDialogTwoButton(String title, ArrayList<String> content, String buttonLeft, String buttonRight) {
        LogUtils.info(logTag, "showDialogTwoButton title=" + title);
        if (dialog != null) {
            dismissDialog();
        }
        dialog = new PromDialog(context, UiConstants.DialogType.TYPE_DIALOG_TWOBUTTON);
        dialog.setButtons(title, content, buttonLeft, buttonRight);
        dialog.setListener(internalCallback);
        dialog.setItemClickListener(innerListener);
        dialog.show();
    }

    public void showDialogTwoButtonContent(String title, String content, String buttonLeft, String buttonRight) {
        // Wraps the single string in a one-element list for showDialogTwoButton.
        ArrayList<String> contents = new ArrayList<String>();
        contents.add(content);
        showDialogTwoButton(title, contents, buttonLeft, buttonRight);
    }

    public void dismissDialog() {
        // Exceptions from dismiss are swallowed. In that case dialog stays non-null, so isShowing
        // keeps asking the same dialog.
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {

        }

    }

    public void updateProgress(int progress) {
        // Ignored unless the current dialog is a progress dialog, so calls after it was replaced
        // or dismissed do nothing.
        if (dialog != null && dialog.getType() == UiConstants.DialogType.TYPE_DIALOG_PROGRESS) {
            dialog.setProgress(progress);
        }
    }

    public void showProgress(String title, String second, int progress) {
        LogUtils.info(logTag, "showDialogProgress title=" + title + "/content=" + second);
        if (dialog != null) {
            dismissDialog();
        }
        dialog = new PromDialog(context, UiConstants.DialogType.TYPE_DIALOG_PROGRESS);
        dialog.updateProgress(title, second, progress);
        dialog.setListener(internalCallback);
        dialog.show();
    }

    /**
     * Message dialog telling that the update download failed.
     */
    public void showDownloadError() {
        showDialogMsg("升级提示", "下载失败，请检查网络后重试");
    }

    public boolean isShowing() {
        // Returns false when no dialog is held, and otherwise the held dialog's own showing state.
        return dialog != null ? dialog.isShowing() : false;
    }

}
