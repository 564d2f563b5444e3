/*
 * Renders one row of a version list from an UpdateModels.UpdateInfo, with four text columns, a
 * recommend tag and a background that follows focus. setData copies fields into the columns and
 * keeps the item for setModule. setModule switches to a compact four-column layout that shows the
 * md5 field. setMFocus swaps the row background, while setDataSpeed and setTagVisibility adjust
 * single parts after setData.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.baseUi.MView;
import com.ralveria.c.data.UpdateModels;
import com.ralveria.util.LogUtils;
import com.ralveria.util.ResUtils;

public class VersionListItemView extends MAbsoluteLayout {
    private String tag = "xlh*ItemViewListVer";
    private MAbsoluteLayout rootLayout;
    private MTextView areaText, speedText, qualityText, stateText;
    private MView recommendTag;
    /**
     * Item saved by setData and read by setModule, so setData must first run with an UpdateInfo.
     */
    private UpdateModels.UpdateInfo data;
    /**
     * Context kept from the constructor for resource lookups in later calls.
     */
    private Context context;

    public VersionListItemView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "item_dialog_list_ver"),this,true);
        rootLayout = findViewById(ResUtils.getViewId(context, "item_dialog_list_ver_root"));
        areaText = findViewById(ResUtils.getViewId(context, "item_dialog_list_ver_area"));
        speedText = findViewById(ResUtils.getViewId(context, "item_dialog_list_ver_speed"));
        stateText = findViewById(ResUtils.getViewId(context, "item_dialog_list_ver_state"));
        qualityText = findViewById(ResUtils.getViewId(context, "item_dialog_list_ver_quality"));
        recommendTag = findViewById(ResUtils.getViewId(context, "item_dialog_list_ver_tag_recommond"));
    }

    public void setData(Object item){
        // Anything that is not an UpdateInfo, including null, is ignored and leaves the row
        // unchanged.
        if (item != null && item instanceof UpdateModels.UpdateInfo){
            data = (UpdateModels.UpdateInfo) item;
            areaText.setText(data.updateNote);
            qualityText.setText(data.version);
            // forceFlag is shown with ms appended, so 40 becomes 40ms. setDataSpeed can replace
            // this text later.
            speedText.setText(data.forceFlag+"ms");
            // fileSize values 0, 1 and 2 each pick a state string and a color. Any other value
            // leaves the state text and color as they were.
            if (data.fileSize == 0){
                stateText.setText(ResUtils.getStringId(context,"item_list_dialog_state_full"));
                stateText.setTextColor(getResources().getColor(ResUtils.getColorId(context,"orange_light")));
            }else if (data.fileSize == 1){
                stateText.setText(ResUtils.getStringId(context,"item_list_dialog_state_flow"));
                stateText.setTextColor(getResources().getColor(ResUtils.getColorId(context, "white")));
            }else if (data.fileSize == 2){
                stateText.setText(ResUtils.getStringId(context,"item_list_dialog_state_normal"));
                stateText.setTextColor(getResources().getColor(ResUtils.getColorId(context,"red")));
            }
        }
    }

    public void setDataSpeed(String s){
        // Null or empty text keeps the current speed value.
        if (!TextUtils.isEmpty(s)){
            this.speedText.setText(s);
        }
    }

    @Override
    public void setMFocus(boolean focused) {
        // Focused rows get the focused background and other rows the normal one. This also
        // replaces the compact background set by setModule.
        super.setMFocus(focused);
        LogUtils.info(tag,"setMFocus focused="+focused);
        if (focused){
            rootLayout.setBackgroundResource(ResUtils.getDrawableId(context,"item_list_ver_bg_focused"));
        }else{
            rootLayout.setBackgroundResource(ResUtils.getDrawableId(context,"item_list_ver_bg_normal"));
        }
    }

    public void setModule(boolean compact){
        // Columns become 202 wide and 90 tall, placed side by side at x 0, 202, 404 and 606.
        // Passing false changes nothing.
        if (compact) {
            areaText.setMLayoutParams(new AbsoluteLayout.LayoutParams(202, 90, 0, 0));
            speedText.setMLayoutParams(new AbsoluteLayout.LayoutParams(202, 90, 202, 0));
            qualityText.setMLayoutParams(new AbsoluteLayout.LayoutParams(202, 90, 404, 0));
            stateText.setMLayoutParams(new AbsoluteLayout.LayoutParams(202, 90, 606, 0));

            // The state column now shows data.md5 instead of the state string.
            stateText.setText(data.md5);
            rootLayout.setBackgroundResource(ResUtils.getDrawableId(context, "item_list_ver_bg_little_focused"));
        }
    }

    public void setTagVisibility(boolean visibility){
        if (visibility){
            recommendTag.setVisibility(View.VISIBLE);
        }else{
            // GONE hides the tag entirely rather than leaving it invisible.
            recommendTag.setVisibility(View.GONE);
        }
    }
}
