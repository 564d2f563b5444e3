/*
 * A socket message with a priority level; the constructor's level replaces the default 2.
 */
package com.ralveria.cloudgameclient.joystick;

import com.ralveria.core.msg.SocketMessage;

public class PrioritizedPair extends SocketMessage {
    public int priority=2;
    public PrioritizedPair(Object key,Object value,int level){
        super(key,value);
        priority=level;
    }
}
