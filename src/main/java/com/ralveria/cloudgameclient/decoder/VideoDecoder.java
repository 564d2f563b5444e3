/*
 * The video decoder contract: onCreate binds a SurfaceView and a listener, onVideoFrameReceived
 * feeds byte ranges, and onDestroy ends it.
 */
package com.ralveria.cloudgameclient.decoder;

import android.view.SurfaceView;

public interface VideoDecoder {

    int onVideoFrameReceived(byte[] buffer, int offset, int count, int outputWidth, int outputHeight);

    int onCreate(SurfaceView view, DecodeListener listener);

    int onDestroy();
}
