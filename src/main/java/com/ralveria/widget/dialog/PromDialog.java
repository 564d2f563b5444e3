/*
 * Builds a full-screen translucent dialog whose content is one of several custom views, chosen
 * once in the constructor from the dialog type and kept for the dialog's life. Each content view
 * gets the shared button callback, and the list-style views also get the item listener. Both
 * forward to the outside listeners set later and then dismiss, so any button press or item pick
 * closes the dialog. The update and set methods push titles, lists, buttons and progress into
 * whichever view exists and do nothing for other types. Key presses are routed the same way,
 * except that Back and gamepad B are handled before any view sees them.
 */
package com.ralveria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralveria.baseUi.AnimatedView;
import com.ralveria.core.common.UiConstants;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.dialog.listener.DialogCallback;
import com.ralveria.widget.dialog.listener.DialogListener;
import com.ralveria.widget.dialog.listener.ItemClickListener;

import java.util.ArrayList;

public class PromDialog extends Dialog {
    private String tag = "xlh*"+PromDialog.class.getSimpleName();
    /**
     * Only the view field matching the constructor's type is assigned; the rest stay null, and the
     * update methods rely on those null checks to ignore calls that do not fit the type.
     */
    private DialogTwoButton oneButtonView;
    private TwoButtonDialogView twoButtonView;

    private MiniTwoButtonDialogView twoButtonMiniView;
    /**
     * Read when an event fires, not when views are built, so it may be set after construction;
     * when it is null, button presses still dismiss the dialog.
     */
    private DialogListener listener;
    private ProgressDialogView progressView;
    private TimeoutDialogView timeoutGameView;
    private DialogVerticalList verticalListView;
    private DialogHorizontalList horizontalListView;
    private DialogImg imageView;
    private DialogGif gifView;

    /**
     * Fixed at construction; it decides which content view exists and how keys and update calls
     * are routed.
     */
    private UiConstants.DialogType dialogType;
    /**
     * Outside receiver for list picks, read at click time by itemListener; it may stay null.
     */
    private ItemClickListener itemClickListener;

