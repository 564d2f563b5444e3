/*
 * Tests the six promoted tiles of the home screen. Each tile shows its picture, the first starts
 * focused, and OK acts on the tile's type. Type 1 opens GameDetailsActivity with the tile's id as
 * "gameid", and type 5 opens PackageListActivity with it as "packageid". Type 2, or a game tile
 * whose id is empty, shows the unknown-type toast and starts nothing. Pictures are checked by
 * pixels with helpers from SplashLoginTest, and started intents are read from the activity's
 * shadow. The empty-id case runs its own CatalogueServer and points ServerUrls.baseUrl at it for
 * that test only.
 */
package com.ralveria.cloudgameclient.activity;

import static com.ralveria.cloudgameclient.activity.SplashLoginTest.focus;
import static com.ralveria.cloudgameclient.activity.SplashLoginTest.press;
import static com.ralveria.cloudgameclient.activity.SplashLoginTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.ralveria.cloudgameclient.server.ServerUrls;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.CatalogueServer;
import com.ralveria.stub.TvRunner;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Issue 4 job 3: the six promoted tiles of the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTilesTest {

    @BeforeClass
    public static void servers() throws Exception {
        TvRunner.startServers();
    }

    @Test
    public void tilesShowTheirPicturesAndOkOpensWhatTheirTypeSays() throws Exception {
        TvRunner tv = new TvRunner().launch(null).play("wait 4", "back", "back"); // the update offer, the popup banner
        Activity home = tv.activity();
        // Tile views in layout order, matched by index to the expected colours.
        int[] tiles = {R.id.main_view0, R.id.main_view1, R.id.main_view2, R.id.main_view3, R.id.main_view4, R.id.main_view5};
        int[] colours = {0xc0392b, 0xd35400, 0x8e44ad, 0x27ae60, 0x2980b9, 0x7f8c8d}; // tile1.png .. tile6.png
        for (int i = 0; i < tiles.length; i++) {
            assertTrue("tile " + i, shows(colours[i], home.findViewById(tiles[i])));
        }
        // The first tile holds focus once the popups are closed.
        assertEquals(R.id.main_view0, focus(home).getId());

        tv.play("right"); // lobbypm02: type 1, game 2
        assertEquals(R.id.main_view1, focus(home).getId());
        // The centre key goes straight to the activity, and the start it causes is read from the
        // shadow's queue of starts made for a result.
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent game = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(GameDetailsActivity.class.getName(), game.getComponent().getClassName());
        // The tile's id is a string in the data, yet it arrives as the int extra 2.
        assertEquals(2, game.getIntExtra("gameid", 0));

        tv.play("down"); // lobbypm05: type 5, package k1
        assertEquals(R.id.main_view4, focus(home).getId());
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent pack = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PackageListActivity.class.getName(), pack.getComponent().getClassName());
        assertEquals("k1", pack.getStringExtra("packageid"));

        tv.play("right", "ok"); // lobbypm06: type 2
        assertEquals("不能识别的类型", ShadowToast.getTextOfLatestToast());
        // The same activity object is still current, so nothing was started.
        assertTrue(tv.activity() == home);
    }

    /** A game tile whose id is empty: OK shows the unknown-type toast and opens nothing. */
    @Test
    public void okOnAGameTileWithoutAnIdOpensNothing() throws Exception {
        JSONObject data = CatalogueServer.data();
        // Only the first tile's id is emptied, and that tile is focused on launch, so OK acts on
        // it directly.
        data.getJSONObject("promotions").getJSONObject("lobbypm01").put("id", "");
        CatalogueServer one = new CatalogueServer(0, data);
        one.start();
        String base = ServerUrls.baseUrl;
        // baseUrl is a static field seen by every test, so it is restored and the server stopped
        // in finally.
        ServerUrls.baseUrl = one.baseUrl();
        try {
            TvRunner tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            Activity home = tv.play("wait 2").activity();
            assertEquals(R.id.main_view0, focus(home).getId());
            press(home, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals("不能识别的类型", ShadowToast.getTextOfLatestToast());
            // No intent was started at all, not only none for a result.
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            ServerUrls.baseUrl = base;
            one.stop();
        }
    }
}
