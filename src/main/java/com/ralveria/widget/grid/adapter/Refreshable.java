/*
 * Declares a single refresh operation that takes no arguments and returns nothing.
 */
package com.ralveria.widget.grid.adapter;

public interface Refreshable {

	public void refresh();
}
