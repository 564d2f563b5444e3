/*
 * Plays keyboard and mouse actions into a player session and checks what the game server receives.
 * Keyboard keys arrive as Windows virtual-key codes and mouse events are scaled to a 1280x720
 * space. Once the server enables the mouse, the right stick moves a cursor.
 */
package com.ralveria.cloudgameclient.player;

import static com.ralveria.cloudgameclient.player.InputSession.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralveria.stub.TvRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The keyboard and the mouse in play (player.md J9, J10, J11). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class KeyboardMouseInputTest {
	TvRunner tv;

	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	@After
	public void hangUp() throws Exception {
		InputSession.end(tv);
	}

	@Test
	public void keyboardKeysAreSentAsWindowsVirtualKeys() throws Exception {
		// In the Windows virtual-key table A is 65, F1 is 112 and left shift is 160; each key
		// sends a down and an up for player 0.
		tv = InputSession.play().play("key A", "key f1", "key shift_left");
		assertEquals(Arrays.asList("key keyboard down player=0 code=65", "key keyboard up player=0 code=65",
				"key keyboard down player=0 code=112", "key keyboard up player=0 code=112",
				"key keyboard down player=0 code=160", "key keyboard up player=0 code=160"), input("key"));
	}

	@Test
	public void mouseMovesClicksAndScrollsIn1280x720AndTheRightStickMovesTheCursor() throws Exception {
		// At 960x540 dp and xhdpi the screen is 1920x1080 px, scaled by 2/3: 960,540 becomes
		// 640,360 and 1920,0 becomes 1280,0. A click is sent as code 1, the left-button virtual
		// key, between a mouse exit and an enter.
		tv = InputSession.play().play("mouse move 960 540", "mouse click", "mouse move 1920 0", "mouse scroll -1");
		assertEquals(Arrays.asList("mouse move code=0 x=640 y=360", "mouse exit code=0 x=640 y=360",
				"key keyboard down player=0 code=1", "mouse enter code=0 x=640 y=360", "key keyboard up player=0 code=1",
				"mouse move code=0 x=1280 y=0", "mouse scroll code=0 x=1280 y=0"), input("mouse", "key"));
		tv.play("stick right 1 0", "wait 0.5", "stick right 0 0"); // the game server has enabled the mouse (0x28)
		// Only both positions must appear among the cursor lines, so other steps around them still
		// pass; on failure the message lists every cursor line.
		assertTrue(input("cursor").toString(), input("cursor").containsAll(Arrays.asList("cursor x=520 y=500", "cursor x=600 y=500")));
	}
}
