package com.ralveria.core.msg;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 按 key 分组、以弱引用持有监听者的消息分发器
 */
public class EventBus {
    private String tag = "qpz*MsgManager";

    /**
     * Listeners are held through WeakReferences, so registering does not keep a listener alive.
     * The caller must keep its own strong reference.
     */
    private Map<Object, Set<WeakReference<MessageListener>>> listeners;

    public EventBus() {
        listeners = new HashMap<>();
    }

    /**
     * 消息派发 交给以 msg.sender 为 key 注册的监听者
     * @param msg for send
     */
    public void dispatch(SocketMessage msg) {
        // Messages are routed by sender, which must equal, with the same hash, the key that was
        // passed to register.
        if(msg == null || msg.sender == null)return;
        Set<WeakReference<MessageListener>> receivers =
                listeners.get(msg.sender);
        if (receivers != null) {
            // Listeners must not register or unregister under this key from inside onMessage. The
            // set is being iterated, and changing it throws ConcurrentModificationException.
            for (WeakReference<MessageListener> ref : receivers) {
                MessageListener receiver = ref.get();
                // A cleared reference is skipped but stays in the set.
                if (receiver != null) {
                    receiver.onMessage(msg);
                }
            }
        }
    }

    /**
     *  观察者 注册 同一 key 下不重复添加
     * @param owner 消息 key
     * @param listener for receive
     */
    public void register(Object owner, MessageListener listener) {
        if(owner == null || listener == null)return;
        Set<WeakReference<MessageListener>> receivers = listeners.get(owner);
        // The duplicate check compares referents with equals. WeakReference compares by identity,
        // so the HashSet alone would accept a second reference to the same listener.
        if (receivers != null) {// is already exist
            boolean isExist = false;
            for (WeakReference<MessageListener> ref : receivers) {
                if (listener.equals(ref.get())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                receivers.add(new WeakReference<>(listener));
            }
        } else { // Is new
            receivers = new HashSet<>();
            receivers.add(new WeakReference<>(listener));
            listeners.put(owner, receivers);
        }
    }

    /**
     * 释放一个持有的微弱引用 注销接收者
     *
     * @param owner 消息 key
     * @param listener 要注销的接收者
     */
    public void unregister(Object owner, Object listener) {
        if (owner == null || listener == null)return;
        Set<WeakReference<MessageListener>> receivers = listeners.get(owner);
        if (receivers != null) {
            // match is reset after each non-match, so only a reference whose referent equals listener
            // is removed. That reference is the instance taken from the set.
            WeakReference<MessageListener> match = null;
            Iterator<WeakReference<MessageListener>> iterator = receivers.iterator();
            while (iterator.hasNext()) {
                match = iterator.next();
                if (listener.equals(match.get())) {
                    break;
                }
                match = null;
            }
            if (match != null) {
                receivers.remove(match);
            }
        }
    }

}
