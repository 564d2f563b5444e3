package com.ralveria.cloudgameclient.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Decodes the H264 stream with the system MediaCodec ("video/avc") straight into the view's
 * Surface; used for the hardware decode types 1 to 3. The codec is set up on the first frame,
 * with the output size the server gave (1280x720 until it has given one), and each frame is
 * queued and the decoded ones rendered on the receiving thread.
 */
public class SoftwareDecoder implements VideoDecoder {
    private static final String TAG = "SoftwareDecoder";
    private static final String MIME_TYPE = "video/avc";
    /**
     * 100000 µs, so the decoder waits up to 100 ms for a free input buffer.
     */
    private static final long TIMEOUT_US = 100000;

    private MediaCodec codec;
    private Surface surface;
    private DecodeListener listener;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    @Override
    public synchronized int onCreate(SurfaceView view, DecodeListener listener) {
        this.surface = view.getHolder().getSurface();
        this.listener = listener;
        return 0;
    }

    @Override
    public synchronized int onVideoFrameReceived(byte[] buffer, int offset, int count, int outputWidth, int outputHeight) {
        // Frames before onCreate or after onDestroy are not decoded.
        if (listener == null) {
            return -1;
        }
        try {
            if (codec == null) {
                MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE,
                        outputWidth > 0 ? outputWidth : 1280, outputHeight > 0 ? outputHeight : 720);
                codec = MediaCodec.createDecoderByType(MIME_TYPE);
                // Configuring with the surface makes output buffers render there. This needs the
                // surface from onCreate.
                codec.configure(format, surface, null, 0);
                codec.start();
            }
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffers()[index];
                input.clear();
                // A frame larger than the buffer throws. That is caught below, and the frame gives
                // -1.
                input.put(buffer, offset, count);
                // Presentation time is in microseconds, taken from nanoTime.
                codec.queueInputBuffer(index, 0, count, System.nanoTime() / 1000, 0);
            } else {
                Log.w(TAG, "no input buffer, frame dropped");
            }
            // Every frame the codec has ready is rendered to the surface and reported.
            int outIndex;
            // A timeout of 0 keeps this from blocking. Negative status codes other than try-again
            // are passed over and the loop goes on.
            while ((outIndex = codec.dequeueOutputBuffer(bufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (outIndex >= 0) {
                    // true renders the frame to the surface, so onComplete fires zero or more
                    // times per call.
                    codec.releaseOutputBuffer(outIndex, true);
                    listener.onComplete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "decode failed: " + e);
            return -1;
        }
        return 0;
    }

    @Override
    public synchronized int onDestroy() {
        if (codec != null) {
            try {
                // stop can throw from an error state; release still runs afterwards.
                codec.stop();
            } catch (Exception e) {
                Log.e(TAG, "stop failed: " + e);
            }
            codec.release();
            codec = null;
        }
        surface = null;
        // With the listener cleared, later frames return -1 until onCreate runs again.
        listener = null;
        return 0;
    }
}
