/*
 * Robolectric tests of GameClient and GamePadManager. Starting a game with no listener must fail
 * with -2 and launch nothing. Pad and helper counts read through the client must follow what the
 * manager adds and removes. Pads get player indexes as their first keys arrive, and a freed index
 * must go to the next new pad.
 */
package com.ralveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.ralveria.cloudgameclient.player.GamePadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameClientTest {

    @Test
    public void noListenerStartsNothing() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // No listener is registered, so the call is expected to return -2 before launching
        // anything, which the null started-activity check confirms.
        assertEquals(-2, new GameClient(activity).playGame("http://127.0.0.1/play?id=1", 60, GameClient.DecodeType.DECODE_SOFTWARE, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void countsGamepadsAndPhoneHelpers() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        InputDevice pad = new InputDevice.Builder().setId(42).setName("pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf((InputManager) activity.getSystemService(Context.INPUT_SERVICE)).addInputDevice(pad);
        // the manager as the app first makes it, on this box with a pad plugged in
        ReflectionHelpers.setStaticField(GamePadManager.class, "instance", null);
        GameClient client = new GameClient(activity);
        GamePadManager.getInstance(activity).addHelper(0x0a000002); // a phone helper joined from 10.0.0.2
        assertEquals(1, client.getGamePadCount());
        assertEquals(1, client.getHelperCount());

        GamePadManager.getInstance(activity).onDeviceRemoved(42); // unplugged: the system tells the manager
        GamePadManager.getInstance(activity).removeHelper(0x0a000002);
        assertEquals(0, client.getGamePadCount());
        assertEquals(0, client.getHelperCount());
    }

    @Test
    public void askingForAKeyThePadDoesNotTrackAnswersNotPressed() {
        GamePadManager pads = GamePadManager.getInstance(Robolectric.setupActivity(Activity.class));
        // Pad 51 becomes known through this press; the test expects hasButton to answer false for
        // a key it never saw from that pad.
        pads.dispatchKey(51, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        assertFalse(pads.hasButton(KeyEvent.KEYCODE_VOLUME_UP, 51));
    }

    @Test
    public void aPadPluggedInAfterAnotherLeftTakesAFreePlayerIndex() {
        GamePadManager pads = GamePadManager.getInstance(Robolectric.setupActivity(Activity.class));
        // getInstance returns the shared manager, so state left by earlier tests is cleared first.
        pads.reset();
        pads.dispatchKey(61, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        pads.dispatchKey(62, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        pads.onDeviceRemoved(61);
        pads.dispatchKey(63, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        // 61 took index 0 and 62 took index 1; removing 61 frees 0, so 63 takes it while 62 keeps
        // 1.
        assertEquals(1, pads.getPlayerIndex(62));
        assertEquals(0, pads.getPlayerIndex(63));
    }
}
