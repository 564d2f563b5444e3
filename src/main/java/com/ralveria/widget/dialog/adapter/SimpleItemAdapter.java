/*
 * Supplies grid cells for a dialog list, one PayOrderItemView per DialogText entry. The grid calls
 * getCount and then getView for each position, passing back an earlier view when one can be
 * reused. The list passed to the constructor must be non-null because its size is logged there.
 */
package com.ralveria.widget.dialog.adapter;

import android.content.Context;

import com.ralveria.baseUi.AnimatedView;
import com.ralveria.c.data.UpdateModels.DialogText;
import com.ralveria.util.LogUtils;
import com.ralveria.widget.dialog.PayOrderItemView;
import com.ralveria.widget.grid.adapter.GridAdapter;

import java.util.ArrayList;

public class SimpleItemAdapter implements GridAdapter {
    private String tag = "xlh*DialogItemAdapter";
    private Context context;
	private ArrayList<DialogText> items;

	public SimpleItemAdapter(Context context, ArrayList<DialogText> list) {
        this.context = context;
        this.items = list;
        LogUtils.info(tag, "DialogItemAdapter size=" + items.size());
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public AnimatedView getView(int position, AnimatedView reuseView) {
        PayOrderItemView view = null;
        if (reuseView == null) {
            view = new PayOrderItemView(context);
        } else {
            // A reused view is cast without a check, so it must be one this adapter created.
            view = (PayOrderItemView) reuseView;
        }
        // A position at or past the count hands setData null; for example, with 3 items, position
        // 3 gives null.
        DialogText item = position < getCount() ? items.get(position) : null;
        view.setData(item);
        return view;
    }

}
