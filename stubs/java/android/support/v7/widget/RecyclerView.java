/*
 * Stand-in for the v7 RecyclerView library (com.android.support:recyclerview-v7, android.support.v7.widget),
 * which no registry serves here. Only the members the app calls: an adapter's items are created, bound and
 * laid out by the layout manager (every item, no recycling), scrollBy/smoothScrollBy move the children and
 * report to the OnScrollListener, a focused item is scrolled into view, the list's own focus goes to its first
 * item once it has items, and the D-pad moves focus between items by plain ViewGroup focus search.
 */
package android.support.v7.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	/**
	 * Every smooth scroll here takes a fixed 250 ms, whereas the library's takes longer for longer
	 * distances.
	 */
	private static final int SMOOTH_SCROLL_DURATION = 250;

	private Adapter adapter;
	private LayoutManager layout;
	private ItemAnimator itemAnimator;
	private OnScrollListener scrollListener;
	private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
	private int scrollState = SCROLL_STATE_IDLE;
	/** Scroll position of the content, and where a running smooth scroll ends. */
	private int offsetX, offsetY;
	private int targetX, targetY;
	private ValueAnimator scroller;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.recyclerView = null;
		}
		removeAllViews();
		holders.clear();
		offsetX = offsetY = targetX = targetY = 0;
		this.adapter = adapter;
		if (adapter != null) {
			adapter.recyclerView = this;
			dataChanged();
		}
	}

	public void setLayoutManager(LayoutManager layout) {
		this.layout = layout;
		layout.recyclerView = this;
		requestLayout();
	}

	public LayoutManager getLayoutManager() {
		return layout;
	}

	public void setItemAnimator(ItemAnimator animator) {
		itemAnimator = animator;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public int getScrollState() {
		return scrollState;
	}

	/** Binds every item again, keeping the views already made (one view type). */
	void dataChanged() {
		// The library creates views only for the items in view, recycles them and binds on its
		// next layout. This stub instead binds every item at once on each change, reusing views by
		// index and dropping those past the new count from the end.
		int count = adapter.getItemCount();
		while (holders.size() > count) {
			removeView(holders.remove(holders.size() - 1).itemView);
		}
		for (int i = 0; i < count; i++) {
			if (i == holders.size()) {
				ViewHolder holder = adapter.onCreateViewHolder(this, 0);
				holders.add(holder);
				addView(holder.itemView);
			}
			adapter.onBindViewHolder(holders.get(i), i);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (layout == null) {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
			return;
		}
		layout.measureChildren(this, widthSpec, heightSpec);
		int width = getPaddingLeft() + getPaddingRight() + layout.contentWidth;
		int height = getPaddingTop() + getPaddingBottom() + layout.contentHeight;
		setMeasuredDimension(layout.autoMeasure ? resolveSize(width, widthSpec) : getDefaultSize(width, widthSpec),
				layout.autoMeasure ? resolveSize(height, heightSpec) : getDefaultSize(height, heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (layout == null) {
			return;
		}
		offsetX = Math.min(offsetX, maxScrollX());
		offsetY = Math.min(offsetY, maxScrollY());
		if (scroller == null) {
			targetX = offsetX;
			targetY = offsetY;
		}
		for (int i = 0; i < getChildCount() && i < layout.lefts.length; i++) {
			View child = getChildAt(i);
			int left = layout.lefts[i] - offsetX;
			int top = layout.tops[i] - offsetY;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		// As the library does after a layout: focus that the list took while it had no items goes to its first item.
		if (isFocused() && getChildCount() > 0) {
			getChildAt(0).requestFocus();
		}
	}

	private int maxScrollX() {
		return Math.max(0, layout.contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int maxScrollY() {
		return Math.max(0, layout.contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	@Override
	public void scrollBy(int x, int y) {
		if (layout == null) {
			return;
		}
		int dx = layout.canScrollHorizontally() ? Math.max(0, Math.min(offsetX + x, maxScrollX())) - offsetX : 0;
		int dy = layout.canScrollVertically() ? Math.max(0, Math.min(offsetY + y, maxScrollY())) - offsetY : 0;
		if (dx == 0 && dy == 0) {
			return;
		}
		offsetX += dx;
		offsetY += dy;
		if (scroller == null) {
			targetX = offsetX;
			targetY = offsetY;
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(-dx);
			getChildAt(i).offsetTopAndBottom(-dy);
		}
		invalidate();
		if (scrollListener != null) {
			scrollListener.onScrolled(this, dx, dy);
		}
	}

	public void smoothScrollBy(int dx, int dy) {
		if (layout == null) {
			return;
		}
		final int toX = layout.canScrollHorizontally() ? Math.max(0, Math.min(targetX + dx, maxScrollX())) : offsetX;
		final int toY = layout.canScrollVertically() ? Math.max(0, Math.min(targetY + dy, maxScrollY())) : offsetY;
		if (toX == targetX && toY == targetY) {
			return;
		}
		final int fromX = offsetX;
		final int fromY = offsetY;
		targetX = toX;
		targetY = toY;
		ValueAnimator old = scroller;
		scroller = ValueAnimator.ofFloat(0f, 1f).setDuration(SMOOTH_SCROLL_DURATION);
		if (old != null) {
			old.cancel();
		}
		scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				scrollBy(fromX + Math.round((toX - fromX) * f) - offsetX, fromY + Math.round((toY - fromY) * f) - offsetY);
			}
		});
		scroller.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (scroller == animation) {
					scroller = null;
					setScrollState(SCROLL_STATE_IDLE);
				}
			}
		});
		setScrollState(SCROLL_STATE_SETTLING);
		scroller.start();
	}

	private void setScrollState(int state) {
		if (state != scrollState) {
			scrollState = state;
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	/** Scrolls the item that takes focus fully into view. */
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		if (layout == null || getWidth() == 0) {
			return;
		}
		int left = child.getLeft() + offsetX - targetX;
		int top = child.getTop() + offsetY - targetY;
		int dx = 0;
		int dy = 0;
		if (left < getPaddingLeft()) {
			dx = left - getPaddingLeft();
		} else if (left + child.getWidth() > getWidth() - getPaddingRight()) {
			dx = left + child.getWidth() - (getWidth() - getPaddingRight());
		}
		if (top < getPaddingTop()) {
			dy = top - getPaddingTop();
		} else if (top + child.getHeight() > getHeight() - getPaddingBottom()) {
			dy = top + child.getHeight() - (getHeight() - getPaddingBottom());
		}
		smoothScrollBy(dx, dy);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	public static abstract class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		RecyclerView recyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyDataSetChanged() {
			if (recyclerView != null) {
				recyclerView.dataChanged();
			}
		}
	}

	/** Places the measured children; lefts/tops are content positions, before scrolling. */
	public static abstract class LayoutManager {
		RecyclerView recyclerView;
		boolean autoMeasure;
		int[] lefts = new int[0];
		int[] tops = new int[0];
		int contentWidth, contentHeight;

		public abstract boolean canScrollHorizontally();

		public abstract boolean canScrollVertically();

		abstract void measureChildren(RecyclerView parent, int widthSpec, int heightSpec);

		public void setAutoMeasureEnabled(boolean enabled) {
			autoMeasure = enabled;
		}

		public View findViewByPosition(int position) {
			if (recyclerView == null || position < 0 || position >= recyclerView.holders.size()) {
				return null;
			}
			return recyclerView.holders.get(position).itemView;
		}
	}

	public static abstract class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}

	/** Animates item changes; notifyDataSetChanged, the only change the app makes, is not animated. */
	public static abstract class ItemAnimator {
	}
}
