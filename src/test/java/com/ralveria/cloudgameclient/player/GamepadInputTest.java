package com.ralveria.cloudgameclient.player;

import static org.junit.Assert.assertEquals;

import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;

import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gamepad in play (player.md J7, J8, J14): buttons, D-pad and OK, sticks, hat and triggers, and rumble. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class GamepadInputTest {
	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	@Test
	public void buttonsAreSentForTheirPadAndTheDpadAndOkForPlayer0() throws Exception {
		GamePeer peer = new GamePeer();
		TvRunner tv = new TvRunner().launch(peer.intent()).play("wait 1", "x", "left", "ok");
		assertEquals(Arrays.asList("key 8 0 99", "key 9 0 99", "key 8 0 21", "key 9 0 21", "key 8 0 96", "key 9 0 96"),
				peer.input);
		peer.close();
		tv.play("wait 0.5");
	}

	@Test
	public void sticksAndTriggersSendThePadStateAndTheHatMovesTheDpad() throws Exception {
		GamePeer peer = new GamePeer();
		TvRunner tv = new TvRunner().launch(peer.intent())
				.play("wait 1", "stick left 0.5 -1", "hat right", "hat center", "stick right 0 1", "trigger l2 1");
		assertEquals(Arrays.asList("pad 0 16383 -32767 0 0 0 0", "key 8 0 22", "key 9 0 22", "pad 0 16383 -32767 0 32767 0 0",
				"pad 0 16383 -32767 0 32767 255 0"), peer.input);
		peer.close();
		tv.play("wait 0.5");
	}

	@Test
	public void rumbleVibratesThePadItNames() throws Exception {
		final List<Object> vibrated = new ArrayList<>();
		final Object im = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mIm");
		ReflectionHelpers.setField(InputManagerGlobal.getInstance(), "mIm", Proxy.newProxyInstance(
				IInputManager.class.getClassLoader(), new Class<?>[] {IInputManager.class}, (p, m, a) -> {
					if (m.getName().startsWith("vibrate")) vibrated.add(a[0]);
					return m.invoke(im, a);
				}));
		GamePeer peer = new GamePeer();
		TvRunner tv = new TvRunner().launch(peer.intent()).play("wait 1", "a");
		peer.send(0x3c, ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0).putInt(0).putShort((short) 200)
				.putShort((short) 200));
		tv.play("wait 0.5");
		assertEquals(Arrays.asList((Object) 2), vibrated); // the gamepad's device
		peer.close();
		tv.play("wait 0.5");
	}
}
