package com.ralveria.cloudgameclient.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The phone helper's input in play (player.md J13): MSG_MANAGER_SOCKET messages as TcpClient posts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PhoneHelperInputTest {
	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	@Test
	public void keysAndSticksBecomePacketsAndBackShowsTheExitDialog() throws Exception {
		GamePeer peer = new GamePeer();
		TvRunner tv = new TvRunner().launch(peer.intent()).play("wait 1",
				"phonemsg 0&0&96&7", "phonemsg 0&1&96&7", "phonemsg 1&2&22&7&0.5&-1&0", "phonemsg 1&2&22&7&1&0&1");
		assertEquals(Arrays.asList("key 8 0 96", "key 9 0 96", "pad 0 16383 -32767 0 0 0 0", "pad 0 0 0 32767 0 0 0"),
				peer.input);
		tv.play("phonemsg 0&0&4&7");
		assertTrue(tv.shown(), tv.shown().contains("确定要退出游戏吗?"));
		peer.close();
		tv.play("wait 0.5");
	}
}
