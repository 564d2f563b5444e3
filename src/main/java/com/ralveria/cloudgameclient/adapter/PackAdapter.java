/*
 * Binds Product entries to game_pack_item cells, showing name, price and icon. The price shown is
 * either the list price or the sale price, and focus changes restyle the price label and overlay
 * and scale the cell. The items list and context are inherited from
 * CustomRecyclerView.BaseAdapter, and PackHolder caches the three views each bind writes to.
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
import com.ralveria.client.client.Product;
import com.ralveria.cloudgameclient.util.DebugLog;
import com.ralveria.cloudgameclient.widget.CustomRecyclerView;
import com.ralveria.cloudgameclientAs.R;

import java.util.List;

public class PackAdapter extends CustomRecyclerView.BaseAdapter<Product> {
    public PackAdapter(Context context, List<Product> products) {
        super(context, products);
    }

    /**
     * Caches the price, icon and name views of a pack cell; the price view uses the same id the
     * focus hooks look up.
     */
    private class PackHolder extends RecyclerView.ViewHolder {
        TextView price;
        ImageView icon;
        TextView name;

        PackHolder(View itemView) {
            super(itemView);

            price = (TextView) itemView.findViewById(R.id.tv_focus_pack);
            icon = (ImageView) itemView.findViewById(R.id.im_pack);
            name = (TextView) itemView.findViewById(R.id.tv_name_pack);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_pack_item;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new PackHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PackHolder packHolder = (PackHolder) holder;
        Product productInfo = items.get(position);
        packHolder.name.setText(productInfo.name);

        // A sale price of "0.00" means there is no discount
        if ("0.00".equals(productInfo.price_sale)) {
            // The check is an exact string match, so price "30.00" with price_sale "0.00" shows
            // "30.00元", while a sale price written "0" or "0.0" would be shown as the price
            // itself.
            packHolder.price.setText(productInfo.price + "元");
        } else {
            // A real sale, such as price_sale "19.90", is shown in place of the list price.
            packHolder.price.setText(productInfo.price_sale + "元");
        }
        // The icon URL is loaded asynchronously and centre-cropped into the cell's image.
        Glide.with(context).load(productInfo.icon).centerCrop().into(packHolder.icon);
    }

    /**
     * Swaps the price label to the price_focus background, shows the focus overlay and grows the
     * cell to 105%.
     */
    @Override
    protected void onItemFocused(View view, int position) {
        TextView price = (TextView) view.findViewById(R.id.tv_focus_pack);
        ImageView bg = (ImageView) view.findViewById(R.id.focus_bg_pack);

        price.setVisibility(View.VISIBLE);
        price.setBackgroundResource(R.drawable.price_focus);
        bg.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //兼容 android 5.0
            view.animate().scaleX(1.05f).scaleY(1.05f).start();

        } else {
            // Before 5.0 the parent is also told to lay out and redraw once the scale animation
            // starts.
            view.animate().scaleX(1.05f).scaleY(1.05f).start();
            ViewGroup container = (ViewGroup) view.getParent();
            container.requestLayout();
            container.invalidate();
        }
    }

    /**
     * Restores the price_normal background, hides the overlay while keeping its space, and scales
     * the cell back to 1.
     */
    @Override
    protected void onItemUnfocused(View view, int position) {
        TextView price = (TextView) view.findViewById(R.id.tv_focus_pack);
        ImageView bg = (ImageView) view.findViewById(R.id.focus_bg_pack);

        price.setVisibility(View.VISIBLE);
        price.setBackgroundResource(R.drawable.price_normal);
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
     * Returns null when the list is null or empty; otherwise the position must be in range.
     */
    public Product getItem(int position) {
        if (items != null && items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

}
