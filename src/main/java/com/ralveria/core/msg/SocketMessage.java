/*
 * Plain message holding a sender, which EventBus uses as the routing key, and an untyped payload.
 */
package com.ralveria.core.msg;

/**
 * 消息实体类
 */
public class SocketMessage {
    public Object sender;//发送者
    public Object payload;//消息体
    public SocketMessage(Object sender,Object payload){
        this.sender = sender;
        this.payload = payload;
    }
}
