package com.ralveria.widget.grid;

/**
 * Receives item focus moves and selections (centre presses) by item index.
 */
public interface ItemListener {

	public void onItemSelected(int index);

	public void onItemFocused(int index);
}
