/*
 * Player screen that shows video on an AspectSurfaceView and decodes frames with a decoder chosen
 * by decodeType: 0 selects H264Decoder and any other value selects SoftwareDecoder. The decoder is
 * created when the surface first appears and receives frames through onVideoData. After each
 * completed decode it hides the loading view and calls sendResendRequest and updateFps. The audio
 * player is switched on and off together with the surface. onCreate drops a requested type 1 back
 * to 0 when the system codec list has no non-Google OMX codec.
 */
package com.ralveria.cloudgameclient.player;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ralveria.cloudgameclient.decoder.DecodeListener;
import com.ralveria.cloudgameclient.decoder.SoftwareDecoder;
import com.ralveria.cloudgameclient.decoder.VideoDecoder;
import com.calmetia.media.H264Decoder;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlayerActivitySW extends AbstractGamePlayer {
	private VideoDecoder decoder;
	private AspectSurfaceView videoView;

	private SurfaceHolder surfaceHolder = null;
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d("PlayerActivity", "surfaceCreated======");
			// The surface is cleared to black only for a non-zero decodeType, before the decoder
			// draws into it.
			if (decodeType != 0){
				Canvas canvas = holder.lockCanvas();
				canvas.drawColor(Color.BLACK);
				holder.unlockCanvasAndPost(canvas);
			}
			// The decoder object is kept when the surface is destroyed, and onCreate is called
			// again on it each time a new surface appears.
			if(decoder == null){
				if(decodeType == 0)
				{
						decoder = new H264Decoder();
				}
				else
					decoder = new SoftwareDecoder();
				
			}
			decoder.onCreate(videoView, new DecodeListener(){
				@Override
				public void onComplete() {
					// Exceptions thrown by these steps are swallowed so a failure does not end the
					// decode callback.
					try {
						PlayerActivitySW.this.hideLoadingLater();
						PlayerActivitySW.this.sendResendRequest();
						PlayerActivitySW.this.updateFps();
					}catch (Exception e) {
					}
				}
			});
			// The main thread starts only after the decoder exists, because onVideoData calls it
			// without a null check.
			PlayerActivitySW.this.startMainThread();
			synchronized (audioPlayer) {
				audioPlayer.setActive(true);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				// A failure in onDestroy skips the audio switch-off, because both steps share one
				// try block.
				decoder.onDestroy();
				synchronized (audioPlayer) {
					audioPlayer.setActive(false);
				}
			} catch (Exception e) {
			} 
		}
	};

	@Override
	protected void onVideoData(byte[] data, int size, int frameIdx) {
		decoder.onVideoFrameReceived(data, size, frameIdx,outputWidth,outputHeight);
	}

	@Override
	protected void onResolutionReady() {
	}

	// Looks for a non-Google OMX codec in the system codec list
	public boolean hasHardwareCodec() {
		boolean found = false;
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(
					"/system/etc/media_codecs.xml"));
		} catch (Exception e) {
		}

		// A missing or unreadable file leaves is null, and the method returns false.
		if (is != null) {
			XmlPullParser xpp;
			try {
				xpp = XmlPullParserFactory.newInstance().newPullParser();
				xpp.setInput(is, "UTF-8");

				// Walks the XML events until the document ends. found becomes true once any
				// MediaCodec tag's first attribute starts with "OMX." but not "OMX.google."; for
				// example, "OMX.google.h264.decoder" does not count.
				for (int cur = xpp.getEventType(); cur != XmlPullParser.END_DOCUMENT; cur = xpp
						.next()) {
					String tag = xpp.getName();
					switch (cur) {
					case XmlPullParser.START_TAG:
						// getAttributeValue(0) reads the first attribute by position, whatever its
						// name.
						if ("MediaCodec".equals(tag))
							if (xpp.getAttributeValue(0).startsWith("OMX.")
									&& !xpp.getAttributeValue(0).startsWith(
											"OMX.google.")) {
								found = true;
							}
					case XmlPullParser.END_TAG:
					}
				}
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return found;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoView = new AspectSurfaceView(this);
		setContentView(videoView);

		surfaceHolder = videoView.getHolder();
		// 添加回调
		surfaceHolder.addCallback(surfaceCallback);
		// setSecure exists from API 17; it keeps the video surface out of screenshots and
		// non-secure displays.
		if (Build.VERSION.SDK_INT >= 17) {
			videoView.setSecure(true);
		}
		// Only type 1 is checked; with no qualifying codec it falls back to 0, the H264Decoder
		// path.
		if (decodeType == 1) {
			if (!hasHardwareCodec()) {
				decodeType = 0;
			}
		}
		Log.i("PlayerActivity", "isSupportMediaCodecHardDecoder mCodectype=" + decodeType);
	}
	
    @Override
	protected void onDestroy() {

		// The finished flag is set before the activity is torn down.
		finished = true;
		super.onDestroy();
	}
}
