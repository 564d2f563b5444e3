/*
 * A dialog body with a title, a description and a horizontal list of DialogText items. setData
 * copies the items and, after a delay of 20, builds the list view with a SimpleItemAdapter over
 * that copy and gives the list focus. Keys go to the list first, and keys it leaves unhandled
 * become confirm or cancel calls on the DialogCallback. Item selections are passed, with their
 * data item, to the ItemClickListener.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.baseUi.MView;
import com.ralveria.core.common.DelayedTask;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.c.data.UpdateModels;
import com.ralveria.util.LogUtils;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.dialog.adapter.SimpleItemAdapter;
import com.ralveria.widget.dialog.listener.DialogCallback;
import com.ralveria.widget.dialog.listener.ItemClickListener;
import com.ralveria.widget.grid.GridSize;
import com.ralveria.widget.grid.ItemListener;
import com.ralveria.widget.grid.ListViewAttr;
import com.ralveria.widget.grid.MOmnipotentListView;

import java.util.ArrayList;

public class DialogHorizontalList extends MAbsoluteLayout {
    private MTextView titleView;
    private MTextView descriptionView;
    private MOmnipotentListView listView;
    private MAbsoluteLayout rootLayout;
    private DialogCallback callBack = null;
    private ItemClickListener listener;

    /**
     * This is an owned copy of the caller's items. The adapter and the item listener both index
     * into it, so it must hold the items the list was built with.
     */
    private ArrayList<UpdateModels.DialogText> dataList = new ArrayList<>();

    public DialogHorizontalList(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_list_hor"), this);
        rootLayout = (MAbsoluteLayout) findViewById(ResUtils.getViewId(context, "view_dialog_items_root"));
        titleView = (MTextView) findViewById(ResUtils.getViewId(context, "view_dialog_items_title"));
        descriptionView = (MTextView) findViewById(ResUtils.getViewId(context, "view_dialog_items_discort"));
        listView = (MOmnipotentListView) findViewById(ResUtils.getViewId(context, "view_dialog_items_list"));
        // itemClickListener comes from a field initializer, so it is already set when the
        // constructor calls initView.
        listView.getBuilder().setCycleScroll(false).setHandleKeys(true).setItemListener(itemClickListener);
    }

    public void setData(String title, String description, ArrayList<UpdateModels.DialogText> data) {
        // Title and description are set even when data is null or empty. In that case the list is
        // neither cleared nor rebuilt, so it keeps what it showed before.
        titleView.setText(title);
        descriptionView.setText(description);
        if (data != null && data.size() != 0) {
            LogUtils.info("ui*DialogItems", "setData title=" + title + "/size=" + data.size());
            dataList.clear();
            dataList.addAll(data);
            // Build the list after a short delay so the layout is in place
            new DelayedTask().start(20, new DelayedTask.TaskCallback() {
                @Override
                public void onFire() {
                    LogUtils.info("ui*DialogItems", "setData mDataList.size=" + dataList.size());
                    // The list is a horizontal row of 380 by 380 items, 10 apart, starting at
                    // index 0. The focus view is a bare MView with default margins and no zoom.
                    GridSize focusMargin = new GridSize();
                    MView focusView = new MView(getContext());
                    ListViewAttr attr = new ListViewAttr();
                    attr.orientation = ListViewAttr.Orientation.HORIZONTAL;
                    attr.spacing = 10;
                    GridSize size = new GridSize();
                    size.width = 380;
                    size.height = 380;
                    listView.getBuilder().setFocusView(focusView).setFocusMargin(focusMargin).setFocusZoom(false).setOffsetX(0).setOffsetY(0).setAttr(attr).setItemSize(size).setScrollOffset(0).setAdapter(new SimpleItemAdapter(getContext(), dataList)).setSelection(0).build();
                    listView.setMFocus(true);
                }
            });
        }
    }

    // Keys the list does not consume go to the dialog callback
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handle = true;
        // Both key down and key up reach the list first. A key is mapped here only when the list
        // does not consume it.
        if (!this.listView.dispatchKeyEvent(event)) {
            handle = false;
            int code = KeyMapper.normalizeKeyCode(event);
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (this.callBack != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        this.callBack.onConfirm();
                    }
                    // Center is reported as handled for both down and up, but onConfirm fires only
                    // on down.
                    handle = true;
                    break;
                // Back calls onCancel on down but leaves handle false, so back is returned as not
                // handled. Every other unconsumed key is also returned as false.
                case KeyEvent.KEYCODE_BACK:
                    if (this.callBack != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        this.callBack.onCancel();
                    }
                default:
                    break;
            }
        }
        return handle;
    }

    public void setDialogCallBack(DialogCallback callBack) {
        this.callBack = callBack;
    }

    public void setDialogListClick(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The index from the list view is used directly on dataList, so it has to be within the items
     * passed to the adapter.
     */
    private ItemListener itemClickListener = new ItemListener() {
        @Override
        public void onItemSelected(int index) {
            LogUtils.info("ui*DialogItems", "onViewClicked index=" + index);
            if (listener != null) {
                listener.onItemClick(index, dataList.get(index));
            }
        }

        @Override
        public void onItemFocused(int index) {
            LogUtils.info("ui*DialogItems", "onFocusChanged index=" + index);
        }
    };
}
