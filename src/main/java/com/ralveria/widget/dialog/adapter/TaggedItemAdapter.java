/*
 * Supplies grid cells for an update list, one VersionListItemView per UpdateInfo, reusing earlier
 * views the same way. Position 0 alone shows the tag, and a position past the end passes null to
 * setData. The constructor logs the list size, so the list must be non-null.
 */
package com.ralveria.widget.dialog.adapter;

import android.content.Context;

import com.ralveria.baseUi.AnimatedView;
import com.ralveria.c.data.UpdateModels.UpdateInfo;
import com.ralveria.util.LogUtils;
import com.ralveria.widget.dialog.VersionListItemView;
import com.ralveria.widget.grid.adapter.GridAdapter;

import java.util.ArrayList;

public class TaggedItemAdapter implements GridAdapter {
    private String tag = "xlh*DialogItemAdapter";
	private Context context;
	private ArrayList<UpdateInfo> items;

	public TaggedItemAdapter(Context context, ArrayList<UpdateInfo> updateInfo) {
		this.context = context;
		this.items = updateInfo;
		LogUtils.info(tag, "DialogItemAdapter size=" + items.size());
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public AnimatedView getView(int position, AnimatedView reuseView) {
	    LogUtils.info(tag, "getView index=" + position);
		VersionListItemView view = null;
		if (reuseView == null) {
			view = new VersionListItemView(context);
		} else {
			view = (VersionListItemView) reuseView;
		}
		// Only the first entry shows the tag
		if (position == 0) {
            // Visibility is set on both branches because a reused view may still carry the tag
            // state from its earlier position.
            view.setTagVisibility(true);
        } else {
	        view.setTagVisibility(false);
        }
		UpdateInfo item = position < getCount() ? items.get(position) : null;
		view.setData(item);
		return view;
	}

}
