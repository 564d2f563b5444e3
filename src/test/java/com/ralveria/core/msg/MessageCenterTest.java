/*
 * Checks that MessageCenter delivers each post only to listeners subscribed to its type, and not
 * after a listener unsubscribes. AppRegistry first gets a new EventBus, so the test starts from an
 * empty bus.
 */
package com.ralveria.core.msg;

import static org.junit.Assert.assertEquals;

import com.ralveria.core.common.AppRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @Test
    public void postReachesOnlySubscribersOfItsTypeUntilUnsubscribed() {
        AppRegistry.init();
        AppRegistry.setMessageManager(new EventBus());
        final List<Object> socket = new ArrayList<>();
        final List<Object> state = new ArrayList<>();
        MessageListener socketListener = new MessageListener() {
            @Override
            public boolean onMessage(SocketMessage message) {
                // onMessage returns the result of ArrayList.add, which is true.
                return socket.add(message.payload);
            }
        };
        MessageListener stateListener = new MessageListener() {
            @Override
            public boolean onMessage(SocketMessage message) {
                return state.add(message.payload);
            }
        };
        MessageCenter.subscribe(MessageType.MSG_MANAGER_SOCKET, socketListener);
        MessageCenter.subscribe(MessageType.APP_STATE, stateListener);

        MessageCenter.post(new SocketMessage(MessageType.MSG_MANAGER_SOCKET, "1&0&23"));
        // The order matters: the first post reaches the socket listener, the second comes after
        // unsubscribe and is dropped, and the APP_STATE post reaches only the state listener.
        MessageCenter.unsubscribe(MessageType.MSG_MANAGER_SOCKET, socketListener);
        MessageCenter.post(new SocketMessage(MessageType.MSG_MANAGER_SOCKET, "1&1&23"));
        MessageCenter.post(new SocketMessage(MessageType.APP_STATE, "stop"));

        // A list printing as a single payload also proves there was exactly one delivery.
        assertEquals("[1&0&23]", socket.toString());
        assertEquals("[stop]", state.toString());
    }
}
