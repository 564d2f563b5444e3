/*
 * Decodes compressed audio frames, MP3 or AAC as picked by the stream header, on a background
 * thread and plays the PCM through a streaming AudioTrack. The call order is parseHeader, which
 * sets the format and block size, then start, which opens the native decoder, the buffers and the
 * track and launches the thread. After that, queueData feeds frames and stop ends playback. The
 * decode loop and releaseResources lock the same object, so the native decoder and the track are
 * never torn down during a decode. blockSize is 0 until parseHeader sets it, so start depends on
 * parseHeader running first.
 */
package com.ralveria.cloudgameclient.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class AudioPlayer implements Runnable {
    private AudioTrack audioTrack = null;
    private int sampleCount = 0;
    private float volume = 1.0F;
    private int sampleRate = 48000;
    private int channelCount = 2;
    private int bitsPerSample = 16;
    /**
     * Holds at most two pending frames, and add throws when it is full.
     */
    ArrayBlockingQueue<ByteBuffer> inputQueue = new ArrayBlockingQueue<>(2);
    private boolean stopped = false;
    /**
     * The first frame that decodes to output after initDecoder is thrown away rather than played.
     */
    private boolean firstFrame = true;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the player, so that
     * thread must have one.
     */
    private Handler handler = new Handler();
    private boolean finished = false;
    /**
     * While false, the loop still takes frames but drops them without decoding.
     */
    private boolean playing = false;
    /**
     * Set by parseHeader. For 19200, the output buffer is blockSize*4 = 76800 bytes and the track
     * buffer is blockSize*2 = 38400 bytes.
     */
    private int blockSize;
    private CodecType codecType = CodecType.MP3;

    private ByteBuffer outputBuffer;
    /**
     * A heap copy of outputBuffer, because the track is written through write(byte[], int, int).
     */
    private byte[] pcm;

    static {
        System.loadLibrary("mych_mp3");
        System.loadLibrary("mych_faad");
    }

    Thread decodeThread;

    private native int decodeAacSample(ByteBuffer input, int offset, int length, ByteBuffer output, int outputCapacity);

    private native int decodeSample2(ByteBuffer input, int offset, int length, ByteBuffer output, int outputCapacity);

    /**
     * Anything other than AAC takes the MP3 path. run treats a positive result as the number of
     * PCM bytes written from the start of output.
     */
    private int decodeFrame(ByteBuffer input, int offset, int length, ByteBuffer output, int outputCapacity) {
        int result;
        switch (codecType) {
            case MP3:
                result = decodeSample2(input, offset, length, output, outputCapacity);
                break;
            case AAC:
                result = decodeAacSample(input, offset, length, output, outputCapacity);
                break;
            default:
                result = decodeSample2(input, offset, length, output, outputCapacity);
                break;
        }
        return result;
    }

    /**
     * A negative result means failure, and start then returns -1. The AAC decoder is the only one
     * that receives the sample rate and channel count.
     */
    private int initDecoder() {
        this.firstFrame = true;
        int result;
        switch (codecType) {
            case MP3:
                result = this.initLameDecode();
                break;
            case AAC:
                result = this.initFaadDecode(this.sampleRate, this.channelCount);
                break;
            default:
                result = this.initLameDecode();
                break;
        }
        return result;
    }

    /**
     * Picks the decoder from the current codecType, so codecType must not change between start and
     * release.
     */
    private void deinitDecoder() {
        switch (codecType) {
            case MP3:
                this.deinitLameDecode();
                break;
            case AAC:
                this.deinitFaadDecode();
                break;
            default:
                this.deinitLameDecode();
                break;
        }
    }

    private native void deinitLameDecode();

    private synchronized void releaseResources() {
        // Runs once: from the end of run, or from stop's delayed check if the thread has not ended.
        if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            return;
        }
        // Getting here means the track has not been released yet. release() leaves it in
        // STATE_UNINITIALIZED, and the check above uses that to turn a second call into a no-op.
        this.deinitDecoder();
        if (this.outputBuffer != null) {
            this.outputBuffer.clear();
        }
        if (this.audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
        }
    }

    private native void deinitFaadDecode();

    private native int initFaadDecode(int sampleRate, int channelCount);

    private native int initLameDecode();

    public int start() {
        Log.d("AudioPlayer", "audio player start");
        int result;
        if (this.initDecoder() < 0) {
            Log.e("AudioPlayer", "initLameDecode failed!");
            result = -1;
        } else {
            // 2 bytes per sample times 2 channels per frame of blockSize samples.
            this.outputBuffer = ByteBuffer.allocateDirect(this.blockSize * 2 * 2);
            this.pcm = new byte[this.outputBuffer.capacity()];
            // The track is always stereo 16-bit at sampleRate. Of the header fields, only
            // channelCount reaches the AAC decoder.
            this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, this.blockSize * 2, AudioTrack.MODE_STREAM);
            this.audioTrack.play();
            // Resetting these flags lets the player start again after a stop.
            this.stopped = false;
            this.finished = false;

            decodeThread = new Thread(this);
            decodeThread.start();
            result = 0;
        }

        return result;
    }

    public void setCodecType(CodecType codecType) {
        this.codecType = codecType;
    }

    /**
     * Reads 16 bytes from the buffer's current position in its byte order: short channels, int
     * rate, one skipped int, short bits, short block and short encodeType. A non-positive field
     * keeps the earlier value, except block, which falls back to 19200. An encodeType above 0
     * selects AAC; anything else selects MP3.
     */
    public void parseHeader(ByteBuffer header) {
        short channels = header.getShort();
        int rate = header.getInt();
        // skipped header field
        header.getInt();
        short bits = header.getShort();
        short block = header.getShort();
        short encodeType = header.getShort();
        if (encodeType > 0) {
            this.setCodecType(CodecType.AAC);
        } else {
            this.setCodecType(CodecType.MP3);
        }

        if (channels > 0) {
            this.channelCount = channels;
        }

        if (rate > 0) {
            this.sampleRate = rate;
        }

        if (bits > 0) {
            this.bitsPerSample = bits;
        }
        if (block <= 0) {
            this.blockSize = 19200;
        } else {
            this.blockSize = block;
        }

        Log.d("AudioPlayer", "channel=[" + this.channelCount + "], mSampleRate=[" + this.sampleRate + "], mBitsPerSample=[" + this.bitsPerSample + "] mBlockSize:" + this.blockSize + ", encodeType=" + encodeType);
    }

    public void setActive(boolean playing) {
        this.playing = playing;
    }

    /**
     * Copies the bytes into a new direct buffer, so the caller may reuse its array. The native
     * call reads from offset 0 over the buffer's capacity, so the position left by put does not
     * matter. A length of 0 or less is ignored, which also keeps zero-capacity buffers reserved as
     * the stop marker. When the queue is full, add throws and the catch clears the queue, dropping
     * both pending frames and the new one.
     */
    public void queueData(byte[] data, int offset, int length) {
        if (length > 0) {
            try {
                ByteBuffer audioBuffer = ByteBuffer.allocateDirect(length);
                audioBuffer.put(data, offset, length);
                this.inputQueue.add(audioBuffer);
            } catch (Exception e) {
                inputQueue.clear();
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        stopped = true;
        ByteBuffer buffer = ByteBuffer.allocateDirect(0);
        // A full queue needs no end marker: the decode thread sees stopped after its next buffer.
        inputQueue.offer(buffer);
        // After 1000 ms on the handler's thread, releases resources only if run has not finished.
        // A later call from run then returns early through the state check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    releaseResources();
                    Log.i("AudioPlayer", "deinitEcoder mExitRun FALSE !");
                }
            }
        }, 1000);
    }

    @Override
    public void run() {
        ByteBuffer buffer;

        while (!stopped) {
            try {
                // Blocks until a frame or the stop marker arrives.
                buffer = inputQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            if (buffer != null && buffer.capacity() == 0) {
                break;
            }

            synchronized (this) {
                if (playing) {
                    // The whole buffer is passed as the input, from offset 0 to its capacity.
                    int bytes = decodeFrame(buffer, 0, buffer.capacity(), outputBuffer, outputBuffer.capacity());

                    if (bytes > 0) {
                        if (firstFrame) {
                            outputBuffer.clear();
                            firstFrame = false;
                        } else {
                            // get advances the position by the bytes read. Without the rewind, the
                            // next frame would be read starting at the previous count.
                            outputBuffer.rewind();
                            outputBuffer.get(pcm, 0, bytes);
                            audioTrack.write(pcm, 0, bytes);
                        }
                    }
                }
            }

            buffer.clear();
        }
        // Set before releasing, so stop's delayed check skips its own release.
        finished = true;
        releaseResources();
    }

    public enum CodecType {
        MP3,
        AAC
    }
}
