/*
 * Callback for a dispatched SocketMessage; EventBus.dispatch ignores the returned boolean.
 */
package com.ralveria.core.msg;

public interface MessageListener{
    boolean onMessage(SocketMessage message);
}
