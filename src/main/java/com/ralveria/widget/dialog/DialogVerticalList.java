/*
 * A dialog body with a title, a scroll bar and a vertical list of UpdateInfo items. setData copies
 * the items, sizes the scroll bar to their count and, after a delay of 20, builds the list with a
 * TaggedItemAdapter, focuses it and lays out its content. Keys go to the list first, and unhandled
 * center and back keys become DialogCallback calls. Focusing an item moves the scroll bar, and
 * selecting one passes its index and item to the ItemClickListener.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.baseUi.MView;
import com.ralveria.core.common.DelayedTask;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.c.data.UpdateModels;
import com.ralveria.util.LogUtils;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.ListVerticalBar;
import com.ralveria.widget.dialog.adapter.TaggedItemAdapter;
import com.ralveria.widget.dialog.listener.DialogCallback;
import com.ralveria.widget.dialog.listener.ItemClickListener;
import com.ralveria.widget.grid.GridSize;
import com.ralveria.widget.grid.ItemListener;
import com.ralveria.widget.grid.ListViewAttr;
import com.ralveria.widget.grid.MOmnipotentListView;

import java.util.ArrayList;

public class DialogVerticalList extends MAbsoluteLayout {
    private MTextView titleView;
    private MAbsoluteLayout rootLayout;
    private MOmnipotentListView listView;
    private DialogCallback callBack = null;
    private ItemClickListener listener;
    /**
     * This is an owned copy used by the adapter and by onItemSelected. It is replaced only when
     * setData receives a non-empty list.
     */
    private ArrayList<UpdateModels.UpdateInfo> dataList = new ArrayList<>();
    private ListVerticalBar scrollBar;

    public DialogVerticalList(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_list_ver"), this);
        rootLayout = (MAbsoluteLayout) findViewById(ResUtils.getViewId(context, "view_dialog_list_ver_root"));
        titleView = (MTextView) findViewById(ResUtils.getViewId(context, "view_dialog_list_ver_title"));
        scrollBar = (ListVerticalBar) findViewById(ResUtils.getViewId(context, "view_dialog_list_ver_bar"));
        listView = (MOmnipotentListView) findViewById(ResUtils.getViewId(context, "view_dialog_list_ver_list"));
        // itemClickListener is set by its field initializer before the constructor body runs, so
        // it is non-null here.
        listView.getBuilder().setCycleScroll(false).setHandleKeys(true).setItemListener(itemClickListener);

    }

    public void setData(String title, String second, ArrayList<UpdateModels.UpdateInfo> data) {
        titleView.setText(title);
        LogUtils.info("ui*DialogItems", "setData title=" + title + "/size=" + (data != null ? data.size() : 0));
        // With null or empty data only the title changes. The list, the scroll bar and dataList
        // keep their earlier state.
        if (data != null && data.size() != 0) {
            dataList.clear();
            dataList.addAll(data);
            scrollBar.setBarScrollSize(data.size());
            // Build the list after a short delay so the layout is in place
            new DelayedTask().start(20, new DelayedTask.TaskCallback() {
                @Override
                public void onFire() {
                    LogUtils.info("ui*DialogItems", "setData mDataList.size=" + dataList.size());
                    // Each item is 1119 by 90 with 24 between rows. The focus view matches the
                    // item size, uses a named focused drawable and gets a margin of 1 on each
                    // side.
                    GridSize focusMargin = new GridSize();
                    focusMargin.marginStart = 1;
                    focusMargin.marginEnd = 1;
                    focusMargin.marginTop = 1;
                    focusMargin.marginBottom = 1;
                    MView focusView = new MView(getContext());
                    focusView.setMLayoutParams(new AbsoluteLayout.LayoutParams(1119, 90, 0, 0));
                    focusView.setBackgroundResource(ResUtils.getDrawableId(getContext(), "item_list_ver_focused"));
                    ListViewAttr attr = new ListViewAttr();
                    attr.orientation = ListViewAttr.Orientation.VERTICAL;
                    attr.spacing = 24;
                    GridSize size = new GridSize();
                    size.width = 1119;
                    size.height = 90;
                    listView.getBuilder().setFocusView(focusView).setFocusMargin(focusMargin).setFocusZoom(false).setOffsetX(0).setOffsetY(0).setAttr(attr).setItemSize(size).setScrollOffset(0).setAdapter(new TaggedItemAdapter(getContext(), dataList)).setSelection(0).build();
                    listView.setMFocus(true);
                    // Content layout starts only after the builder has received the adapter and
                    // selection and the list has taken focus.
                    listView.initContentLayout();

                }
            });
        }
    }

    // Keys the list does not consume go to the dialog callback
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handle = true;
        // Both down and up go to the list first. A key is mapped here only when the list does not
        // consume it.
        if (!this.listView.dispatchKeyEvent(event)) {
            handle = false;
            int code = KeyMapper.normalizeKeyCode(event);
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (this.callBack != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        this.callBack.onConfirm();
                    }
                    // Center counts as handled on both down and up, with onConfirm firing only on
                    // down.
                    handle = true;
                    break;
                // Back calls onCancel on down but returns false, as every other unconsumed key
                // does.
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

    private ItemListener itemClickListener = new ItemListener() {
        @Override
        public void onItemSelected(int index) {
            LogUtils.info("ui*DialogItems", "onViewClicked index=" + index);
            // The index is used directly on dataList, so it must be within the items the list was
            // built from.
            if (listener != null) {
                listener.onItemClick(index, dataList.get(index));
            }
        }

        @Override
        public void onItemFocused(int index) {
            LogUtils.info("ui*DialogItems", "onFocusChanged index=" + index);
            // Keeps the scroll bar in step with the focused row. The bar was sized to the item
            // count in setData.
            scrollBar.setBarScrollTo(index);
        }
    };
}
