/*
 * Builds a key-driven button from an inflated layout holding an image and a text view, looked up
 * by resource name. Its background image is picked from a four-entry array by the combined focus
 * and selection state, so setMFocus and setMSelected each repaint using the other state. A
 * centre-key press is reported to the Callbacks.Callback listener with the button itself as the
 * result.
 */
package com.ralveria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.ralveria.baseUi.MImageView;
import com.ralveria.baseUi.MRelativeLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.core.common.Callbacks;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.ResUtils;

public class CustomButton extends MRelativeLayout {

    private Context context;
    private MImageView imageView;
    private MTextView textView;
    /**
     * Indexed by state: 0 neither focused nor selected, 1 selected only, 2 focused only, 3 both;
     * all four must be set before a state change repaints.
     */
    private int[] imageResIds = new int[4];

    private Callbacks.Callback clickListener;

    public CustomButton(Context context) {
        super(context);
        init(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(ResUtils.getLayoutId(this.context, "view_btn_custom"), this, true);

        imageView = (MImageView) findViewById(ResUtils.getViewId(this.context, "view_btn_custom_button_img"));
        textView = (MTextView) findViewById(ResUtils.getViewId(this.context, "view_btn_custom_button_text"));

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up events get -1, so only key-down events are normalized and compared.
        int keyCode = event.getAction() == KeyEvent.ACTION_DOWN ? KeyMapper.normalizeKeyCode(event) : -1;

        // Only a normalized centre key fires the click, and the event is consumed only when a
        // listener is set; without one it is passed on.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
            if (clickListener != null) {
                clickListener.onResult(this);
                return true;
            }
        }

        return false;
    }

    public void setButtonClickListener(Callbacks.Callback clistener) {
        this.clickListener = clistener;
    }

    public void setButtonText(String text) {
        textView.setText(text);
    }

    public void setButtonTextColor(int color) {
        // Takes a color resource id, not a color value; it is resolved through the view's
        // resources.
        textView.setTextColor(getResources().getColor(color));
    }


    public void setButtonTextSize(int size) {
        textView.setMTextSize(size);
    }

    public void setImageSource(int[] imageResIds) {
        this.imageResIds = imageResIds;

        // Repaints at once with the unfocused entry, 0 or 1 depending on selection; the array must
        // hold at least four ids or later state changes index past its end.
        this.setMFocus(false);
    }

    @Override
    public void setMFocus(boolean focus) {
        super.setMFocus(focus);

        if (focus) {
            if (isMSelected()) {
                imageView.setBackgroundResource(imageResIds[3]);
            } else {
                imageView.setBackgroundResource(imageResIds[2]);
            }
        } else {
            if (isMSelected()) {
                imageView.setBackgroundResource(imageResIds[1]);
            } else {
                imageView.setBackgroundResource(imageResIds[0]);
            }
        }
    }

    @Override
    public void setMSelected(boolean selected) {
        // A selection change keeps the current focus: selecting a focused button shows entry 3,
        // and deselecting it shows 2.
        super.setMSelected(selected);

        if (selected) {
            if (isMFocused()) {
                imageView.setBackgroundResource(imageResIds[3]);
            } else {
                imageView.setBackgroundResource(imageResIds[1]);
            }
        } else {
            if (isMFocused()) {
                imageView.setBackgroundResource(imageResIds[2]);
            } else {
                imageView.setBackgroundResource(imageResIds[0]);
            }
        }
    }

}
