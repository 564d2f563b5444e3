package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ralveria.client.storage.LocalStorage;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeBarTest {

	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	/** Up from the tiles to the top bar; each button's _select line shows while it has focus, OK opens its screen. */
	@Test
	public void topBarOpensHelperHelpAndSetting() throws Exception {
		TvRunner tv = new TvRunner().launch(null);
		tv.play("wait 4", "wait 3", "back", "back", "up"); // the update offer, the popup banner, then up
		int[] selects = {R.id.main_top_helper_select, R.id.main_top_help_select, R.id.main_top_setting_select};
		Class<?>[] screens = {PhoneHelperActivity.class, HelpActivity.class, SettingActivity.class};
		for (int i = 0; i < 3; i++) {
			// Right moves focus to the next top-bar button.
			if (i > 0) tv.play("right");
			Activity home = tv.activity();
			// Only the focused button's _select line is visible; the other two are not.
			for (int j = 0; j < 3; j++) assertEquals(i == j, home.findViewById(selects[j]).getVisibility() == View.VISIBLE);
			tv.play("ok");
			assertEquals(screens[i], tv.activity().getClass());
			tv.play("back");
			assertTrue(tv.activity() instanceof MainActivity);
		}
	}

	/** The uid login stored shows as "UID:<uid>"; once a game is bought (hasBuy "1") the label says so on return. */
	@Test
	public void uidAndBoughtLabel() throws Exception {
		TvRunner tv = new TvRunner().launch(null);
		tv.play("wait 4", "wait 3", "back", "back");
		LocalStorage store = new LocalStorage(RuntimeEnvironment.getApplication());
		// The label is only meaningful once the login has stored a non-empty uid.
		assertFalse(store.getString("uid").isEmpty());
		assertTrue(tv.shown().contains("UID:" + store.getString("uid") + "\n"));
		assertFalse(tv.shown().contains("您已经订购游戏"));
		store.put("hasBuy", "1"); // as the game's details screen does for a game with a pid
		// Leaving for the helper screen and coming back makes home read hasBuy again.
		tv.play("up", "ok", "back");
		assertTrue(tv.shown().contains("您已经订购游戏"));
	}
}
