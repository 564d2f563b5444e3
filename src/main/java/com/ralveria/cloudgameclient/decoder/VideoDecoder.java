package com.ralveria.cloudgameclient.decoder;

import android.view.SurfaceView;

public interface VideoDecoder {

    int onVideoFrameReceived(byte[] buffer, int nFrameNumber, int timestampSec, int timestampFraction, int flags);

    int onCreate(SurfaceView surface, DecodeListener listener);

    int onDestroy();
}
