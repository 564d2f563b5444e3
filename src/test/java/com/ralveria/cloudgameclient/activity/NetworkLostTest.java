package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NetworkLostTest {

	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	/** The cable goes down on the home screen: the network-lost dialog shows, and its OK closes the screen. */
	@Test
	public void networkLostDialogClosesTheScreen() throws Exception {
		TvRunner tv = new TvRunner().launch(null);
		// The first four steps are the same boot as the home screen of the other tests: splash and
		// login waits, then two backs, so the cable drops with the home screen in front.
		tv.play("wait 4", "wait 3", "back", "back", "network off", "wait 1");
		assertTrue(tv.shown(), tv.shown().contains("网络连接已断开，请检查网络后重试"));
		tv.play("ok");
		assertNull(tv.activity()); // the home screen was the only one: the app has closed
	}
}
