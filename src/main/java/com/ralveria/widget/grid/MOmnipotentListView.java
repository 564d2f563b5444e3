/*
 * Lays out a scrolling single row or single column of adapter items at absolute positions inside
 * contentLayout, creating views only for the index window the current scroll offset shows. Key
 * presses change focusedIndex, clampOffset turns the newly focused item's position into a new
 * panelOffset, and contentLayout and the focus frame are moved to match. A layout listener on
 * contentLayout drops pooled views that left the window and asks the adapter for those that
 * entered it. Builder gathers settings and build() copies them onto the view; listViewAttr and
 * itemAttr must be set before items are populated or keys handled.
 */
package com.ralveria.widget.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;

import java.util.Set;

import com.ralveria.animation.AnimationListener;
import com.ralveria.animation.util.AnimationUtils;
import com.ralveria.baseUi.AnimatedView;
import com.ralveria.baseUi.ScreenAdapter;
import com.ralveria.util.LogUtils;
import com.ralveria.widget.grid.adapter.GridAdapter;
import com.ralveria.widget.grid.adapter.Refreshable;

/**
 * Relies on inherited state from FocusGridLayout: adapter, viewPool keyed by item index,
 * contentLayout, focusedIndex, layoutWidth and layoutHeight, and the focus and shadow views with
 * their size attributes.
 */
public class MOmnipotentListView extends FocusGridLayout {
    private final String TAG = "MOmnipotentListView";

    /**
     * Together with isFilter, turns on the selected-item marking done in setItemFocus; false skips
     * that block entirely.
     */
    private boolean canSelected = false;
    /**
     * When focus is on an index below this one, setItemFocus marks the item at this index as
     * selected instead of the focused one.
     */
    private int minSelectedIndex = 2;
    private boolean showTitle = false;
    private boolean isFilter = false;
    /**
     * Index the DPAD_CENTER key last marked selected; its view is unmarked when another index is
     * chosen, and populateItems resets it to focusedIndex.
     */
    private int lastSelectedIndex = 0;

    private ItemListener focusListener;

    private ListViewAttr listViewAttr;
    /**
     * Scroll position of contentLayout along the list's axis, in the same unscaled units as item
     * layout params; clampOffset never returns a positive value, so offsets it produced are zero
     * or negative.
     */
    private int panelOffset;
    /**
     * Length of the whole content along the axis, computed in populateItems and refreshed by
     * initContentLayout when the item count changes.
     */
    private int contentSize;
    LinearInterpolator interpolator = new LinearInterpolator();

    protected Builder builder;

