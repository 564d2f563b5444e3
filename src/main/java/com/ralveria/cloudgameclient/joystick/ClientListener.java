/*
 * Empty marker interface; SocketService passes an anonymous instance to ConnectionMonitor.start.
 */
package com.ralveria.cloudgameclient.joystick;

public interface ClientListener {
}
