/*
 * Tests the home screen's grid of all games and the paging between the tile page and the grid
 * page. It uses focus(), press() and shows() from SplashLoginTest. Each script waits out startup
 * and closes two popups with BACK, then moves right across the tiles to the grid. The page dots
 * and the right arrow show which page is current and whether more columns follow. A focused grid
 * item is scaled to 1.05, and OK starts GameDetailsActivity for a result with that item's game id.
 */
package com.ralveria.cloudgameclient.activity;

import static com.ralveria.cloudgameclient.activity.SplashLoginTest.focus;
import static com.ralveria.cloudgameclient.activity.SplashLoginTest.press;
import static com.ralveria.cloudgameclient.activity.SplashLoginTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 4 jobs 4 and 5: the grid of all games, and switching between the tile page and the grid page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeGridTest {

    @BeforeClass
    public static void servers() throws Exception {
        TvRunner.startServers();
    }

    @Test
    public void gridShowsEveryGameAndOkOpensTheFocusedOne() throws Exception {
        // After the popups, three rights reach the grid page; the last wait gives the page change
        // and the focus time to settle.
        TvRunner tv = new TvRunner().launch(null).play("wait 4", "back", "back", "right", "right", "right", "wait 1");
        Activity home = tv.activity();
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.all_game_recycler_view);
        assertEquals(16, grid.getChildCount()); // the data's games
        View first = grid.getChildAt(0);
        assertEquals("星际战场", ((TextView) first.findViewById(R.id.tv_focus)).getText().toString());
        assertTrue(shows(0xe74c3c, first.findViewById(R.id.im))); // game1.png
        assertSame(first, focus(home));
        assertEquals(1.05f, first.getScaleX(), 0.001f);

        // Down focuses child 1, so the grid is filled column by column: child 0 tops the first
        // column and child 1 sits below it.
        tv.play("down", "wait 1"); // the second row
        View second = grid.getChildAt(1);
        assertSame(second, focus(home));
        assertEquals(1.05f, second.getScaleX(), 0.001f);
        // The item that lost focus is back at scale 1.
        assertEquals(1f, first.getScaleX(), 0.001f);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        // The details screen is started for a result, so it is read from the shadow's queue of
        // such starts.
        Intent game = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(GameDetailsActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("gameid", 0));
    }

    @Test
    public void arrowsSwitchPagesAndScrollTheGrid() throws Exception {
        TvRunner tv = new TvRunner().launch(null).play("wait 4", "back", "back", "right", "right");
        Activity home = tv.activity();
        View tiles = home.findViewById(R.id.main_list), page2 = home.findViewById(R.id.recycle_container);
        View now = home.findViewById(R.id.page_now), next = home.findViewById(R.id.page_next);
        View right = home.findViewById(R.id.arr_right);
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.all_game_recycler_view);
        // Colours are compared without alpha; a white dot marks the current page.
        int white = 0xffffff;
        // Before the grid is entered, the first dot is white, the arrow shows and the grid page is
        // hidden.
        assertTrue(shows(white, now) && !shows(white, next) && right.isShown() && !page2.isShown());

        tv.play("right"); // to the arrow: the grid page
        assertTrue(page2.isShown() && !tiles.isShown() && grid.hasFocus());
        assertTrue(shows(white, next) && !shows(white, now));
        assertTrue(right.isShown()); // more games to the right

        tv.play("left"); // from the first column: back to the tiles
        assertTrue(tiles.isShown() && !page2.isShown() && shows(white, now));
        // Focus is handed back to main_view4, not to the first tile.
        assertEquals(R.id.main_view4, focus(home).getId());

        tv.play("right", "right"); // the grid page again; a click on the arrow pages the grid
        // Clicking the arrow scrolls the grid by one total_width. A first child at left 0 must end
        // at minus total_width.
        int left = grid.getChildAt(0).getLeft();
        right.performClick();
        tv.play("wait 1");
        assertEquals(left - home.getResources().getDimensionPixelSize(R.dimen.total_width), grid.getChildAt(0).getLeft());
        // The arrow becomes INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, right.getVisibility()); // the last column is shown
    }
}
