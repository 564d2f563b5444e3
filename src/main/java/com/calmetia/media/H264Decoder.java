package com.calmetia.media;

import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ralveria.cloudgameclient.decoder.DecodeListener;
import com.ralveria.cloudgameclient.decoder.VideoDecoder;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Decodes H264 frames in native code on a worker thread and renders them into a SurfaceView.
 */
public class H264Decoder implements VideoDecoder {
	static {
        System.loadLibrary("videodecoder");
    }
	//define the color format
	public static final int COLOR_FORMAT_YUV420 = 0;
	public static final int COLOR_FORMAT_RGB565LE = 1;
	public static final int COLOR_FORMAT_BGR32 = 2;	

	private static final int BUFFER_NUM = 2;	//queue capacity, put blocks when full
	
	//Lock and queue
	private static Object mSyncVideo = new Object();
	/**
	 * Holds at most BUFFER_NUM frames; the receiving thread blocks in put while the decoder is
	 * behind.
	 */
	ArrayBlockingQueue<ByteBuffer> queue = new ArrayBlockingQueue<ByteBuffer>(BUFFER_NUM);
		
	//control flags
	volatile boolean mRunning;
	private boolean m_bReady = false;
	
	//render target
	private SurfaceView  mSurfaceView;
	private View         mView;
	private SurfaceHolder mSurfaceHolder;
	private Surface 	 mSurface;
	private DecodeListener   mDecoderCallBack;
	
	//Native context pointer
    private long nativeContext_ = 0;
  
//Java paramter
    private String TAG = "H264Decoder";
    private Thread mVideoDecodeThread;
    private int cdata;

    public native void   nativeInit(int color_format);
    public native void  nativeDestroy(); 
    public native int   nativeSetView();
	public native int   nativeSetViewSize(int width, int height);
	public native void  nativeViewUpdate();
	public native long  decodeFrameToDirectBuffer(ByteBuffer frameBuffer, ByteBuffer yvuBuffer, ByteBuffer extradata);
	public native int   getOutputByteSize();
	public native int   getLineSize(int i);
	public native int   getWidth();
	public native int   getHeight();
	public native int   consumeNalUnitsFromDirectBuffer(ByteBuffer frameBuffer, int index, long pts);
	public native boolean isFrameReady();
	
	 @Override
	 protected void finalize() throws Throwable {
		super.finalize();
	 }
	 
	/* Init the native decoder, set the render view and start the decode thread */
    @Override
    public int onCreate(SurfaceView v, DecodeListener dc){
		// Runs under the same lock as decoding and onDestroy, so the native context is not torn
		// down while a frame is being decoded.
		synchronized(mSyncVideo) {
			mSurfaceView = v;
			mDecoderCallBack = dc;
			nativeInit(COLOR_FORMAT_YUV420);
	        setViewInternal(mSurfaceView);
	        setReady(true);
	        // mRunning must be true before the thread starts, or the loop exits at once.
	        setRunning(true);
	        mVideoDecodeThread = new Thread(new VideoDecodeRunnble());
	        mVideoDecodeThread.start();
		}
        return 0;
    }


	/**
	 * Stop decode, and release corresponding resources.
	 * @return 0
	 */
	@Override
	public int onDestroy() {
		synchronized(mSyncVideo) {
			// Clearing ready stops later frames from reaching the native decoder after
			// nativeDestroy. The interrupt ends the thread's take on an empty queue.
			setRunning(false);
			setReady(false);
			nativeDestroy();
			mVideoDecodeThread.interrupt();
		}
		return 0;
	}
	
	/* Copy the received frame data into a direct buffer and queue it for the decode thread. */
    @Override
    public int onVideoFrameReceived(byte[] videoBuf, int offset, int count, int outputWidth, int outputHeight) {
    	// A direct buffer is used so native code can read the bytes; a new one is allocated for
    	// each frame.
    	ByteBuffer buffer = ByteBuffer.allocateDirect(count);
		buffer.put(videoBuf, offset, count);
    	
		try {
			queue.put(buffer);
		} catch (InterruptedException e) {
			// On interrupt the frame is dropped and the call still returns 0.
			e.printStackTrace();
		}
		
		return 0;
    	
    }
    
    
	public void setReady(boolean bReady){
		m_bReady = bReady;
	}
	
    public boolean getReady(){
    	return m_bReady;
    }

    public void setRunning(boolean flag) {
		mRunning = flag;
	}
	
    /* Set view and surface to render results to the view. */
    public void setViewInternal(View v){
        mView = v;

        // Only a SurfaceView provides a Surface; for other views mSurface keeps its previous
        // value.
        if(mView instanceof SurfaceView) {
            mSurfaceHolder = ((SurfaceView)mView).getHolder();
            if (mSurfaceHolder != null){
                mSurface = mSurfaceHolder.getSurface();                
            }else{
                mSurface = null;
            }   
        }
        nativeSetView();
    }	
    
    
    class VideoDecodeRunnble implements Runnable{

		@Override
		public void run() {
			while(mRunning){
				ByteBuffer buffer_native = null;
				try {
					buffer_native = queue.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				synchronized(mSyncVideo){
					if(getReady()){
						/* decode the data */
						consumeNalUnitsFromDirectBuffer(buffer_native, buffer_native.capacity(), System.currentTimeMillis());
						if(isFrameReady()){
							/* Render the frame */
		                	nativeViewUpdate();
		                }else{
		                	System.out.println("frame not ready");
		                }
					}
				}
				// The callback fires for every dequeued frame, even when not ready or when no
				// frame was produced.
				mDecoderCallBack.onComplete();
			}
			Log.d(TAG, "VideoDecodeRunnble nativeDestroy-----");
		}   	
    }
   
}