    /**
     * Shared by every content view. Each method notifies the listener first and dismisses
     * afterwards, so the listener runs while the dialog is still showing.
     */
    DialogCallback callback = new DialogCallback() {

        @Override
        public void onConfirm() {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }

        @Override
        public void onSecond() {
            if (listener != null) {
                listener.onSecond();
            }
            dismiss();
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    };

    private DialogNoButton noButtonView;

    /**
     * Given only to the one-button and list views. A pick runs the outside item listener and then
     * the cancel path. For example, choosing entry 2 calls itemClickListener.onItemClick(2, data),
     * then listener.onCancel(), then dismiss().
     */
    private ItemClickListener itemListener = new ItemClickListener() {

        @Override
        public void onItemClick(int position, Object data) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, data);
            }
            callback.onCancel();
        }
    };

    public UiConstants.DialogType getType() {
        return dialogType;
    }

    /**
     * Creates exactly one content view for the given type, fills the whole window with it and
     * wires it to the shared callbacks. If the type matches no case, no content view is set and
     * every view field stays null.
     */
    public PromDialog(Context context, UiConstants.DialogType type) {
        // The translucent, no-title, full-screen theme lets the content view draw its own frame
        // over whatever is behind it.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogType = type;
        // A null type throws NullPointerException here, because switching on an enum dereferences
        // it.
        switch (dialogType) {
        case TYPE_DIALOG_ONEBUTTON: 
            oneButtonView = new DialogTwoButton(getContext());
            this.setContentView(oneButtonView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
            
            oneButtonView.setDialogCallBack(callback);
            oneButtonView.setDialogListClick(itemListener);
            break;
        case TYPE_DIALOG_TWOBUTTON: 
            twoButtonView = new TwoButtonDialogView(getContext());
            this.setContentView(twoButtonView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
            
            twoButtonView.setDialogCallBack(callback); 
            break;        
        case TYPE_DIALOG_NOBUTTON:
            noButtonView = new DialogNoButton(getContext());
            this.setContentView(noButtonView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            noButtonView.setDialogCallBack(callback);
            break;  
        case TYPE_DIALOG_LIST_HORIZONTAL:
            horizontalListView = new DialogHorizontalList(getContext());
            this.setContentView(horizontalListView, new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            horizontalListView.setDialogCallBack(callback);
            horizontalListView.setDialogListClick(itemListener);
            break;
        case TYPE_DIALOG_IMG:
            imageView = new DialogImg(getContext());
            this.setContentView(imageView, new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setDialogCallBack(callback);
            break;
        case TYPE_DIALOG_GIF:
            gifView = new DialogGif(getContext());
            this.setContentView(gifView, new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gifView.setDialogCallBack(callback);
            break;
        // Both vertical list types share one view class, so they behave the same everywhere except
        // in dispatchKeyEvent's own case list.
        case TYPE_DIALOG_LIST2_VERTICAL:
        case TYPE_DIALOG_LIST_VERTICAL:
            verticalListView = new DialogVerticalList(getContext());
            this.setContentView(verticalListView, new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            verticalListView.setDialogCallBack(callback);
            verticalListView.setDialogListClick(itemListener);
            break;
        case TYPE_DIALOG_PROGRESS:
            progressView = new ProgressDialogView(getContext());
            this.setContentView(progressView, new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
            
            progressView.setDialogCallBack(callback);
            break; 
        // Both timeout types build the same view, which updateTimeout then fills.
        case TYPE_DIALOG_TIMEOUT:
        case TYPE_DIALOG_TIMEOUTGAME: 
            timeoutGameView = new TimeoutDialogView(getContext());
            this.setContentView(timeoutGameView, new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            timeoutGameView.setDialogCallBack(callback); 
            break;
        case TYPE_DIALOG_TWOBUTTON_MINI:
            twoButtonMiniView = new MiniTwoButtonDialogView(getContext());
            this.setContentView(twoButtonMiniView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
            
            twoButtonMiniView.setDialogCallBack(callback); 
            break;             
        }        
        // The window type is set last, after the content view exists, and before the dialog is
        // shown.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
    }

    /**
     * Acts only on the progress type. The string resource named dialog_progress_value is used as a
     * format string with the value and a literal percent sign as its two arguments. For example,
     * 40 passes 40 and "%", and the resource decides how they are laid out.
     */
    public void setProgress(int value) {
        if (getType() == UiConstants.DialogType.TYPE_DIALOG_PROGRESS && progressView != null) {
            progressView.setDataContent(String.format(
                    getContext().getString(
                            ResUtils.getStringId(getContext(),
                                    "dialog_progress_value")), value, "%"));
            progressView.setProgressValue(value);
        }
    }

    /**
     * Only key-down events are handled; key-up always returns false. Types missing from the
     * switch, such as the GIF and no-button types, consume nothing here beyond Back and B.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back and gamepad B close the dialog as a cancel
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
                if (listener != null) {
                    listener.onCancel();
                }
                // Back and B skip the content view entirely, so a view cannot veto closing the
                // dialog with them.
                dismiss();
                result = true;
            } else {
                // super.dispatchKeyEvent is never called, so any other key goes only to the
                // content view for this type, and that view's return value decides whether the key
                // is consumed.
                switch (dialogType) {
                case TYPE_DIALOG_IMG:
                    if (imageView != null) {
                        result = imageView.dispatchKeyEvent(event);
                    }
                    break;
                case TYPE_DIALOG_LIST2_VERTICAL:
                case TYPE_DIALOG_LIST_VERTICAL:
                    if (verticalListView != null) {
                        result = verticalListView.dispatchKeyEvent(event);
                    }
                    break;
                 
                case TYPE_DIALOG_LIST_HORIZONTAL:
                    if (horizontalListView != null) {
                        result = horizontalListView.dispatchKeyEvent(event);
                    }
                    break;
                case TYPE_DIALOG_TIMEOUTGAME:
                    if (timeoutGameView != null) {
                        result = timeoutGameView.dispatchKeyEvent(event);
                    }
                    break; 
                    
                case TYPE_DIALOG_ONEBUTTON:
                    if (oneButtonView != null) {
                        result = oneButtonView.dispatchKeyEvent(event);
                    }
                    break; 
                // Returning directly gives the same value that assigning result would.
                case TYPE_DIALOG_TWOBUTTON:
                    if (twoButtonView != null) {
                        return twoButtonView.dispatchKeyEvent(event);
                    }
                    break; 
                case TYPE_DIALOG_TWOBUTTON_MINI:
                    if (twoButtonMiniView != null) {
                        return twoButtonMiniView.dispatchKeyEvent(event);
                    }
                    break; 
                case TYPE_DIALOG_PROGRESS:
                    if (progressView != null) {
                        result = progressView.dispatchKeyEvent(event);
                    }
                    break; 
                }
            } 
        }
        return result;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Only the one-button type has oneButtonView, so this call is ignored for every other type.
     */
    public void updateContent(String title, AnimatedView child,
            String buttonText) {
        if (oneButtonView != null) {
            oneButtonView.showWithButton(title, child, buttonText);
        }
    }

    /**
     * Has an effect only for the two timeout types, the only ones that create timeoutGameView.
     */
    public void updateTimeout(String title, String content, int timeout) {
        if (timeoutGameView != null) {
            timeoutGameView.setContent(title, content, timeout);
        }
    }

    /**
     * The horizontal type goes to the horizontal view, and every other type goes to the vertical
     * view. Non-list types have neither view, so nothing happens. The raw ArrayList cast drops the
     * wildcard so any element type can be passed on.
     */
    public void updateList(String title, String description, ArrayList<?> list) {
        if (dialogType == UiConstants.DialogType.TYPE_DIALOG_LIST_HORIZONTAL) {
            if (horizontalListView != null) {
                horizontalListView.setData(title, description, (ArrayList) list);
            }
        } else {
            if (verticalListView != null) {
                verticalListView.setData(title, description, (ArrayList) list);
            }
        }
    }

    /**
     * The one-button type uses only firstButton and ignores secondButton. The two two-button types
     * use both. All other types ignore the call.
     */
    public void setButtons(String title, ArrayList<String> list,
            String firstButton, String secondButton) {
        switch (dialogType) {
        case TYPE_DIALOG_ONEBUTTON:
            if (oneButtonView != null) {
                oneButtonView.setDataWithButton(title, list, firstButton);
            }
            break;
        case TYPE_DIALOG_TWOBUTTON:
            if (twoButtonView != null) {
                twoButtonView.setContentAndButtons(title, list, firstButton, secondButton);
            }
            break; 
        case TYPE_DIALOG_TWOBUTTON_MINI:
            if (twoButtonMiniView != null) {
                twoButtonMiniView.setContentAndButtons(title, list, firstButton, secondButton);
            }
            break;        }
    }

    /**
     * Unlike setProgress, this sets caption and tips text supplied by the caller rather than
     * building a formatted percentage.
     */
    public void updateProgress(String caption, String tips, int progress) {
        if (getType() == UiConstants.DialogType.TYPE_DIALOG_PROGRESS && progressView != null) {
            progressView.setTitleAndDesc(caption, tips);
            progressView.setProgressValue(progress);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
        }
    }
}
