package com.ralveria.widget.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import com.ralveria.animation.util.AnimationUtils;
import com.ralveria.baseUi.AnimatedView;
import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.widget.grid.adapter.GridAdapter;
import com.ralveria.widget.grid.adapter.RecyclePool;

import java.util.HashSet;
import java.util.Set;

/**
 * Base grid that holds items in one content layout, throttles keys and applies focus to the
 * focused item and to an optional shared focus and shadow view.
 */
public abstract class FocusGridLayout extends MAbsoluteLayout {
    //adapter
    protected GridAdapter adapter;
    //content holder layout, all items are added to this layout
    protected MAbsoluteLayout contentLayout;
    //use global focus in this layout ?
    protected boolean useGlobalFocus;
    //item focus animation view
    protected AnimatedView focusView;
    //item shadow view, null if item doesn't have shadow
    protected AnimatedView shadowView;
    //item focus animationview attributes
    protected GridSize focusAttr;
    //item shadow attributes
    protected GridSize shadowAttr;
    //item attributes
    protected GridSize itemAttr;
    //global x,y offset of this layout
    protected int globalViewX, globalViewY;
    //last received key time
    private long lastKeyTime;
    //skip set
    protected Set<Integer> skipSet = new HashSet<Integer>();
    //item view recycle pools
    protected RecyclePool<Integer, AnimatedView> viewPool = new RecyclePool<Integer, AnimatedView>();
    //current focused item index, default is -1
    protected int focusedIndex = -1;
    //item order direction flag, default is true
    protected boolean cursorRightDown = true;
    //has the setMFocus method been called ?
    protected boolean focusDispatched = false;
    //when true, setMFocus leaves the global focus view visibility unchanged
    protected boolean needsFocusRefresh = false;
    //the exact layout params value
    protected int layoutWidth, layoutHeight;

    public FocusGridLayout(Context context) {
        super(context);
        initContentLayout();
    }

