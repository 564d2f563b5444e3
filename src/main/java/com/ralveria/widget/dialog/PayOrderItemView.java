/*
 * Renders one purchasable order row: a title line with its leading number enlarged, a price line
 * ending in 元, and a buy button whose look follows the row's focus. setData formats both lines
 * with text spans from an UpdateModels.DialogText. setMFocus forwards focus to the button and
 * switches its text color, so the row and its button change together.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.baseUi.ScreenAdapter;
import com.ralveria.c.data.UpdateModels;
import com.ralveria.util.AppUtils;
import com.ralveria.util.LogUtils;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.CustomButton;

public class PayOrderItemView extends MAbsoluteLayout {
    private String tag = "xlh*ItemDialogPay";
    private MTextView timeText, moneyText;
    private CustomButton buyButton;

    public PayOrderItemView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "item_dialog_list_hor_order"),this,true);
        timeText = findViewById(ResUtils.getViewId(context, "view_item_dialog_list_hor_order_lay_text_time"));
        moneyText = findViewById(ResUtils.getViewId(context, "view_item_dialog_list_hor_order_lay_text_money"));
        buyButton = findViewById(ResUtils.getViewId(context, "view_item_dialog_list_hor_order_lay_button"));

        // Four drawable ids are passed in this order: the normal image twice, then the focused
        // image twice.
        buyButton.setImageSource(new int[]{
                ResUtils.getDrawableId(getContext(), "button_dialog_order_normal"),
                ResUtils.getDrawableId(getContext(), "button_dialog_order_normal"),
                ResUtils.getDrawableId(getContext(), "button_dialog_order_focused"),
                ResUtils.getDrawableId(getContext(), "button_dialog_order_focused"),
        });
        buyButton.setButtonText("购买");
        buyButton.setButtonTextSize(40);
        // The button text starts in the normal item color, the same color that setMFocus(false)
        // restores.
        buyButton.setButtonTextColor(ResUtils.getColorId(getContext(),"color_dialog_item_button_normal"));
    }

    public void setData(UpdateModels.DialogText data){
        // Both colors resolve the same white resource. The two parts of the title therefore differ
        // only in size: 50 versus 32 before ScreenAdapter scaling.
        int colorBig = getResources().getColor(ResUtils.getColorId(getContext(), "white"));
        int colorSmall = getResources().getColor(ResUtils.getColorId(getContext(), "white"));
        int sizeBig = ScreenAdapter.scale(50);
        int sizeSmall = ScreenAdapter.scale(32);

        // extractDigits decides how many leading characters get the big style. When it finds no
        // digits, the title is shown unstyled.
        String numStr = AppUtils.extractDigits(data.title);
        SpannableStringBuilder styledText = new SpannableStringBuilder(data.title);
        if (!numStr.isEmpty())
        {
            int start = 0;
            // The big range is [0, n), where n is the length of the extracted digits, so the range
            // assumes the digits open the title. A '.' anywhere after index 0 adds one character
            // to cover a decimal point; for example, 3 digits in a title containing a dot give end
            // 4.
            int end = numStr.length();
            // 含小数点时大字部分多算一位
            if (data.title.indexOf(".") > 0)
            {
                end++;
            }
            styledText.setSpan(new ForegroundColorSpan(colorBig), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(sizeBig, false), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The rest of the title, from end to its full length, gets the small size.
            styledText.setSpan(new ForegroundColorSpan(colorSmall), end, styledText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(sizeSmall, false), end, styledText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        timeText.setText(styledText);
        int colorMoney = getResources().getColor(ResUtils.getColorId(getContext(), "orange_light"));
        SpannableStringBuilder styledMoney = new SpannableStringBuilder(data.message);
        // start holds the message length before 元 is appended. For a message of 30, start is 2, so
        // 30 ends up big and 元 at [2, 3) ends up small.
        int start = styledMoney.length();
        styledMoney.setSpan(new ForegroundColorSpan(colorMoney), 0, styledMoney.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // INCLUSIVE_EXCLUSIVE keeps this big size from spreading onto the 元 appended after it.
        styledMoney.setSpan(new AbsoluteSizeSpan(sizeBig, false), 0, styledMoney.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        styledMoney.append("元");
        styledMoney.setSpan(new ForegroundColorSpan(colorMoney), start, styledMoney.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        styledMoney.setSpan(new AbsoluteSizeSpan(sizeSmall, false), start, styledMoney.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        moneyText.setText(styledMoney);
    }

    @Override
    public void setMFocus(boolean focused) {
        super.setMFocus(focused);
        LogUtils.info(tag,"setMFocus focused="+focused);
        buyButton.setMFocus(focused);
        if (focused){
            buyButton.setButtonTextColor(ResUtils.getColorId(getContext(),"white"));
        }else{
            buyButton.setButtonTextColor(ResUtils.getColorId(getContext(),"color_dialog_item_button_normal"));
        }
    }
}
