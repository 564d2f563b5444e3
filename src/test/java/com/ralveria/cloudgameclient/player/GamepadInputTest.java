/*
 * Drives the player through scripted gamepad actions and checks what the game server records for
 * them. It also checks that a rumble from the server reaches the input manager. Each test starts a
 * session with InputSession.play, plays the actions, then filters the server's received lines by
 * their first word. hangUp finishes the activity after every test, so the next test opens its own
 * session.
 */
package com.ralveria.cloudgameclient.player;

import static com.ralveria.cloudgameclient.player.InputSession.input;
import static org.junit.Assert.assertEquals;

import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;

import com.ralveria.stub.TvRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gamepad in play (player.md J7, J8, J14): buttons, D-pad and OK, sticks, hat and triggers, and rumble. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class GamepadInputTest {
	/**
	 * The session the current test starts; hangUp reads it after the test to finish its activity.
	 */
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
	public void buttonsAreSentForTheirPadAndTheDpadAndOkForPlayer0() throws Exception {
		// The codes are Android KeyEvent constants: X is 99, D-pad left is 21, and OK goes out as
		// button A, 96. Each press gives a down packet and then an up packet.
		tv = InputSession.play().play("x", "left", "ok");
		assertEquals(Arrays.asList("key pad down player=0 code=99", "key pad up player=0 code=99",
				"key pad down player=0 code=21", "key pad up player=0 code=21",
				"key pad down player=0 code=96", "key pad up player=0 code=96"), input("key"));
	}

	@Test
	public void sticksAndTriggersSendThePadStateAndTheHatMovesTheDpad() throws Exception {
		// Axis values are scaled by 32767 and truncated, so 0.5 gives 16383 and -1 gives -32767,
		// while a trigger at 1 gives 255. Each pad line carries the whole state, so the left stick
		// stays set in later lines. The hat right press is sent as D-pad key 22, and hat center is
		// its release.
		tv = InputSession.play().play("stick left 0.5 -1", "hat right", "hat center", "stick right 0 1", "trigger l2 1");
		assertEquals(Arrays.asList("pad player=0 lx=16383 ly=-32767 rx=0 ry=0 lt=0 rt=0",
				"key pad down player=0 code=22", "key pad up player=0 code=22",
				"pad player=0 lx=16383 ly=-32767 rx=0 ry=32767 lt=0 rt=0",
				"pad player=0 lx=16383 ly=-32767 rx=0 ry=32767 lt=255 rt=0"), input("pad", "key"));
	}

	@Test
	public void rumbleVibratesThePadItNames() throws Exception {
		final List<Object> vibrated = new ArrayList<>();
		final Object im = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mIm");
		// Replacing mIm routes every InputManagerGlobal call through this proxy, which records the
		// first argument of any vibrate call and passes each call on to the real manager.
		ReflectionHelpers.setField(InputManagerGlobal.getInstance(), "mIm", Proxy.newProxyInstance(
				IInputManager.class.getClassLoader(), new Class<?>[] {IInputManager.class}, (p, m, a) -> {
					if (m.getName().startsWith("vibrate")) vibrated.add(a[0]);
					return m.invoke(im, a);
				}));
		tv = InputSession.play().play("a", "wait 0.3"); // the game server answers a pad's button with a rumble for it
		assertEquals(Arrays.asList((Object) 2), vibrated); // the gamepad's device
	}
}
