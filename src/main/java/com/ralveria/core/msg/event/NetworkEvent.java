/*
 * Message that carries a network connection type alongside sender and payload. The type is final
 * and is set only through the constructor.
 */
package com.ralveria.core.msg.event;

import com.ralveria.core.msg.SocketMessage;

/**
 * 网络状态改变
 */
public class NetworkEvent extends SocketMessage {

    public enum NetworkType{
        UNCONNECT,
        CABLE,
        WIFI_1,
        WIFI_2,
        WIFI_3
    }

    public final NetworkType type;
    public NetworkEvent(Object sender, Object payload,NetworkType type) {
        super(sender, payload);
        this.type = type;
    }
}
