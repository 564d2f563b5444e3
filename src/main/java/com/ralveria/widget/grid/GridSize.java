package com.ralveria.widget.grid;

/**
 * Size and margins of a list item, its focus frame or its shadow, in design units.
 */
public class GridSize {
    /**
     * These are plain public fields with no checks; any left unset is zero.
     */
    public int width;
    public int height;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int marginStart;
    public int marginEnd;
    public int titleTop;
    public int titleBottom;
    // true: the focused item gets setMFocus; false: it is zoomed to focusScale
    public boolean useMFocus;
    // scale of a focused item when useMFocus is false
    public float focusScale;
}
