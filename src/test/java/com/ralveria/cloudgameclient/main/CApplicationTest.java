/*
 * Checks that booting the application fills AppRegistry with its shared helpers. It also checks
 * that a connectivity broadcast reaches MessageCenter subscribers as a typed network event. The
 * test subscribes first, then sets an ethernet NetworkInfo in the shadow ConnectivityManager,
 * sends the system connectivity broadcast carrying the same info, and idles the main looper so the
 * receiver and the message delivery run before the check.
 */
package com.ralveria.cloudgameclient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.msg.MessageCenter;
import com.ralveria.core.msg.MessageListener;
import com.ralveria.core.msg.MessageType;
import com.ralveria.core.msg.SocketMessage;
import com.ralveria.core.msg.event.NetworkEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CApplicationTest {

    @Test
    public void bootFillsTheRegistryAndConnectivityIsPosted() {
        // Robolectric creates the manifest's application before the test, so boot has already run.
        CApplication app = (CApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CApplication.instance);
        assertNotNull(AppRegistry.getHandler());
        assertNotNull(AppRegistry.getMessageManager());
        assertNotNull(AppRegistry.getDialogHelper());
        assertNotNull(AppRegistry.getSharedPrefs());
        assertNotNull(AppRegistry.getNetworkManager());
        assertNotNull(AppRegistry.getCrashHelper());
        // Besides the typed getters, the registry also holds this entry under a string key.
        assertNotNull(AppRegistry.get("key_manager_update"));

        final List<Object> states = new ArrayList<>();
        MessageCenter.subscribe(MessageType.NETWORK_STATE_CHANGED, new MessageListener() {
            @Override
            public boolean onMessage(SocketMessage msg) {
                states.add(((NetworkEvent) msg).type);
                // Returning true is the listener's answer to MessageCenter for this message.
                return true;
            }
        });
        // An ethernet network, connected and available, stands for the cable.
        NetworkInfo cable = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The manager is given the same info, so a receiver that asks the manager rather than the
        // broadcast extra also sees a connected cable.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, cable);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", cable));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one event, of type CABLE: one broadcast gives one post, and ethernet maps to
        // CABLE.
        assertEquals("[CABLE]", states.toString());
    }
}
