/*
 * Robolectric tests of how MOmnipotentListView lays out its content for a vertical list with a
 * fixed row size and spacing. The adapter's getCount reads the count field live. A test can
 * therefore build the list, change count and call initContentLayout again to stand for a data
 * change. It then reads the content height, row y positions or the content's position from the
 * AbsoluteLayout params.
 */
package com.ralveria.widget.grid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsoluteLayout;

import com.ralveria.baseUi.AnimatedView;
import com.ralveria.baseUi.MView;
import com.ralveria.baseUi.ScreenAdapter;
import com.ralveria.widget.grid.adapter.GridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MOmnipotentListViewTest {
    private Activity activity;
    /**
     * Read by the adapter each time it is asked, not copied when the list is built.
     */
    private int count;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        ScreenAdapter.init(activity);
    }

    // A vertical list 1000x500 from XML, rows of 100 with 20 between them, holding count plain views
    private MOmnipotentListView list(GridSize item, int selection, int offset) {
        MOmnipotentListView list = new MOmnipotentListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "1000px")
                .addAttribute(android.R.attr.layout_height, "500px").build());
        ListViewAttr attr = new ListViewAttr();
        attr.orientation = ListViewAttr.Orientation.VERTICAL;
        attr.spacing = 20;
        // The item size is set here over whatever the caller passed, so callers only preset
        // margins; the adapter reuses convertView when one is given.
        item.width = 1000;
        item.height = 100;
        list.getBuilder().setFocusView(new MView(activity)).setFocusMargin(new GridSize()).setAttr(attr)
                .setItemSize(item).setSelection(selection).setScrollOffset(offset).setAdapter(new GridAdapter() {
                    public int getCount() { return count; }
                    public AnimatedView getView(int position, AnimatedView convertView) {
                        return convertView != null ? convertView : new MView(activity);
                    }
                }).build();
        return list;
    }

    private static AbsoluteLayout.LayoutParams params(AnimatedView v) {
        return (AbsoluteLayout.LayoutParams) v.getMLayoutParams();
    }

    @Test
    public void inflatesWithMatchParentOrWrapContent() {
        MOmnipotentListView list = new MOmnipotentListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent")
                .addAttribute(android.R.attr.layout_height, "wrap_content").build());
        // match_parent comes through as -1, the value of ViewGroup.LayoutParams.MATCH_PARENT.
        assertEquals(-1, list.layoutWidth);
    }

    @Test
    public void contentGrowsWithTheItemCount() {
        count = 3;
        MOmnipotentListView list = list(new GridSize(), 0, 0);
        count = 6;
        list.initContentLayout();
        // Six rows of 100 with 20 between them: 6 * 120 = 720, less the spacing after the last
        // row, gives 700.
        assertEquals(6 * 120 - 20, params(list.contentLayout).height);
    }

    @Test
    public void rowsWithMarginsStepByHeightAndSpacing() {
        count = 3;
        GridSize item = new GridSize();
        item.marginTop = 15;
        item.marginBottom = 15;
        MOmnipotentListView list = list(item, 0, 0);
        // With 15 px margins above and below, the third row sits at 2 * 120 - 15 = 225.
        assertEquals(2 * 120 - 15, params(list.viewPool.get(2)).y);
    }

    @Test
    public void shrinkingBelowTheFocusScrollsBackToTheFirstRows() {
        count = 10;
        // Starts with focus on row 8 and the content shifted by -600; shrinking to 3 rows must put
        // the content back at y 0 with one child per row.
        MOmnipotentListView list = list(new GridSize(), 8, -600);
        count = 3;
        list.initContentLayout();
        assertEquals(0, params(list.contentLayout).y);
        assertEquals(3, list.contentLayout.getChildCount());
    }
}
