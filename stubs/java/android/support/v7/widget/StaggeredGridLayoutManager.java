/*
 * Stand-in for StaggeredGridLayoutManager of the v7 RecyclerView library (recyclerview-v7), which no registry
 * serves here: the constructor, HORIZONTAL/VERTICAL and what RecyclerView's stand-in asks of it. Each item goes
 * into the span that ends first; spans share the cross axis equally.
 */
package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final int spanCount;
	private final int orientation;

	public StaggeredGridLayoutManager(int spanCount, int orientation) {
		this.spanCount = Math.max(1, spanCount);
		// Any value other than HORIZONTAL or VERTICAL is kept, and the list then scrolls neither
		// way; the library rejects it with an IllegalArgumentException.
		this.orientation = orientation;
	}

	@Override
	public boolean canScrollHorizontally() {
		return orientation == HORIZONTAL;
	}

	@Override
	public boolean canScrollVertically() {
		return orientation == VERTICAL;
	}

	@Override
	void measureChildren(RecyclerView parent, int widthSpec, int heightSpec) {
		// Unlike the library, which lays out only the items in view, this stub measures and places
		// every child.
		boolean horizontal = orientation == HORIZONTAL;
		int crossSpec = horizontal ? heightSpec : widthSpec;
		int crossPadding = horizontal ? parent.getPaddingTop() + parent.getPaddingBottom()
				: parent.getPaddingLeft() + parent.getPaddingRight();
		boolean crossKnown = View.MeasureSpec.getMode(crossSpec) != View.MeasureSpec.UNSPECIFIED;
		int spanSize = crossKnown ? Math.max(0, View.MeasureSpec.getSize(crossSpec) - crossPadding) / spanCount : 0;
		int childCrossSpec = crossKnown ? View.MeasureSpec.makeMeasureSpec(spanSize, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int childMainSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int count = parent.getChildCount();
		int[] mains = new int[count];
		int[] spans = new int[count];
		int[] spanEnds = new int[spanCount];
		int maxCross = 0;
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			int marginsH = lp.leftMargin + lp.rightMargin;
			int marginsV = lp.topMargin + lp.bottomMargin;
			child.measure(ViewGroup.getChildMeasureSpec(horizontal ? childMainSpec : childCrossSpec, marginsH, lp.width),
					ViewGroup.getChildMeasureSpec(horizontal ? childCrossSpec : childMainSpec, marginsV, lp.height));
			int span = 0;
			for (int s = 1; s < spanCount; s++) {
				if (spanEnds[s] < spanEnds[span]) {
					span = s;
				}
			}
			spans[i] = span;
			mains[i] = spanEnds[span] + (horizontal ? lp.leftMargin : lp.topMargin);
			spanEnds[span] += horizontal ? child.getMeasuredWidth() + marginsH : child.getMeasuredHeight() + marginsV;
			maxCross = Math.max(maxCross, horizontal ? child.getMeasuredHeight() + marginsV : child.getMeasuredWidth() + marginsH);
		}
		if (!crossKnown) {
			spanSize = maxCross;
		}
		int mainExtent = 0;
		for (int end : spanEnds) {
			mainExtent = Math.max(mainExtent, end);
		}

		lefts = new int[count];
		tops = new int[count];
		for (int i = 0; i < count; i++) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parent.getChildAt(i).getLayoutParams();
			int cross = spans[i] * spanSize;
			lefts[i] = parent.getPaddingLeft() + (horizontal ? mains[i] : cross + lp.leftMargin);
			tops[i] = parent.getPaddingTop() + (horizontal ? cross + lp.topMargin : mains[i]);
		}
		contentWidth = horizontal ? mainExtent : spanSize * spanCount;
		contentHeight = horizontal ? spanSize * spanCount : mainExtent;
	}
}
