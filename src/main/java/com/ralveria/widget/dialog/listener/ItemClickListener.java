/*
 * Receives the position and data of a picked list entry.
 */
package com.ralveria.widget.dialog.listener;

public interface ItemClickListener {
	void onItemClick(int position, Object data);
}
