/*
 * Binds GameItem entries to game_item cells of a CustomRecyclerView, showing the name and loading
 * the icon with Glide. The focus hooks restyle a cell in place: focusing shows the focus
 * background and grows the cell to 105%, and unfocusing hides the background and returns it to
 * normal size. The items list and context come from the base adapter, and the holder caches the
 * cell's views once so binding needs no lookups.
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

public class GameAdapter extends CustomRecyclerView.BaseAdapter<GameItem> {

    public GameAdapter(Context context, List<GameItem> games) {
        super(context, games);
    }

    /**
     * Holds the title and icon views of one cell, looked up once when the holder is created.
     */
    private class GameHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        GameHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_focus);
            icon = (ImageView) itemView.findViewById(R.id.im);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_item;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new GameHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameHolder gameHolder = (GameHolder) holder;
        GameItem game = items.get(position);
        gameHolder.title.setText(game.getName());
        // Glide loads the icon asynchronously and tied to the context, centre-cropping it to fill
        // the ImageView.
        Glide.with(context).load(game.getIconUrl()).centerCrop().into(gameHolder.icon);
    }

    /**
     * Makes both the title and the focus background visible, then animates the cell up by 5% in
     * each direction.
     */
    @Override
    protected void onItemFocused(View view, int position) {
        TextView title = (TextView) view.findViewById(R.id.tv_focus);
        ImageView bg = (ImageView) view.findViewById(R.id.focus_bg);
        title.setVisibility(View.VISIBLE);
        bg.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //兼容 android 5.0
            view.animate().scaleX(1.05f).scaleY(1.05f).start();

        } else {
            view.animate().scaleX(1.05f).scaleY(1.05f).start();
            // On versions before 5.0 the parent is also asked to lay out and redraw after the
            // animation starts.
            ViewGroup container = (ViewGroup) view.getParent();
            container.requestLayout();
            container.invalidate();
        }
    }

    /**
     * Keeps the title visible but hides the focus background with INVISIBLE, so the cell keeps its
     * layout space, and animates the scale back to 1.
     */
    @Override
    protected void onItemUnfocused(View view, int position) {
        TextView title = (TextView) view.findViewById(R.id.tv_focus);
        ImageView bg = (ImageView) view.findViewById(R.id.focus_bg);
        title.setVisibility(View.VISIBLE);
        bg.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //兼容 android 5.0
            view.animate().scaleX(1f).scaleY(1f).start();
        } else {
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
     * Returns null when the list is null or empty; a position out of range in a non-empty list
     * still throws.
     */
    public GameItem getItem(int position) {
        if (items != null && items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

}
