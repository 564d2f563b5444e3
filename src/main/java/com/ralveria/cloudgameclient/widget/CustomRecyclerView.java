/*
 * Adapts RecyclerView to D-pad use. When LEFT is pressed on an item with no focusable view to its
 * left inside the list, the registered Callback's onFinish runs, and the key is consumed if that
 * moved focus out of the list. isFirstVisible and isLastVisible test whether the edge rows lie
 * fully inside the padded viewport. BaseAdapter wraps a RecyclerView.Adapter that inflates, binds
 * and counts through the subclass's abstract methods. It also attaches click, long-click and focus
 * listeners that report to the subclass hooks and to an optional ItemClickListener.
 */
package com.ralveria.cloudgameclient.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralveria.cloudgameclient.callback.Callback;

import java.util.List;

/**
 * 遥控器使用的列表: 焦点到达最左边时回调 listener
 */
public class CustomRecyclerView extends RecyclerView {
	private Callback listener;

	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Called when LEFT is pressed on an item with no item left of it. */
	public void setListener(Callback listener) {
		this.listener = listener;
	}

	/**
	 * Overloads rather than overrides RecyclerView.setAdapter: it installs the inner adapter held
	 * by the BaseAdapter, which forwards every call to the subclass.
	 */
	public void setAdapter(BaseAdapter<?> adapter) {
		super.setAdapter(adapter.adapter);
	}

	/** The first item is fully shown along the scroll axis (true for an empty list). */
	public boolean isFirstVisible() {
		return isFullyShown(getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(0));
	}

	/** The last row or column of a grid with spanCount spans holding itemCount items is fully shown. */
	public boolean isLastVisible(int spanCount, int itemCount) {
		// First position of the last row: with 10 items and 4 spans, 9 / 4 = 2 and 2 * 4 = 8, so
		// items 8 and 9 form the last row. With 0 items, -1 / 4 truncates to 0.
		int position = (itemCount - 1) / spanCount * spanCount;
		return isFullyShown(getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(position));
	}

	private boolean isFullyShown(View item) {
		// A position with no laid-out view counts as shown, which is what makes an empty list
		// report true. Past this check getLayoutManager() is non-null, since the view was found
		// through it.
		if (item == null) {
			return true;
		}
		// Only the edges along the scroll axis are compared, against the bounds inside the
		// padding.
		if (getLayoutManager().canScrollHorizontally()) {
			return item.getLeft() >= getPaddingLeft() && item.getRight() <= getWidth() - getPaddingRight();
		}
		return item.getTop() >= getPaddingTop() && item.getBottom() <= getHeight() - getPaddingBottom();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (listener != null && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			View focused = findFocus();
			// The case where the list itself holds focus is skipped. FocusFinder searches only
			// inside this list, so null means the focused item is at the list's left edge.
			if (focused != null && focused != this
					&& FocusFinder.getInstance().findNextFocus(this, focused, View.FOCUS_LEFT) == null) {
				listener.onFinish();
				// The listener moved focus out of the list: the key is used up.
				if (!hasFocus()) {
					return true;
				}
			}
		}
		// Other keys, key-ups, and a LEFT that leaves focus inside the list all take normal
		// handling, so focus can still move.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Adapter of a CustomRecyclerView: inflates getLayoutId() for each item, and reports focus and clicks of
	 * the items to the subclass hooks and to the ItemClickListener.
	 */
	public static abstract class BaseAdapter<T> {
		protected Context context;
		protected List<T> items;
		private ItemClickListener itemClickListener;

		/**
		 * Read by CustomRecyclerView.setAdapter; each RecyclerView callback is forwarded to the
		 * enclosing BaseAdapter.
		 */
		final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
				// Items must be focusable so that D-pad navigation can land on them and the focus
				// listener set in onBindViewHolder fires.
				view.setFocusable(true);
				return BaseAdapter.this.onCreateViewHolder(view);
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
				BaseAdapter.this.onBindViewHolder(holder, position);
				// Listeners are set on every bind, replacing those from the item a recycled view
				// showed before.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(v, position);
						}
					}
				});
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemLongClick(v, position);
						}
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
				holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// The subclass hook runs first; the listener then gets onItemFocused
							// and then onItemSelected for the same focus gain.
							onItemFocused(v, position);
							if (itemClickListener != null) {
								itemClickListener.onItemFocused(v, position);
								itemClickListener.onItemSelected(v, position);
							}
						} else {
							onItemUnfocused(v, position);
							if (itemClickListener != null) {
								itemClickListener.onItemUnfocused(v, position);
							}
						}
					}
				});
			}

			@Override
			public int getItemCount() {
				return BaseAdapter.this.getItemCount();
			}
		};

		public BaseAdapter(Context context, List<T> items) {
			this.context = context;
			this.items = items;
		}

		public void setOnItemClickListener(ItemClickListener listener) {
			itemClickListener = listener;
		}

		/** Binds all items again after the list changed. */
		public void refreshData() {
			adapter.notifyDataSetChanged();
		}

		protected abstract int getLayoutId();

		protected abstract RecyclerView.ViewHolder onCreateViewHolder(View view);

		protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

		protected abstract void onItemFocused(View view, int position);

		protected abstract void onItemUnfocused(View view, int position);

		protected abstract int getItemCount();

		public interface ItemClickListener {
			void onItemClick(View view, int position);

			default void onItemLongClick(View view, int position) {
			}

			/** The item took focus. */
			default void onItemSelected(View view, int position) {
			}

			default void onItemFocused(View view, int position) {
			}

			default void onItemUnfocused(View view, int position) {
			}

			default void onEdgeReached(View view, int position) {
			}
		}
	}
}
