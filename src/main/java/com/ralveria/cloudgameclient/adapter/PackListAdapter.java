/*
 * Binds GameItem entries to pack_list_item cells, filling a title and a Glide-loaded icon through
 * PackListHolder. Focus and unfocus only toggle the focus background, leave the title visible and
 * run a scale animation to 1. The items and context fields come from the
 * CustomRecyclerView.BaseAdapter base class.
 */
package com.ralveria.cloudgameclient.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralveria.cloudgameclient.model.GameItem;
import com.ralveria.cloudgameclient.util.DebugLog;
import com.ralveria.cloudgameclient.widget.CustomRecyclerView;
import com.ralveria.cloudgameclientAs.R;

import java.util.List;

public class PackListAdapter extends CustomRecyclerView.BaseAdapter<GameItem> {
    public PackListAdapter(Context context, List<GameItem> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pack_list_item;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new PackListHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PackListHolder packListHolder = (PackListHolder) holder;
        GameItem game = items.get(position);

        packListHolder.title.setText(game.getName());
        // The icon is fetched asynchronously and centre-cropped.
        Glide.with(context).load(game.getIconUrl()).centerCrop().into(packListHolder.icon);

    }

    /**
     * Shows the title and the focus background for the focused cell.
     */
    @Override
    protected void onItemFocused(View view, int position) {
        TextView title = (TextView) view.findViewById(R.id.tv_name_pack_list);
        ImageView bg = (ImageView) view.findViewById(R.id.focus_bg_pack_list);

        title.setVisibility(View.VISIBLE);
        bg.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //兼容 android 5.0
            view.animate().scaleX(1f).scaleY(1f).start();
        } else {
            // On versions before 5.0 the parent is also asked to lay out and redraw.
            view.animate().scaleX(1f).scaleY(1f).start();
            ViewGroup container = (ViewGroup) view.getParent();
            container.requestLayout();
            container.invalidate();
        }
    }

    /**
     * Keeps the title shown and hides the focus background with INVISIBLE, so the cell's size is
     * unchanged.
     */
    @Override
    protected void onItemUnfocused(View view, int position) {
        TextView title = (TextView) view.findViewById(R.id.tv_name_pack_list);
        ImageView bg = (ImageView) view.findViewById(R.id.focus_bg_pack_list);

        title.setVisibility(View.VISIBLE);
        bg.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //兼容 android 5.0
            view.animate().scaleX(1f).scaleY(1f).start();
        } else {
            // The log text names another adapter but is emitted from this one.
            DebugLog.logInfo("HomeTvAdapter.normalStatus.scale build version < 21");
            view.animate().scaleX(1f).scaleY(1f).start();
            ViewGroup container = (ViewGroup) view.getParent();
            container.requestLayout();
            container.invalidate();
        }
    }

    @Override
    protected int getItemCount() {
        return items.size();
    }

    /**
     * Returns null on a null or empty list; any other out-of-range position throws.
     */
    public GameItem getItem(int position) {
        if (items != null && items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Looks up the title and icon views once; the title id matches the one the focus hooks search
     * for.
     */
    private class PackListHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        PackListHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_name_pack_list);
            icon = (ImageView) itemView.findViewById(R.id.im_pack_list);
        }
    }
}
