/*
 * Plain holder of a list's scroll direction, start position, item spacing and trailing end
 * margins.
 */
package com.ralveria.widget.grid;

public class ListViewAttr {
    public static enum Orientation{
        VERTICAL,
        HORIZONTAL
    }

    public Orientation orientation;
    public int startX;
    public int startY;
    public int spacing;
    public int endMarginX;
    public int endMarginY;
}
