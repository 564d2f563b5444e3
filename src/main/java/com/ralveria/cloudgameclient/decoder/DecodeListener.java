/*
 * A callback with a single no-argument method, handed to VideoDecoder.onCreate.
 */
package com.ralveria.cloudgameclient.decoder;

public interface DecodeListener {

    void onComplete();
}
