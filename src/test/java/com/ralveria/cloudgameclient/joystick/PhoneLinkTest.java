/*
 * Robolectric tests for the phone helper link. A phone joining counts as a gamepad on the details
 * screen, and phone key codes drive focus and OK on whichever screen is in front. TvRunner's phone
 * join, phone leave and phone key steps talk to the running app, while GameClient reads the pad
 * and helper counts. Two tests use ClientSocketManager on its own, reset to room for one client
 * with the oldest evicted, to check what happens to a client pushed out by a new one.
 */
package com.ralveria.cloudgameclient.joystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralveria.GameClient;
import com.ralveria.cloudgameclient.activity.GameDetailsActivity;
import com.ralveria.cloudgameclient.activity.HelpActivity;
import com.ralveria.cloudgameclient.activity.MainActivity;
import com.ralveria.cloudgameclient.activity.SettingActivity;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PhoneLinkTest {

    @BeforeClass
    public static void servers() throws Exception {
        TvRunner.startServers();
    }

    /** Boots to the home screen (splash, login, update offer and banner closed); MainActivity starts SocketService. */
    private static TvRunner home() throws Exception {
        TvRunner tv = new TvRunner().launch(null).play("wait 4", "wait 3", "back", "back");
        assertTrue(tv.activity() instanceof MainActivity);
        return tv;
    }

    /**
     * Returns the id of the focused view; an unset id would be View.NO_ID.
     */
    private static int focus(TvRunner tv) {
        return tv.activity().getWindow().getDecorView().findFocus().getId();
    }

    /** The details screen counts the helper pad: OK on start asks to connect a gamepad only without one. */
    @Test
    public void aHelperJoiningIsCountedAsAGamepadUntilItLeaves() throws Exception {
        TvRunner tv = home();
        // The client is built on the home activity and queried live, so each count reflects joins
        // and leaves made after it was created.
        GameClient client = new GameClient(tv.activity());
        // Nothing is linked at boot, so the pads and helpers together count zero.
        assertEquals(0, client.getGamePadCount() + client.getHelperCount());
        tv.play("phone join");
        assertEquals(1, client.getHelperCount());
        // a game without details, so that the screen only counts the pads when start is pressed
        tv.launch(new Intent(tv.activity(), GameDetailsActivity.class).putExtra("gameid", 99)).play("wait 1", "ok", "wait 2");
        // With the helper counted as a pad, start skips the connect-a-pad prompt and goes on to
        // the server list.
        assertFalse(tv.shown().contains("连助手"));
        assertTrue(tv.shown().contains("北京一区")); // on to the servers
        tv.play("back", "phone leave");
        assertTrue(tv.activity() instanceof GameDetailsActivity);
        assertEquals(0, client.getHelperCount());
        // After the helper leaves, no pad is left, so OK on start shows the prompt again.
        tv.play("ok");
        assertTrue(tv.shown().contains("连助手"));
    }

    @Test
    public void phoneKeysMoveTheFocusAndPressOkOnTheScreenInFront() throws Exception {
        // Android key codes: 19 is DPAD_UP, 22 DPAD_RIGHT, 20 DPAD_DOWN, 96 BUTTON_A as OK, 97
        // BUTTON_B as back.
        TvRunner tv = home().play("phone key 19", "phone key 22");
        assertEquals(R.id.main_top_help, focus(tv));
        tv.play("phone key 96");
        assertTrue(tv.activity() instanceof HelpActivity);
        tv.play("phone key 20");
        assertEquals(R.id.help_instruct, focus(tv));
        tv.play("phone key 97", "phone key 22", "phone key 96");
        assertTrue(tv.activity() instanceof SettingActivity);
        tv.play("phone key 20");
        assertEquals(R.id.setting_protocol, focus(tv));
        tv.play("phone key 97");
        assertTrue(tv.activity() instanceof MainActivity);
    }

    /** The client registry with room for one client, the least used one leaving for a new one. */
    private static ClientSocketManager oneClient() {
        // Clearing the singleton gives each test a new registry, so limits set by an earlier test
        // do not carry over.
        ReflectionHelpers.setStaticField(ClientSocketManager.class, "instance", null);
        ClientSocketManager clients = ClientSocketManager.getInstance();
        clients.setMaxClients(1);
        clients.setEvictOldest(true);
        return clients;
    }

    @Test
    public void aClientMadeToLeaveForANewOneIsDisconnected() {
        ClientSocketManager clients = oneClient();
        Socket first = new Socket();
        clients.putSocket("10.0.0.2", first, new Thread());
        clients.putSocket("10.0.0.3", new Socket(), new Thread());
        // The evicted client's socket is closed by the registry, not just dropped from it.
        assertTrue(first.isClosed());
    }

    @Test
    public void aMuchUsedClientStillLeavesForANewOne() {
        ClientSocketManager clients = oneClient();
        clients.putSocket("10.0.0.2", new Socket(), new Thread());
        // Heavy use does not protect the entry: eviction goes by age, so even 10000 recorded uses
        // leave it first out.
        for (int i = 0; i < 10000; i++) clients.recordUse("10.0.0.2");
        clients.putSocket("10.0.0.3", new Socket(), new Thread());
        assertFalse(clients.hasSocket("10.0.0.2"));
        assertTrue(clients.hasSocket("10.0.0.3"));
    }
}