    public FocusGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.layout_width,
                android.R.attr.layout_height});
        // Reads the exact pixel size from layout_width and layout_height; match_parent gives -1
        // and wrap_content -2, as in LayoutParams.
        layoutWidth = a.getLayoutDimension(0, -1);
        layoutHeight = a.getLayoutDimension(1, -1);
        // The TypedArray must be recycled once the two values are read.
        a.recycle();
        initContentLayout();
    }

    public FocusGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.layout_width,
                android.R.attr.layout_height});
        layoutWidth = a.getLayoutDimension(0, -1);
        layoutHeight = a.getLayoutDimension(1, -1);
        a.recycle();
        initContentLayout();
    }

    /**
     * Runs in every constructor so contentLayout is never null when setAdapter or populateItems
     * use it.
     */
    private void initContentLayout() {
        contentLayout = new MAbsoluteLayout(getContext());
        // Children may draw outside their bounds, so scaled or focused items are not cut off at
        // the edges.
        contentLayout.setClipChildren(false);
        addChildView(contentLayout);
    }

    /**
     * Add item view to the layout.
     *
     * @param itemView item view
     * @param params   the layout params that define the position of the view
     */
    protected abstract void addItemView(AnimatedView itemView, AbsoluteLayout.LayoutParams params);

    /**
     * Set the view's focus state, this set method can handle item compound focus
     * use by {@link AnimatedView#setMFocus(boolean)} or common focus. The focus
     * call is defined by the attribute {@link GridSize#useMFocus}.
     *
     * @param itemView item view
     * @param focus    set focus or not
     */
    protected void setItemFocus(AnimatedView itemView, boolean focus) {
        // itemAttr must be set before any focus change, or this throws.
        if(itemAttr.useMFocus) {
            itemView.setMFocus(focus);
        } else{
            if (focus) {
                AnimationUtils.scaleTo(itemView, itemAttr.focusScale);
            } else {
                AnimationUtils.resetScale(itemView);
            }
        }
    }

    /**
     * Set focus view visible or invisible base on the give condition.
     *
     * @param visible visible or not
     */
    protected void setFocusViewVisible(boolean visible) {
        // Does nothing unless global focus is on; focusView must be non-null then, while
        // shadowView may be null.
        if (this.useGlobalFocus) {
            if (visible) {
                focusView.setVisibility(VISIBLE);
                if (shadowView != null) {
                    shadowView.setVisibility(VISIBLE);
                }
            } else {
                focusView.setVisibility(INVISIBLE);
                if (shadowView != null) {
                    shadowView.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Key handle method, called from {@link #dispatchKeyEvent(KeyEvent)}.
     *
     * @param action  key event action
     * @param keyCode key code that mapped by {@link KeyMapper#normalizeKeyCode(KeyEvent)}
     * @return return true for consume the key event, false for not consume this key event
     */
    protected abstract boolean handleKey(int action, int keyCode);

    /**
     * Populate all the item views here. This is called from
     * {@link #setAdapter(GridAdapter)}.
     *
     * @see #setAdapter(GridAdapter)
     */
    protected abstract void populateItems();

    /**
     * Called when this layout gained focus.
     */
    protected abstract void onGainFocus();

    /**
     * Process key event. Note that there is a threshold time limit (100 ms)
     * between 2 consecutive key events. All key event in this 100ms thershold
     * will be discarded.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = false;
        // Keys are left unconsumed when this layout lacks focus or there are no items, so they can
        // reach other views.
        if (!isMFocused() || adapter == null || adapter.getCount() <= 0) {
            return consumed;
        }
        //ignore key events that arrive too fast
        long now = System.currentTimeMillis();
        // Keys closer than 100 ms to the last handled one are swallowed without handling, so fast
        // repeats can't skip items. Only handled keys reset the timer.
        if (now - lastKeyTime < 100) {
            //intercept
            consumed = true;
        } else {
            lastKeyTime = System.currentTimeMillis();
            int action=event.getAction();
            int keyCode = KeyMapper.normalizeKeyCode(event);
            consumed = handleKey(action,keyCode);
        }
        return consumed;
    }

    /**
     * Get the current focused index.
     *
     * @return index
     */
    public final int getFocusedIndex() {
        return focusedIndex;
    }

    /**
     * Get the top level item view at the current focused position.
     *
     * @return the top level item view at current focused position
     */
    protected abstract AnimatedView getFocusedItemView();

    /**
     * Set adapter to this grid layout. Note that the previous item views
     * are cleared.
     */
    protected void setAdapter(GridAdapter adapter) {
        // Clears pooled and shown views before the subclass fills items again, so no stale view
        // from the old adapter survives.
        this.adapter = adapter;
        viewPool.clear();
        contentLayout.removeAllViews();
        populateItems();
        // A new adapter starts with the focus view hidden until focus is set again.
        needsFocusRefresh = false;
        setFocusViewVisible(false);
    }

    protected void setCursorRightDown(boolean cursorRightDown) {
        this.cursorRightDown = cursorRightDown;
    }

    protected void setFocusAttr(GridSize attrs) {
        this.focusAttr = attrs;
    }

    /**
     * Set a custom focus view.
     */
    protected void setFocusView(AnimatedView view) {
        this.focusView = view;
    }

    protected void setFocusedIndex(int index) {
        this.focusedIndex = index;
    }

    protected void setGlobalViewX(int x) {
        this.globalViewX = x;
    }

    protected void setGlobalViewY(int y) {
        this.globalViewY = y;
    }

    protected void setItemAttr(GridSize attrs) {
        this.itemAttr = attrs;
    }

    /**
     * Focus state dispatch.
     *
     * @param focus
     */
    @Override
    public void setMFocus(boolean focus) {
        //apply the focus state to this layout first
        super.setMFocus(focus);
        // With no focus view, only the flag and this layout's own focus state change.
        focusDispatched = true;
        if (focusView == null) {
        } else if (useGlobalFocus) {
            //fire user focus
            if (focus) {
                onGainFocus();
            }
            // When needsFocusRefresh is set, the shared focus view keeps its current visibility.
            if (!this.needsFocusRefresh) {
                setFocusViewVisible(focus);
            }
            AnimatedView itemView = getFocusedItemView();
            if (itemView != null) {
                setItemFocus(itemView, focus);
            }
        } else {
            //fire user focus
            if (focus) {
                onGainFocus();
            }
            AnimatedView itemView = getFocusedItemView();
            if (itemView != null) {
                setItemFocus(itemView, focus);
            }
            // Without global focus, the focus and shadow views follow the focus state directly; a
            // shadow that loses focus is GONE, not INVISIBLE.
            focusView.setVisibility(focus ? VISIBLE : INVISIBLE);
            if (shadowView != null) {
                shadowView.setVisibility(focus ? VISIBLE : GONE);
            }
        }
    }

    protected void setShadowAttr(GridSize attrs) {
        this.shadowAttr = attrs;
    }

    /**
     * Set shadow view. If the item has no shadow, then don't call
     * this method.
     */
    protected void setShadowView(AnimatedView view) {
        this.shadowView = view;
    }

    /**
     * set skip index set
     */
    public void setSkipSet(Set<Integer> s) {
        // Copies the given indexes, so later changes to s do not affect this layout.
        this.skipSet.clear();
        this.skipSet.addAll(s);
    }

    protected void setUseGlobalFocus(boolean focusable) {
        this.useGlobalFocus = focusable;
    }
}
