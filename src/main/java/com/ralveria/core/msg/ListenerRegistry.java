/*
 * Creates an empty map from a key object to a set of message listeners when constructed.
 */
package com.ralveria.core.msg;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ListenerRegistry {

    private String tag = "qpz*MsgManager";
    private Map<Object, Set<MessageListener>> subscribers;

    public ListenerRegistry(){
        subscribers = new HashMap<>();
    }
}