    /**
     * Passed with every animated move made by addItemView, including the focus frame's moves in
     * handleKey and onGainFocus.
     */
    private AnimationListener animListener = new AnimationListener(){

        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
            if (shadowView!=null) {
            }
        }

    };

    /**
     * Each constructor calls setupLayoutListener after super, because that method registers on
     * contentLayout and creates the Builder.
     */
    public MOmnipotentListView(Context context) {
        super(context);
        setupLayoutListener();
    }

    public MOmnipotentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayoutListener();
    }

    public MOmnipotentListView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setupLayoutListener();
    }


    /**
     * Gives the first index that may be visible at panelOffset, one item pitch behind the
     * scrolled-off distance. Integer division truncates toward zero: with width 200, spacing 20
     * and offset -1000, (1000 - 220) / 220 = 3; at offset 0 it is -220 / 220 = -1, which callers
     * clamp to 0. Width plus spacing (or height plus spacing) must not be zero, or the division
     * throws.
     */
    private int calculateStartIndex(int panelOffset, ListViewAttr listViewAttr, GridSize itemAttr) {
        int startIndex = 0;
        switch (listViewAttr.orientation) {
            case HORIZONTAL:
                startIndex = (-panelOffset - itemAttr.width - listViewAttr.spacing) / (itemAttr.width + listViewAttr.spacing);
                break;
            case VERTICAL:
                startIndex = (-panelOffset - itemAttr.height - listViewAttr.spacing) / (itemAttr.height + listViewAttr.spacing);
                break;
        }
        return startIndex;
    }

    /**
     * Gives an exclusive upper bound: the index reached by the far edge of the viewport, plus one.
     * With offset -1000, range 1280 and pitch 220, 2280 / 220 = 10, so the result is 11; callers
     * clamp it to the adapter count.
     */
    private int calculateEndIndex(int panelOffset, int range, ListViewAttr listViewAttr, GridSize itemAttr) {
        int endIndex = 0;
        switch (listViewAttr.orientation) {
            case HORIZONTAL:
                endIndex = (-panelOffset + range) / (itemAttr.width + listViewAttr.spacing);
                break;
            case VERTICAL:
                endIndex = (-panelOffset + range) / (itemAttr.height + listViewAttr.spacing);
                break;
        }
        endIndex += 1;
        return endIndex;
    }



    /**
     * Adjusts a proposed scroll offset so the given item, including trailing spacing, lies between
     * startX (or startY) and the layout size minus endMarginX (or endMarginY). When moving to a
     * lower index the far-edge check runs first and the start-edge check last, so the start edge
     * wins if the item cannot fit; otherwise the far edge wins. Example: layoutWidth 1280,
     * endMarginX 40, item x 1100 with marginLeft 10, width 200, spacing 20, offset 0, moving
     * right: end 1330 exceeds 1240, so offset becomes -90.
     */
    private int clampOffset(AbsoluteLayout.LayoutParams endViewParams, GridSize endViewSize,
                            int offset, boolean moveNext, int contentSize, int range, ListViewAttr listViewAttr) {
        // the layout's own width/height bound the offset, not the range argument
        switch (listViewAttr.orientation) {
            case HORIZONTAL:{
                // Edges in content coordinates: start after the item's left margin, end including
                // one spacing gap so that gap is also kept inside endMarginX.
                int endViewStart = endViewParams.x + endViewSize.marginLeft;
                int endViewEnd = endViewStart + endViewSize.width + listViewAttr.spacing;
                if (moveNext) {
                    if (layoutWidth - listViewAttr.endMarginX < endViewEnd + offset) {
                        offset = layoutWidth - listViewAttr.endMarginX - endViewEnd;
                    }
                    if (listViewAttr.startX >= endViewStart + offset) {
                        offset = listViewAttr.startX - endViewStart;
                    }
                } else {
                    if (endViewStart+offset < listViewAttr.startX) {
                        offset = listViewAttr.startX - endViewStart;
                    }
                    if (endViewEnd + offset > layoutWidth - listViewAttr.endMarginX) {
                        offset = layoutWidth - listViewAttr.endMarginX - endViewEnd;
                    }
                }
                break;
            }
            case VERTICAL:{
                // Same edges on the vertical axis, using marginTop and height.
                int endViewStart = endViewParams.y + endViewSize.marginTop;
                int endViewEnd = endViewStart + endViewSize.height + listViewAttr.spacing;
                if (moveNext) {
                    if (layoutHeight - listViewAttr.endMarginY < endViewEnd + offset) {
                        offset = layoutHeight - listViewAttr.endMarginY - endViewEnd;
                    }
                    if (listViewAttr.startY > endViewStart + offset) {
                        offset = listViewAttr.startY - endViewStart;
                    }
                } else {
                    if (endViewStart+offset < listViewAttr.startY) {
                        offset = listViewAttr.startY - endViewStart;
                    }
                    if (endViewEnd + offset > layoutHeight - listViewAttr.endMarginY) {
                        offset = layoutHeight - listViewAttr.endMarginY - endViewEnd;
                    }
                }
                break;
            }
            default:{
                offset = 0;
                break;
            }
        }
        // A positive offset would push the first item past startX or startY, so the content is
        // never scrolled before its beginning.
        offset = offset > 0 ? 0 : offset;
        return offset;
    }

    /**
     * Grows the given rectangle by shadowAttr's margins on all four sides: width 200 with left and
     * right margins of 15 becomes 230, and x moves left by 15. onGainFocus passes focus params
     * here, so the shadow surrounds the focus frame.
     */
    private AbsoluteLayout.LayoutParams createShadowLayoutParams(AbsoluteLayout.LayoutParams itemLayoutParams){
        AbsoluteLayout.LayoutParams shadowLayoutParams = new AbsoluteLayout.LayoutParams(itemLayoutParams.width, itemLayoutParams.height, itemLayoutParams.x, itemLayoutParams.y);
        shadowLayoutParams.width += shadowAttr.marginLeft + shadowAttr.marginRight;
        shadowLayoutParams.height += shadowAttr.marginTop + shadowAttr.marginBottom;
        shadowLayoutParams.x = itemLayoutParams.x - shadowAttr.marginLeft;
        shadowLayoutParams.y = itemLayoutParams.y - shadowAttr.marginTop;
        return shadowLayoutParams;
    }

    /**
     * Turns an item's content-layout params into the focus frame's params: grown by focusAttr
     * margins, reduced by the title extents when showTitle is set so the frame leaves out the
     * title strip, then shifted by globalViewX/globalViewY and, on the scroll axis only, by
     * panelOffset. Example, horizontal: item x 500, focus marginLeft 10, globalViewX 305,
     * panelOffset -90 gives x = 490 + 305 - 90 = 705.
     */
    private AbsoluteLayout.LayoutParams createFocusLayoutParams(AbsoluteLayout.LayoutParams itemLayoutParams,
                                                                ListViewAttr listviewAttr, GridSize itemAttr, GridSize focusAttr, int globalViewX, int globalViewY, int panelOffset){
        AbsoluteLayout.LayoutParams focusLayoutParams = new AbsoluteLayout.LayoutParams(itemLayoutParams.width, itemLayoutParams.height, itemLayoutParams.x, itemLayoutParams.y);
        focusLayoutParams.width += focusAttr.marginLeft + focusAttr.marginRight;
        if (showTitle) {
            focusLayoutParams.height += (focusAttr.marginTop + focusAttr.marginBottom) - (itemAttr.titleTop + itemAttr.titleBottom);
        } else {
            focusLayoutParams.height += (focusAttr.marginTop + focusAttr.marginBottom);
        }
        focusLayoutParams.x = itemLayoutParams.x - focusAttr.marginLeft;
        focusLayoutParams.y = itemLayoutParams.y - focusAttr.marginTop;
        switch (listviewAttr.orientation) {
            case VERTICAL:
                focusLayoutParams.x += globalViewX;
                // Only the scroll axis takes panelOffset, since handleKey moves contentLayout
                // along that axis and keeps 0 on the other.
                focusLayoutParams.y += globalViewY + panelOffset;
                break;
            case HORIZONTAL:
                focusLayoutParams.x += globalViewX + panelOffset;
                focusLayoutParams.y += globalViewY;
                break;
        }
        return focusLayoutParams;
    }

    /**
     * Moves the view to the params' x and y with an animation rather than attaching it; width and
     * height from the params are not applied here.
     */
    @Override
    protected void addItemView(AnimatedView itemView, AbsoluteLayout.LayoutParams itemLayoutParams){
        if (shadowView!=null) {
        }
        if (itemView!=null) {
            AnimationUtils.moveToWithListener(itemView, itemLayoutParams.x, itemLayoutParams.y, animListener);
        }
    }

    /**
     * After the base behaviour, hides the shadow when focus leaves an item while the list itself
     * is unfocused, reports focus gains, and, when canSelected is set and isFilter is not, updates
     * the selected mark. While the list is focused, focus below minSelectedIndex marks that
     * minimum item and focus at or above it clears the focused item's mark; when the list is not
     * focused, the focused item, or the minimum one if focus is below it, is marked. With
     * minSelectedIndex 2 and focus on 0, item 2 is marked.
     */
    @Override
    protected void setItemFocus(AnimatedView itemView, boolean focus){
        super.setItemFocus(itemView, focus);
        if ((false == focus) && (false == isMFocused()) && (null!=shadowView)){
            ((View)shadowView).clearAnimation();
            ((View)shadowView).setVisibility(View.INVISIBLE);
        }
        if(focus){
            if(null != focusListener){
                // focusedIndex, not the passed view, is reported, so callers must update
                // focusedIndex before calling with true, as handleKey does.
                focusListener.onItemFocused(focusedIndex);
            }
        }
        if(canSelected && !isFilter){
            LogUtils.info(TAG,"MListView: menu execute");
            if(isMFocused()){
                if(focusedIndex < minSelectedIndex){
                    // The parameter is reused to hold the looked-up view; the view passed in is
                    // not the one marked here.
                    itemView = viewPool.get(minSelectedIndex);
                    if(null!= itemView){
                        itemView.setMSelected(true);
                    }
                }
                if(focusedIndex >= minSelectedIndex){
                    itemView = viewPool.get(focusedIndex);
                    if(null!= itemView){
                        if(itemView.isMSelected() == true){
                            itemView.setMSelected(false);
                        }
                    }
                }
            }else{
                if(focusedIndex >= minSelectedIndex){
                    itemView = viewPool.get(focusedIndex);
                    itemView.setMSelected(true);
                }else{
                    itemView = viewPool.get(minSelectedIndex);
                    itemView.setMSelected(true);
                }
            }
        }
    }

    /**
     * Reacts only to ACTION_DOWN. Up and Left step to the previous index and Down and Right to the
     * next, whatever the orientation; nextFocused stays -1 when no step is possible, e.g. Up at
     * index 0 or Down at the last index. Only steps toward lower indexes set moveNext, which
     * changes which edge clampOffset favours. Returns true when focus moved or Center was handled,
     * so other keys are left to the caller.
     */
    @Override
    protected boolean handleKey(int action, int keyCode) {
        boolean ret = false;
        int nextFocused = -1;
        boolean moveNext = false;
        if (KeyEvent.ACTION_DOWN == action) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (focusedIndex >= 0) {
                        nextFocused = focusedIndex -1;
                        if (nextFocused < 0) {
                            nextFocused = -1;
                        }
                        moveNext = true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Holds whenever focusedIndex is below the count; stepping past the last index
                    // then yields -1 below.
                    if (adapter.getCount() - focusedIndex > 0) {
                        nextFocused = focusedIndex+1;
                        if (nextFocused >= adapter.getCount()) {
                            nextFocused = -1;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (focusedIndex != 0) {
                        nextFocused = focusedIndex-1;
                        // Reached when focusedIndex is negative, e.g. -1 steps to -2; folding it
                        // to -1 means no move.
                        if (nextFocused < 0) {
                            nextFocused = -1;
                        }
                        moveNext = true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (adapter.getCount() - focusedIndex > 0) {
                        nextFocused = focusedIndex+1;
                        if (nextFocused >= adapter.getCount()) {
                            nextFocused = -1;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Center marks the focused item's view selected, unmarks the view at
                    // lastSelectedIndex if it differs and is still pooled, then reports the
                    // choice; focus and scroll stay unchanged.
                    AnimatedView currentView = viewPool.get(focusedIndex);
                    currentView.setMSelected(true);
                    if(lastSelectedIndex != focusedIndex){
                        AnimatedView lastView = viewPool.get(lastSelectedIndex);
                        if(lastView!=null){
                            lastView.setMSelected(false);
                        }
                        lastSelectedIndex = focusedIndex;
                    }

                    if(null!=focusListener){
                        focusListener.onItemSelected(focusedIndex);
                    }
                    ret = true;
                    break;
                default:
                    break;
            }

            // -1 is the no-move sentinel for every direction above.
            if (-1 != nextFocused) {
                AnimatedView currentView = viewPool.get(focusedIndex);
                if (currentView!=null) { //it's possible the focused view has already left screen
                    setItemFocus(currentView, false);
                }
                // Updated before focusing the new view so setItemFocus reports the new index to
                // the listener.
                focusedIndex = nextFocused;
                AnimatedView newFocusedView = viewPool.get(nextFocused);
                if(newFocusedView!=null){
                    setItemFocus(newFocusedView, true);
                }
                // Computed from the index rather than the view, so scrolling still works when the
                // target view is not pooled yet.
                AbsoluteLayout.LayoutParams newFocusedViewParams = createItemLayoutParams(focusedIndex, listViewAttr, itemAttr);
                AbsoluteLayout.LayoutParams contentLayoutParams = (AbsoluteLayout.LayoutParams)contentLayout.getMLayoutParams();
                switch (listViewAttr.orientation) {
                    case VERTICAL: {
                        // Current position of contentLayout; the move is issued only when the
                        // clamped offset differs from it, so a step that keeps the item inside the
                        // margins does not scroll.
                        int originOffset = contentLayoutParams.y;
                        // Clamping starts from the stored panelOffset, so the list scrolls only as
                        // far as needed to bring the new item inside the margins.
                        panelOffset = clampOffset(newFocusedViewParams, itemAttr, panelOffset, moveNext, contentSize, layoutHeight, listViewAttr);
                        if (originOffset != panelOffset) {
                            AnimationUtils.moveTo(contentLayout, 0, panelOffset);
                        }
                        break;
                    }
                    case HORIZONTAL:{
                        int originOffset = contentLayoutParams.x;
                        panelOffset = clampOffset(newFocusedViewParams, itemAttr, panelOffset, moveNext, contentSize, layoutWidth, listViewAttr);
                        if (originOffset != panelOffset) {
                            AnimationUtils.moveTo(contentLayout, panelOffset, 0);
                        }
                        break;
                    }
                }

                // Uses the updated panelOffset, so the frame lands where the item will be after
                // the scroll.
                AbsoluteLayout.LayoutParams focusLayoutParams = createFocusLayoutParams(newFocusedViewParams, listViewAttr, itemAttr, focusAttr, globalViewX, globalViewY, panelOffset);
                addItemView(focusView, focusLayoutParams);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Does nothing without an adapter. Sizes contentLayout to the full content along the axis,
     * places it at panelOffset and creates views for the visible window. Example, vertical: startY
     * 20, 5 items of height 100, spacing 10, endMarginY 30 give 20 + 5 * 110 - 10 + 30 = 590.
     */
    @Override
    protected void populateItems() {
        if (adapter!=null) {
            int adapterCount = adapter.getCount();
            switch (listViewAttr.orientation) {
                case VERTICAL:
                    contentSize = listViewAttr.startY + adapterCount*(itemAttr.height+listViewAttr.spacing) - listViewAttr.spacing+listViewAttr.endMarginY;
                    contentLayout.setMLayoutParams(new AbsoluteLayout.LayoutParams(layoutWidth, contentSize, 0, panelOffset));
                    break;
                case HORIZONTAL:
                    contentSize = listViewAttr.startX + adapterCount*(itemAttr.width+listViewAttr.spacing) - listViewAttr.spacing+listViewAttr.endMarginX;
                    contentLayout.setMLayoutParams(new AbsoluteLayout.LayoutParams(contentSize, layoutHeight, panelOffset, 0));
                    break;
            }

            fillVisibleItems(panelOffset);
            // Starts the Center-key bookkeeping at the current focus, so the first Center on
            // another item unmarks this one.
            lastSelectedIndex = focusedIndex;
        }
    }

    /**
     * Removes pooled views whose index lies outside the window computed from the offset; a view
     * that implements Refreshable gets refresh() before it is removed from contentLayout and the
     * pool. The test keeps endIndex itself, one past the range fillVisibleItems creates.
     */
    private void recycleOutOfRangeItems(int panelOffset) {
        int startIndex = calculateStartIndex(panelOffset, listViewAttr, itemAttr);
        int endIndex = 0;
        switch (listViewAttr.orientation) {
            case HORIZONTAL:
                endIndex = calculateEndIndex(panelOffset, layoutWidth, listViewAttr, itemAttr);
                break;
            default:
                endIndex = calculateEndIndex(panelOffset, layoutHeight, listViewAttr, itemAttr);
        }
        // Clamped to 0 and to the item count, as in fillVisibleItems.
        startIndex = startIndex >= 0 ? startIndex : 0;
        endIndex = endIndex < adapter.getCount() ? endIndex : adapter.getCount();
        Set<Integer> indexKeySet = viewPool.keySet();
        for (Integer item : indexKeySet) {
            if ((item < startIndex || endIndex < item) && viewPool.containsKey(item)) {
                View view = (View)viewPool.get(item);
                if(null!=view && view instanceof Refreshable){
                    ((Refreshable) view).refresh();
                }
                contentLayout.removeItem(viewPool.get(item));
                viewPool.remove(item);
            }
        }
    }

    /**
     * Creates views for indexes in [startIndex, endIndex) that the pool lacks, asking the adapter
     * for each with viewPool.getReusableView() as the view to reuse, and adds them to
     * contentLayout at their computed params. Indexes already pooled are left untouched, so
     * repeated calls at the same offset add nothing.
     */
    private void fillVisibleItems(int panelOffset) {
        // both indexes come from the given offset
        int startIndex = calculateStartIndex(panelOffset, listViewAttr, itemAttr);
        int endIndex = 0;
        switch (listViewAttr.orientation) {
            case HORIZONTAL:
                endIndex = calculateEndIndex(panelOffset, layoutWidth, listViewAttr, itemAttr);
                break;
            default:
                endIndex = calculateEndIndex(panelOffset, layoutHeight, listViewAttr, itemAttr);
        }
        // startIndex can be negative near the beginning and endIndex can pass the item count near
        // the end; both are clamped before the loop.
        startIndex = startIndex >= 0 ? startIndex : 0;
        endIndex = endIndex < adapter.getCount() ? endIndex : adapter.getCount();
        for (int i = startIndex; i < endIndex; i++) {
            if (!viewPool.containsKey(i)) {
                AnimatedView itemView = adapter.getView(i, viewPool.getReusableView());
                viewPool.put(i, itemView);

                AbsoluteLayout.LayoutParams itemViewParams = createItemLayoutParams(i, listViewAttr, itemAttr);

                contentLayout.addItem(itemView, itemViewParams);

                // Restores focus on a newly created view when it is the focused index and the list
                // has focus, e.g. after scrolling back to an item whose view was dropped.
                if ((focusedIndex != -1) && (i == focusedIndex) && isMFocused()) {
                    setItemFocus(itemView, true);
                }
            }
        }
    }



    /**
     * Places item i from startX/startY, advancing along the axis by its full size plus spacing
     * minus twice the trailing margin, so neighbouring margins overlap. Example, horizontal:
     * margins 10 and 10, width 200, spacing 20 give total width 220 and a step of 220 + 20 - 20 =
     * 220; item 3 with startX 60 sits at x 720. y starts at startY minus marginTop so the item's
     * content edge lines up with startY. With showTitle the height also includes titleTop and
     * titleBottom.
     */
    private AbsoluteLayout.LayoutParams createItemLayoutParams(int i, ListViewAttr listViewAttr, GridSize itemAttr) {
        int itemTotalWidth = itemAttr.marginLeft + itemAttr.width + itemAttr.marginRight;
        int itemTotalHeight = itemAttr.marginTop + itemAttr.height + itemAttr.marginBottom;
        int targetX = listViewAttr.startX;
        int targetY = listViewAttr.startY - itemAttr.marginTop;

        AbsoluteLayout.LayoutParams itemLayoutParams = null;
        switch (listViewAttr.orientation) {
            case HORIZONTAL: {
                targetX += i*((itemAttr.marginRight*2) > listViewAttr.spacing ? ((itemTotalWidth+(listViewAttr.spacing - (itemAttr.marginRight*2))))
                        :((itemTotalWidth+(listViewAttr.spacing - (itemAttr.marginRight*2)))));

                if (showTitle) {
                    itemLayoutParams = new AbsoluteLayout.LayoutParams(itemTotalWidth, itemTotalHeight + itemAttr.titleTop + itemAttr.titleBottom, targetX, targetY);
                } else {
                    itemLayoutParams = new AbsoluteLayout.LayoutParams(itemTotalWidth, itemTotalHeight, targetX, targetY);
                }
                break;
            }
            case VERTICAL:
                targetY += i * ((itemAttr.marginTop * 2 > listViewAttr.spacing) ? ((itemTotalHeight + (listViewAttr.spacing - (itemAttr.marginBottom * 2))))
                        : (((itemTotalHeight+(listViewAttr.spacing - (itemAttr.marginBottom*2))))));
                if (showTitle) {
                    itemLayoutParams = new AbsoluteLayout.LayoutParams(itemTotalWidth, itemTotalHeight + itemAttr.titleTop + itemAttr.titleBottom, targetX, targetY);
                } else {
                    itemLayoutParams = new AbsoluteLayout.LayoutParams(itemTotalWidth, itemTotalHeight, targetX, targetY);
                }
                break;
        }
        return itemLayoutParams;
    }

    /**
     * Returns whatever the pool holds for focusedIndex; the pool covers only the created window,
     * so a focus scrolled far away may have no pooled view.
     */
    @Override
    protected AnimatedView getFocusedItemView() {
        return viewPool.get(focusedIndex);
    }

    /**
     * Without an adapter nothing happens; otherwise an unset focus (-1) becomes 0. With global
     * focus and the list focused, a pending focusDispatched flag snaps the focus frame and shadow
     * straight to the focused item and clears the flag, while otherwise the frame is moved there
     * with an animation. Without global focus the frame and shadow are attached at the item and
     * shown only while the list is focused.
     */
    @Override
    protected void onGainFocus() {
        if(null!=adapter){
            if(-1 == focusedIndex){
                focusedIndex = 0;
            }
            if (useGlobalFocus) {
                if (isMFocused()) {
                    if (focusDispatched) {
                        AbsoluteLayout.LayoutParams itemLayoutParams = createItemLayoutParams(focusedIndex, listViewAttr, itemAttr);
                        AbsoluteLayout.LayoutParams newFocusParams = createFocusLayoutParams(itemLayoutParams, listViewAttr, itemAttr, focusAttr, globalViewX, globalViewY, panelOffset);
                        focusView.setMLayoutParams(newFocusParams);
                        focusDispatched = false;
                        if (shadowView != null) {
                            shadowView.setMLayoutParams(createShadowLayoutParams(newFocusParams));
                        }
                    } else {
                        AbsoluteLayout.LayoutParams itemLayoutParams = createItemLayoutParams(focusedIndex, listViewAttr, itemAttr);
                        AbsoluteLayout.LayoutParams focusLayoutParams = createFocusLayoutParams(itemLayoutParams, listViewAttr, itemAttr, focusAttr, globalViewX, globalViewY, panelOffset);

                        addItemView(focusView, focusLayoutParams);
                    }
                }
            }else{
                AbsoluteLayout.LayoutParams itemLayoutParams = createItemLayoutParams(focusedIndex, listViewAttr, itemAttr);
                AbsoluteLayout.LayoutParams focusLayoutParams = createFocusLayoutParams(itemLayoutParams, listViewAttr, itemAttr, focusAttr, globalViewX, globalViewY, panelOffset);
                if(null!=focusView){
                    attachItemView(focusView, focusLayoutParams);
                    focusView.setVisibility(isMFocused() ? View.VISIBLE : View.INVISIBLE);
                }
                if(null!=shadowView){
                    attachItemView(shadowView, createShadowLayoutParams(focusLayoutParams));
                    shadowView.setVisibility(isMFocused() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Creates this view's Builder and registers a listener that, on each layout change of
     * contentLayout while the adapter has items, reads the scroll offset from left or top,
     * converts it with ScreenAdapter.unscale into the units used by item params, then drops views
     * outside the new window and creates the missing ones. listViewAttr must be set before such a
     * layout happens, since switching on a null orientation throws NullPointerException.
     */
    private void setupLayoutListener(){
        builder = new Builder(this);
        contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                if ((adapter != null) && (adapter.getCount() > 0)){
                    int panelOffset;
                    switch(listViewAttr.orientation){
                        case HORIZONTAL:
                            panelOffset = ScreenAdapter.unscale(left);
                            break;
                        case VERTICAL:
                        default:
                            panelOffset = ScreenAdapter.unscale(top);
                            break;
                    }
                    recycleOutOfRangeItems(panelOffset);
                    fillVisibleItems(panelOffset);
                }
            }});
    }



    /**
     * Brings the list in line with the adapter's current count and data. If focusedIndex is beyond
     * the last index, e.g. focus 5 with the count now 3, or focus 0 with the count now 0,
     * everything is reset and repopulated from the start. Otherwise the content size is
     * recomputed, panelOffset is re-clamped around the focused item when the size changed, and
     * each pooled view in the visible window is re-bound through adapter.getView with itself as
     * the reused view.
     */
    public void initContentLayout() {
        //The index of focused item is out of range.
        if( (focusedIndex) > (adapter.getCount()-1) ){
            reset();
            populateItems();
        } else {
            int adapterCount = adapter.getCount();
            int targetSize = 0;
            switch (listViewAttr.orientation) {
                case VERTICAL:
                    targetSize = listViewAttr.startY + adapterCount*(itemAttr.height+listViewAttr.spacing) - listViewAttr.spacing+listViewAttr.endMarginY;
                    // Applies the stored contentSize first; the newly computed size is applied
                    // below only when it differs.
                    contentLayout.setMLayoutParams(new AbsoluteLayout.LayoutParams(layoutWidth, contentSize, 0, panelOffset));
                    break;
                case HORIZONTAL:
                    targetSize = listViewAttr.startX + adapterCount*(itemAttr.width+listViewAttr.spacing) - listViewAttr.spacing+listViewAttr.endMarginX;
                    contentLayout.setMLayoutParams(new AbsoluteLayout.LayoutParams(contentSize, layoutHeight, panelOffset, 0));
                    break;
            }
            if (contentSize != targetSize) {
                contentSize = targetSize;
                AbsoluteLayout.LayoutParams focusedViewLayoutParams = createItemLayoutParams(focusedIndex, listViewAttr, itemAttr);
                // moveNext true makes the start edge win if the focused item cannot fit between
                // the margins.
                this.panelOffset = clampOffset(focusedViewLayoutParams, itemAttr, this.panelOffset, true, contentSize, layoutHeight, listViewAttr);
                switch (listViewAttr.orientation) {
                    case VERTICAL:
                        contentLayout.setMLayoutParams(new AbsoluteLayout.LayoutParams(layoutWidth, contentSize, 0, panelOffset));
                        break;
                    case HORIZONTAL:
                        contentLayout.setMLayoutParams(new AbsoluteLayout.LayoutParams(contentSize, layoutHeight, panelOffset, 0));
                        break;
                }
            }

            int startIndex = calculateStartIndex(panelOffset, listViewAttr, itemAttr);
            int endIndex = 0;
            switch (listViewAttr.orientation) {
                case HORIZONTAL:
                    endIndex = calculateEndIndex(panelOffset, layoutWidth, listViewAttr, itemAttr);
                    break;
                default:
                    endIndex = calculateEndIndex(panelOffset, layoutHeight, listViewAttr, itemAttr);
            }
            startIndex = startIndex >= 0 ? startIndex : 0;
            endIndex = endIndex < adapter.getCount() ? endIndex : adapter.getCount();
            // Only indexes already pooled are re-bound; the others are left to fillVisibleItems.
            for (int i = startIndex; i < endIndex; i++) {
                if (viewPool.containsKey(i)) {
                    adapter.getView(i, viewPool.get(i));
                }
            }
        }
    }

    /**
     * Returns focus and scroll to the start and drops every item view from contentLayout and the
     * pool; contentSize and the adapter are kept, so callers follow with populateItems as
     * initContentLayout does.
     */
    public void reset(){
        focusedIndex = 0;
        panelOffset = 0;
        contentLayout.removeAllViews();
        viewPool.clear();
    }

    public Builder getBuilder(){
        return builder;
    }

    /**
     * Collects settings in BuilderParams; nothing reaches the view until build(). One Builder is
     * made per view in setupLayoutListener and getBuilder returns it, so params set earlier stay
     * in place for a later build.
     */
    public class Builder {
        private final BuilderParams params;

        private final MOmnipotentListView view;

        public Builder(MOmnipotentListView view) {
            this.view = view;
            params = new BuilderParams();
        }

        /**
         * Defaults used when no setter was called: titles shown, no focused index (-1, which
         * onGainFocus turns into 0), scroll offset 0, global focus off and focus zoom on.
         */
        class BuilderParams{

            public AnimatedView focusView;
            public ItemListener focusListener;
            public GridAdapter adapter;
            public ListViewAttr listAttr;
            public AnimatedView shadowView;
            public GridSize shadowAttr;
            public GridSize focusAttr;
            public GridSize itemAttr;
            public boolean showTitle = true;
            public int focusedIndex = -1;
            public int panelOffset = 0;
            public boolean useGlobalFocus = false;
            public int globalViewX = 305;
            public int globalViewY = 130;
            public boolean cursorRightDown = false;
            public boolean canSelected = false;
            public int minSelectedIndex = 2;
            public boolean isFilter = false;
            public boolean focusRequested = false;
            public boolean focusZoom = true;

            public BuilderParams() {
                init();
            }

            private void init() {

            }
        }

        /**
         * Initial focused index; -1 leaves focus unset until onGainFocus.
         */
        public Builder setSelection(int focusedIndex) {
            params.focusedIndex = focusedIndex;
            return this;
        }

        public Builder setFocusView(AnimatedView focusView) {
            params.focusView = focusView;
            return this;
        }

        public Builder setAdapter(GridAdapter adapter) {
            params.adapter = adapter;
            return this;
        }


        /**
         * Margins added around an item to size the focus frame in createFocusLayoutParams.
         */
        public Builder setFocusMargin(GridSize focusAttr) {
            params.focusAttr = focusAttr;
            return this;
        }

        public Builder setAttr(ListViewAttr listAttr) {
            params.listAttr = listAttr;
            return this;
        }


        public Builder setItemListener(ItemListener listener) {
            params.focusListener = listener;
            return this;
        }


        /**
         * Initial panelOffset, applied as given; it is clamped only when a key moves focus or
         * initContentLayout sees a new size.
         */
        public Builder setScrollOffset(int panelOffset) {
            params.panelOffset = panelOffset;
            return this;
        }

        /**
         * false gives the focused item its M-focus instead of zooming it (GridSize.useMFocus).
         */
        public Builder setFocusZoom(boolean focusZoom) {
            params.focusZoom = focusZoom;
            return this;
        }

        /**
         * The list never wraps from one end to the other, so false is the only behaviour it has.
         */
        public Builder setCycleScroll(boolean cycleScroll) {
            return this;
        }

        /**
         * The list always handles its own keys through dispatchKeyEvent, so true is the only
         * behaviour it has.
         */
        public Builder setHandleKeys(boolean handleKeys) {
            return this;
        }

        public Builder setUseGlobalFocus(boolean useGlobalFocus) {
            params.useGlobalFocus = useGlobalFocus;
            return this;
        }


        /**
         * Copies the params onto the view, attributes first and the adapter near the end.
         * setItemSize must have been called, because the item GridSize is written to here; the
         * caller's GridSize object is changed, its useMFocus becoming the opposite of focusZoom.
         */
        public void build() {
            view.setListViewAttr(params.listAttr);
            view.setShadowAttr(params.shadowAttr);
            view.setFocusAttr(params.focusAttr);
            params.itemAttr.useMFocus = !params.focusZoom;
            view.setItemAttr(params.itemAttr);
            view.setShowTitle(params.showTitle);
            view.setOnFocusChangedListener(params.focusListener);
            view.setFocusedIndex(params.focusedIndex);
            view.setPanelOffset(params.panelOffset);
            view.setUseGlobalFocus(params.useGlobalFocus);
            view.setGlobalViewX(params.globalViewX);
            view.setGlobalViewY(params.globalViewY);
            view.setCursorRightDown(params.cursorRightDown);
            view.setCanSelected(params.canSelected);
            view.setMinSelectedIndex(params.minSelectedIndex);
            view.setIsFilter(params.isFilter);
            view.setFocusView(params.focusView);
            view.setShadowView(params.shadowView);
            view.setAdapter(params.adapter);
            if (params.useGlobalFocus) {
                view.setFocusView(params.focusView);
            }
            if (params.shadowView != null) {
                view.setShadowView(params.shadowView);
            }
            // Focus is requested only when asked for; false leaves the view's focus state as it
            // is.
            if (params.focusRequested) {
                view.setMFocus(params.focusRequested);
            }
        }

        /**
         * Horizontal shift added to the focus frame's x in createFocusLayoutParams.
         */
        public Builder setOffsetX(int globalViewX) {
            params.globalViewX = globalViewX;
            return this;
        }

        public Builder setItemSize(GridSize itemAttr) {
            params.itemAttr = itemAttr;
            return this;
        }

        /**
         * Enables selection marking in setItemFocus unless isFilter is also set.
         */
        public Builder setCanSelected(boolean canSelected) {
            params.canSelected = canSelected;
            return this;
        }

        /**
         * Vertical shift added to the focus frame's y in createFocusLayoutParams.
         */
        public Builder setOffsetY(int globalViewY) {
            params.globalViewY = globalViewY;
            return this;
        }

        /**
         * true disables selection marking in setItemFocus even when canSelected is set.
         */
        public Builder setIsFilter(boolean isFilter) {
            params.isFilter = isFilter;
            return this;
        }

        /**
         * Lowest index that setItemFocus marks as selected while focus is below it.
         */
        public Builder setMinSelectedIndex(int minSelectedIndex) {
            params.minSelectedIndex = minSelectedIndex;
            return this;
        }

    }

    /**
     * return the offset for list view
     * @return offset
     */
    public int getPanelOffset() {
        return panelOffset;
    }

    /**
     * Vertical lists only: how many whole items, each counted with its top and bottom margins, are
     * scrolled past the top. Offset -450 with height 100 and margins 10 and 10 gives 450 / 120 =
     * 3. Horizontal lists always report 0.
     */
    public int getOffScreenItems() {
        switch (listViewAttr.orientation) {
            case HORIZONTAL:
                return 0;
            default:
                return (-panelOffset / (itemAttr.height + itemAttr.marginTop + itemAttr.marginBottom));
        }
    }

    protected void setCanSelected(boolean canSelected){
        this.canSelected = canSelected;
    }

    protected void setIsFilter(boolean isFilter){
        this.isFilter = isFilter;
    }
    /**
     * set the minimum index of selected list view item.If the index of list view is
     * less than the minimum index, select the item of the minimum index;
     * If the index of list view is equal to or greater than the minimum index,
     * select the item of current focused index;
     * @param index the index of list view item
     */
    protected void setMinSelectedIndex(int index) {
        this.minSelectedIndex = index;
    }

    protected void setShowTitle(boolean showTitle){
        this.showTitle = showTitle;
    }

    /**
     * Only the reference is kept, so later changes to that ListViewAttr affect layout and
     * scrolling.
     */
    protected void setListViewAttr(ListViewAttr listViewAttr) {
        this.listViewAttr = listViewAttr;
    }

    /**
     * Only stores the value; contentLayout is placed at it by the next populateItems or
     * initContentLayout.
     */
    protected void setPanelOffset(int panelOffset) {
        this.panelOffset = panelOffset;
    }

    /**
     * Receives onItemFocused from setItemFocus and onItemSelected from the Center key.
     */
    protected void setOnFocusChangedListener(ItemListener focusListener){
        this.focusListener = focusListener;
    }
}
