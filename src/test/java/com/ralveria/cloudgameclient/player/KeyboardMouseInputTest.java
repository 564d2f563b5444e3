package com.ralveria.cloudgameclient.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** The keyboard and the mouse in play (player.md J9, J10, J11). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class KeyboardMouseInputTest {
	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	@Test
	public void keyboardKeysAreSentAsWindowsVirtualKeys() throws Exception {
		GamePeer peer = new GamePeer();
		TvRunner tv = new TvRunner().launch(peer.intent()).play("wait 1", "key A", "key f1", "key shift_left");
		assertEquals(Arrays.asList("key 3 0 65", "key 4 0 65", "key 3 0 112", "key 4 0 112", "key 3 0 160", "key 4 0 160"),
				peer.input);
		peer.close();
		tv.play("wait 0.5");
	}

	@Test
	public void mouseMovesClicksAndScrollsIn1280x720AndTheRightStickMovesTheCursor() throws Exception {
		GamePeer peer = new GamePeer();
		TvRunner tv = new TvRunner().launch(peer.intent()).play("wait 1", "mouse move 960 540", "mouse click", "mouse move 1920 0", "mouse scroll -1");
		assertEquals(Arrays.asList("mouse 7 0 640 360", "mouse 5 0 640 360", "key 3 0 1", "mouse 6 0 640 360", "key 4 0 1",
				"mouse 7 0 1280 0", "mouse 12 0 1280 0"), peer.input);
		peer.input.clear();
		peer.send(0x28, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).put((byte) 0)
				.putShort((short) 1280).putShort((short) 720));
		tv.play("wait 0.3", "stick right 1 0", "wait 0.5", "stick right 0 0");
		assertTrue(peer.input.toString(), peer.input.contains("cursor 520 500") && peer.input.contains("cursor 600 500"));
		peer.close();
		tv.play("wait 0.5");
	}
}
