/*
 * Feeds phone-helper messages into a player session and checks that they become the same key and
 * pad packets a local gamepad sends, and that back opens the exit dialog.
 */
package com.ralveria.cloudgameclient.player;

import static com.ralveria.cloudgameclient.player.InputSession.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The phone helper's input in play (player.md J13): MSG_MANAGER_SOCKET messages as the link (TcpClient) posts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PhoneHelperInputTest {
	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	@Test
	public void keysAndSticksBecomePacketsAndBackShowsTheExitDialog() throws Exception {
		// Fields are split on &. In type-0 messages the second field is 0 for down or 1 for up,
		// followed by the key code. In the two stick messages a last field of 0 moves the left
		// stick and 1 moves the right, with values scaled to 32767.
		TvRunner tv = InputSession.play().play("phonemsg 0&0&96&7", "phonemsg 0&1&96&7",
				"phonemsg 1&2&22&7&0.5&-1&0", "phonemsg 1&2&22&7&1&0&1");
		assertEquals(Arrays.asList("key pad down player=0 code=96", "key pad up player=0 code=96",
				"pad player=0 lx=16383 ly=-32767 rx=0 ry=0 lt=0 rt=0", "pad player=0 lx=0 ly=0 rx=32767 ry=0 lt=0 rt=0"),
				input("key", "pad"));
		// Key code 4 is Android's back key.
		tv.play("phonemsg 0&0&4&7");
		assertTrue(tv.shown(), tv.shown().contains("确定要退出游戏吗?"));
		// Ended here because this class has no @After hook.
		InputSession.end(tv);
	}
}
