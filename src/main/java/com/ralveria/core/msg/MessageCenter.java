package com.ralveria.core.msg;

import com.ralveria.core.common.AppRegistry;

/**
 * 消息管理中心 订阅、发布、取消订阅的静态入口
 */
public class MessageCenter {

    /**
     * 观察者 注册
     * @param msg 消息类型
     * @param listener 接收者
     */
    public static void subscribe(MessageType msg, MessageListener listener) {
        // The MessageType constant is the key, so this listener only gets posts whose sender is
        // that constant.
        AppRegistry.getMessageManager().register(msg,listener);
    }

    /**
     * 发布者
     * @param msg 要派发的消息
     */
    public static void post(SocketMessage msg){
        AppRegistry.getMessageManager().dispatch(msg);
    }

    /**
     * 移除该类型的通知观察者
     * @param msg 消息类型
     * @param listener 接收者
     */
    public static void unsubscribe(MessageType msg, MessageListener listener){
        // Removes the registered listener that equals this one under the same type.
        AppRegistry.getMessageManager().unregister(msg,listener);
    }

}
