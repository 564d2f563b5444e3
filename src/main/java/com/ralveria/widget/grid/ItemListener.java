package com.ralveria.widget.grid;

/**
 * Receives item selection and click events by item index.
 */
public interface ItemListener {

	public void onItemSelected(int index);

	public void onItemClicked(int index);
}
