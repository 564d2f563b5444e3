/*
 * One callback reporting an update stage, its result code and a message.
 */
package com.ralveria.c.update;

public interface UpdateEventListener {
    /**
     * @param state 结果
     */
    void onUpdateEvent(UpdateEvent event, UpdateEventType state, String msg);
}
