/*
 * A button view inflated from a layout, made of a label and an image whose background switches
 * between two drawables as focus changes. initView loads the default double-button drawables by
 * name, and setFocusResIds can replace them before setMFocus picks one. A center press on key down
 * is only logged, and every key event goes on to the parent class.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MImageView;
import com.ralveria.baseUi.MTextView;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.LogUtils;
import com.ralveria.util.ResUtils;

public class DialogButton extends MAbsoluteLayout {
    private String logTag = "ui*DialogButton";
    private int focusedResId;
    private int normalResId;
    private boolean focused;
    private MTextView titleView;
    private MImageView imageView;

    public DialogButton(Context context) {
        super(context);
        initView(context);
    }

    public DialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DialogButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Runs from every constructor after the field initializers, so logTag is already set. The
     * image shows the normal drawable until setMFocus is first called.
     */
    private void initView(Context context) {
        this.focusedResId = ResUtils.getDrawableId(context, "button_dialog_double_focused");
        this.normalResId = ResUtils.getDrawableId(context, "button_dialog_double_normal");
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_button"), this, true);
        LogUtils.info(logTag, "kkkkkkkk" + ResUtils.getLayoutId(context, "view_dialog_button"));
        LogUtils.info(logTag, "=============" + ResUtils.getViewId(context, "view_dialog_button_text"));
        titleView = (MTextView) findViewById(ResUtils.getViewId(context, "view_dialog_button_text"));
        imageView = (MImageView) findViewById(ResUtils.getViewId(context, "view_dialog_button_img"));
        imageView.setBackgroundResource(ResUtils.getDrawableId(context, "button_dialog_double_normal"));
    }

    /**
     * Only stores the ids. The visible background changes on the next setMFocus call, so callers
     * set these first, as DialogImg does before focusing its button.
     */
    public void setFocusResIds(int focusedResId, int normalResId) {
        this.focusedResId = focusedResId;
        this.normalResId = normalResId;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The result is always what the parent class returns, so this method never consumes the
        // event itself.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int code = KeyMapper.normalizeKeyCode(event);
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    LogUtils.info(logTag, "clicked");
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setMFocus(boolean focus) {
        // The parent runs first so its focus state is updated, then the image background is made
        // to match it.
        super.setMFocus(focus);
        focused = focus;
        if (focused) {
            imageView.setBackgroundResource(focusedResId);
        } else {
            imageView.setBackgroundResource(normalResId);
        }

    }

    public void setText(String text) {
        // Null or empty text is ignored, which keeps the label from the layout or from an earlier
        // call.
        if (text != null && !"".equals(text)) {
            titleView.setText(text);
        }
    }

}
