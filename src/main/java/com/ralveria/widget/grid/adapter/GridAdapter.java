package com.ralveria.widget.grid.adapter;

import com.ralveria.baseUi.AnimatedView;

/**
 * Supplies the item count and the item views for a grid.
 */
public interface GridAdapter {

	/**
	 * Get the data item count
	 * 
	 * @return data item count
	 */
	public int getCount();

	/**
	 * Get the item view at specified position.
	 * 
	 * @param position 0-based position index of the data item
	 * @param convertView null or recycled view with previous content
	 * @return item view
	 */
	public AnimatedView getView(int position, AnimatedView convertView);
}
