/*
 * Message that adds an application lifecycle state to the base sender and payload. The state field
 * is final, so it is fixed by the constructor and cannot change after the message is posted.
 */
package com.ralveria.core.msg.event;

import com.ralveria.core.msg.SocketMessage;

/**
 * 应用生命周期状态消息
 */
public class AppStateMessage extends SocketMessage {

    public enum AppState{
        CREATE,
        RESUME,
        START,
        RESTART,
        PAUSE,
        STOP,
        DESTROY
    }

    public final AppState state;
    public AppStateMessage(Object sender, Object payload,AppState state) {
        super(sender, payload);
        this.state = state;
    }
}
