/*
 * Runs a cloud-game streaming session as a libGDX Android activity: it fetches launch info over
 * HTTP, opens a TCP link to the game host and reads little-endian length-prefixed frames. Video
 * goes to the onVideoData hook, audio to AudioPlayer, and a resolution frame can switch video to a
 * UDP receiver. Key, gamepad, mouse and socket-message input is packed into small little-endian
 * packets, and all of it is written by one looper thread, SendThread. The finished flag stops
 * every loop and streaming decides whether input is forwarded or left to the platform. A subclass
 * must call setContentView, which builds keyFilter, the views and keyRemap, before startMainThread
 * and before any input arrives.
 */
package com.ralveria.cloudgameclient.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.ralveria.R;
import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.DelayedTask;
import com.ralveria.core.common.UiConstants;
import com.ralveria.core.msg.MessageCenter;
import com.ralveria.core.msg.MessageListener;
import com.ralveria.core.msg.MessageType;
import com.ralveria.core.msg.SocketMessage;
import com.ralveria.core.msg.event.AppStateMessage;
import com.ralveria.cloudgameclient.activity.SettingBridge;
import com.ralveria.cloudgameclient.decoder.AudioPlayer;
import com.ralveria.cloudgameclient.player.scene.SpineGame;
import com.ralveria.util.DeviceInfo;
import com.ralveria.util.LogUtils;
import com.ralveria.widget.ToastUtils;
import com.ralveria.widget.dialog.listener.DialogListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable: run() is the network body started by startMainThread, and it ends the activity through
 * MSG_EXIT_GAME when the receive loop stops.
 */
@SuppressLint("NewApi")
public abstract class AbstractGamePlayer extends AndroidApplication implements Runnable {
	/**
	 * Set by readResolution from two little-endian shorts in a 0x1e frame. They are static, so
	 * every instance and any other class reads the same values.
	 */
	public static int outputWidth = 0, outputHeight = 0;//控制输出压缩的宽高
	/**
	 * Read from the 0x28 mouse-config frame; the cursor thread clamps the cursor to 0..gameWidth
	 * and 0..gameHeight.
	 */
	public static int gameWidth = 0, gameHeight = 0;//游戏分辨率宽高
	/**
	 * Taken from the "decodeType" intent extra (default 1) in onCreate and shown in the stats
	 * line.
	 */
	public static int decodeType = 1;
	/**
	 * Obtained in onCreate; every pad lookup, player-index mapping and vibration goes through it.
	 */
	private GamePadManager gamePadManager;

	/**
	 * Holds the play-time budget. mode picks which of the three second counts scheduleTimeWarning
	 * uses, and onCreate always sets MODE_TIME from the "time" extra.
	 */
	public static class PlayTime implements Serializable {
		public PlayMode mode;
		public int remainingSeconds, autoSeconds, trySeconds;
	}

	/**
	 * What-codes dispatched by uiHandler; each must stay distinct because the switch selects on
	 * the value alone.
	 */
	private final static int MSG_SHOW_TOAST = 0x01;
	private final static int MSG_EXIT_GAME = 0x02;
	private final static int MSG_UPDATE_FPS = 0x08;
	private final static int MSG_TICK_TIME = 0x07;
	private final static int MSG_SPEED_UNSTABLE = 0x03;
	private final static int MSG_BASE_TIMER = 0x04;
	private final static int MSG_BASE_OVERTIME = 0x06;
	/**
	 * Written by the NetSpeedMonitor callback once the L2/R2 sequence enables stats; until then
	 * string concatenation prints it as "null".
	 */
	private String networkSpeed;
	private TextView statsView;
	private NetSpeedMonitor speedMonitor;

	/**
	 * Bound in receiveUdpPackets and closed when its loop ends.
	 */
	private DatagramSocket udpSocket;
	/**
	 * Started in onCreate; sendPacket posts every outbound byte array to its handler.
	 */
	private SendThread sendThread;
	private Thread mainThread, udpThread;
	private boolean loadingShown;
	private Music bgMusic;
	/**
	 * Repeating three-minute check in onCreate that compares lastInputTime against now; cancelled
	 * in onStop.
	 */
	private DelayedTask idleTimer;
	/**
	 * The libGDX scene built in setContentView. It also sees every key first, and a true return
	 * from dispatchKey swallows the key before it is sent.
	 */
	private SpineGame keyFilter;
	/**
	 * From the "tips" intent extra, passed to keyFilter.setArgs before the GL view is created.
	 */
	private String[] tips;
	protected String gameUrl, gameIp, sessionId;
	protected int gamePort;

	/**
	 * gameView is the libGDX surface under the subclass layout contentView; hideLoadingLater hides
	 * it once streaming starts.
	 */
	protected View gameView, contentView;
	/**
	 * Stamped by key, generic-motion and socket input; the idle timer fires a timeout dialog when
	 * it is three minutes old.
	 */
	private long lastInputTime = 0;
	/**
	 * Both come from the server's 0x28 frame; the value 1 turns the right-stick cursor on, and the
	 * second forces hat handling on every motion sample.
	 */
	private byte mouseEnabled = 0;
	private byte gamepadEnabled = 0;
	/**
	 * Cursor position in game coordinates, starting at (500, 500); cursorDeltaX/Y hold the last
	 * right-stick axes and the cursor thread applies them every 40 ms.
	 */
	private float cursorX = 500, cursorY = 500;
	private float cursorDeltaX = 0, cursorDeltaY = 0;
	/**
	 * Last axis values per player index 0..3, compared with each new sample to flag which control
	 * group changed.
	 */
	private float[] leftStickX = {0, 0, 0, 0}, leftStickY = {0, 0, 0, 0},
			hatX = {0, 0, 0, 0}, hatY = {0, 0, 0, 0},
			rightStickX = {0, 0, 0, 0}, rightStickY = {0, 0, 0, 0},
			leftTrigger = {0, 0, 0, 0}, rightTrigger = {0, 0, 0, 0};

	/**
	 * Used as the number of change flags per player row in buttonState, which also has four
	 * columns.
	 */
	private final int padCount = 4;
	/**
	 * buttonState[player][group] is 1 when that group changed in the latest sample and -1
	 * otherwise; groups are 0 hat, 1 left stick, 2 right stick, 3 triggers.
	 */
	private byte[][] buttonState = {
			{-1, -1, -1, -1},
			{-1, -1, -1, -1},
			{-1, -1, -1, -1},
			{-1, -1, -1, -1}
	};

	private Thread mouseThread;
	/**
	 * Shared by onCreate, scheduleTimeWarning and the MSG_TICK_TIME handler, all of which run on
	 * the main thread except scheduleTimeWarning, which runs on the main network thread.
	 */
	private PlayTime playTime = new PlayTime();

	/**
	 * Header fields of the latest video and audio frames; the video timestamp above 300 raises the
	 * unstable-speed toast.
	 */
	protected int videoTimestamp = 0, videoFrameIndex = 0;
	protected int audioTimestamp = 0, audioFrameIndex = 0;
	/**
	 * Shows 30 until updateFps measures the first full second.
	 */
	protected int fps = 30;
	protected long fpsTimestamp = 0;
	protected int frameCount = 0;
	/**
	 * Once true, checkCheatCode is no longer called and updateFps starts counting frames.
	 */
	private boolean statsVisible = false;
	/**
	 * True when the saved protocol mode is 1; then a 0x1e frame also starts the UDP receiver.
	 */
	private boolean udpEnabled = false;
	private Socket tcpSocket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	/**
	 * Shared stop flag read by the TCP, UDP and cursor loops and the tick handler; set by
	 * exitPlayer and onStop.
	 */
	protected boolean finished = false;
	/**
	 * Set only when receiveTcpPackets begins. Before that, input goes to the platform and the
	 * 30-second timer in setContentView closes the activity.
	 */
	private boolean streaming = false;
	private Map<Integer, Integer> keyRemap = null;
	/**
	 * Factors from screen pixels to the fixed 1280x720 space, set in setContentView.
	 */
	private float scaleX = 0, scaleY = 0;
	/**
	 * Last pointer and scroll positions sent; -1 makes the first event always go out, and equal
	 * positions are skipped.
	 */
	private int lastPointerX = -1, lastPointerY = -1;
	private int lastScrollX = -1, lastScrollY = -1;
	/**
	 * Progress through the L2/R2 key sequence, 0 to 11.
	 */
	private int cheatStep = 0;
	private Runnable udpRunnable = new Runnable() {
		@Override
		public void run() {
			receiveUdpPackets();
		}
	};
	/**
	 * Created during construction of the activity on the main thread, so its messages run there;
	 * background threads post to it to touch views or finish.
	 */
	protected Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			Log.d("player*AbstractGamePlayer", "handleMessage what=" + msg.what);
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				showToast((String) msg.obj, 3000);
				break;
			case MSG_EXIT_GAME:
				exitPlayer();
				break;
			case MSG_SPEED_UNSTABLE:
				showToast(getString(R.string.play_speed_unstable), 3000);
				break;
			case MSG_BASE_TIMER:
				showToast("游戏时间不足", 3000);
				setResult(UiConstants.Flags.STYLE_SEVEN);
				exitPlayer();
				break;
			case MSG_BASE_OVERTIME:
				exitPlayer();
				break;
			case MSG_TICK_TIME:
				// Each tick charges 60 seconds, then caps the rest at 300. With 1200 left the
				// first tick gives 1140, capped to 300, which is not below 300, so no toast; the
				// next tick gives 240 and warns about 240/60+1 = 5 minutes.
				playTime.remainingSeconds -= 60;
				if (playTime.remainingSeconds > 300) {
					playTime.remainingSeconds = 300;
				}
				if (!finished) {
					Log.d("player*AbstractGamePlayer", "remainder time is " + playTime.remainingSeconds + " seconds");
					// A budget at or below zero goes through MSG_BASE_TIMER, which sets result
					// STYLE_SEVEN and exits.
					if (playTime.remainingSeconds <= 0) {
						Message message = Message.obtain();
						message.what = MSG_BASE_TIMER;
						uiHandler.sendMessage(message);
					} else {
						if (playTime.remainingSeconds < 300) {
							Log.d("player*AbstractGamePlayer", "remainder time is " + playTime.remainingSeconds + " seconds");
							showToast("当前剩余时间还剩" + (playTime.remainingSeconds / 60 + 1)
									+ "分钟，请及时存档以防记录丢失", 60000);
						}
						// While the budget lasts the handler re-posts itself every 60 seconds, and
						// it stops once finished is set.
						Message message = Message.obtain();
						message.what = MSG_TICK_TIME;
						uiHandler.sendMessageDelayed(message, 60 * 1000);
					}
				}
				break;

			case MSG_UPDATE_FPS:
				// The stats view starts INVISIBLE and is shown on the first update.
				if (statsView.getVisibility() != View.VISIBLE) {
					statsView.setVisibility(View.VISIBLE);
				}

				statsView.setText("帧率：" + fps + " 解码类型：" + decodeType + " 网速：" + networkSpeed
						+ " 操作系统版本=" + DeviceInfo.getInstance(AbstractGamePlayer.this).getOsVersion()
						+ " Productdevice=" + DeviceInfo.getInstance(AbstractGamePlayer.this).getProductDevice()
						+ " Vendor=" + DeviceInfo.getInstance(AbstractGamePlayer.this).getVendor());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads one axis of the sample at historyPos, or the current sample when historyPos is
	 * negative. It returns 0 when the device has no range for that axis, when no pad state exists
	 * for the device, or when the value is within the flat band: with flat 0.1, a reading of 0.05
	 * becomes 0 and -0.3 passes through.
	 */
	private float readAxis(MotionEvent event, InputDevice inDevice, int axis, int historyPos) {
		InputDevice.MotionRange range = inDevice.getMotionRange(axis, event.getSource());
		if (range != null) {
			if (gamePadManager.getGamePad(event.getDeviceId()) == null) {
				Log.e("player*AbstractGamePlayer", "gamePad == null");
				return 0;
			}
			float flat = range.getFlat();

			float value = historyPos < 0 ? event.getAxisValue(axis) : event
					.getHistoricalAxisValue(axis, historyPos);
			if (Math.abs(value) > flat) {
				return value;
			}
		}
		return 0;
	}

	/**
	 * Applies keyRemap only on API 19 or later, where InputDevice reports product and vendor ids,
	 * and only for the one product/vendor pair tested below. keyRemap must already be built by
	 * setContentView.
	 */
	private int remapKeyCode(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (Build.VERSION.SDK_INT >= 19) {
			InputDevice device = InputDevice.getDevice(event.getDeviceId());
			if (device != null) {
				int productid = device.getProductId();
				int vendorid = device.getVendorId();
				if (productid == 1476 && vendorid == 1356) {
					if (keyRemap.containsKey(keyCode)) {
						keyCode = keyRemap.get(keyCode);
					}
				}
			}
		}
		return keyCode;
	}

	//依次交替按下L2、R2打开状态显示
	private void checkCheatCode(int keyCode) {
		// Each case accepts one key, and pairs of steps want the same key, so the full run is L2
		// L2 R2 R2 L2 L2 R2 R2 L2 L2 R2; any other key resets to 0.
		switch (cheatStep) {
		case 0:
		case 1:
			if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
				cheatStep++;
			} else {
				cheatStep = 0;
			}
			break;
		case 2:
		case 3:
			if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
				cheatStep++;
			} else {
				cheatStep = 0;
			}
			break;
		case 4:
		case 5:
			if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
				cheatStep++;
			} else {
				cheatStep = 0;
			}
			break;
		case 6:
		case 7:
			if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
				cheatStep++;
			} else {
				cheatStep = 0;
			}
			break;
		case 8:
		case 9:
			if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
				cheatStep++;
			} else {
				cheatStep = 0;
			}
			break;
		case 10:
		case 11:
			if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
				cheatStep++;
			} else {
				cheatStep = 0;
			}
			break;
		default:
			cheatStep = 0;
			break;
		}
		// Reaching step 11 turns stats on and starts the speed monitor. Because dispatchKeyEvent
		// stops calling this once statsVisible is true, this happens once.
		if (cheatStep == 11) {
			statsVisible = true;
			speedMonitor = new NetSpeedMonitor(this, new NetSpeedMonitor.SpeedListener() {
				@Override
				public void onSpeed(String speed) {
					networkSpeed = speed;
				}
			});
			speedMonitor.start();
		}
	}

	/**
	 * Turns an eight-way direction into four held flags and sends a pad key event only for flags
	 * that change. The stick id goes in the upper 16 bits of the key code. The stored flags in the
	 * pad's ButtonState are the previous state the edges are measured against.
	 */
	private void applyStickState(int playerIndex, byte stick, int action, int dir) {
		GamePadState gamePadState = gamePadManager.getGamePad(playerIndex);
		if (gamePadState == null) {
			Log.e("player*AbstractGamePlayer", "gamePad == null");
			return;
		}

		GamePadState.ButtonState stickState = gamePadState.getState(stick);
		if (stickState == null) {
			Log.e("player*AbstractGamePlayer", "stick == null");
			return;
		}

		boolean left = stickState.left, right = stickState.right,
				up = stickState.up, down = stickState.down;
		// Direction codes run clockwise from 1 up-right through 2 right, 4 down and 6 left to 8
		// up; 0 is centre and clears all four.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN: {
			switch (dir) {
			case 0:
				up = false;
				right = false;
				left = false;
				down = false;
				break;
			case 1:
				up = true;
				right = true;
				left = false;
				down = false;
				break;
			case 2:
				up = false;
				right = true;
				left = false;
				down = false;
				break;
			case 3:
				up = false;
				right = true;
				left = false;
				down = true;
				break;
			case 4:
				up = false;
				right = false;
				left = false;
				down = true;
				break;
			case 5:
				up = false;
				right = false;
				left = true;
				down = true;
				break;
			case 6:
				up = false;
				right = false;
				left = true;
				down = false;
				break;
			case 7:
				up = true;
				right = false;
				left = true;
				down = false;
				break;
			case 8:
				up = true;
				right = false;
				left = false;
				down = false;
				break;
			default:
				break;
			}
			break;
		}
		// On release, a key-up is sent for every direction held in the stored state before all
		// four flags are cleared.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			if (stickState.left) {
				// Shifting by 16 keeps the stick id apart from the Android key code; with stick 0,
				// the value equals the plain key code.
				sendKeyEvent(playerIndex, (stick << 16) | KeyEvent.KEYCODE_DPAD_LEFT, false, true);
			}
			if (stickState.right) {
				sendKeyEvent(playerIndex, (stick << 16) | KeyEvent.KEYCODE_DPAD_RIGHT, false, true);
			}
			if (stickState.up) {
				sendKeyEvent(playerIndex, (stick << 16) | KeyEvent.KEYCODE_DPAD_UP, false, true);
			}
			if (stickState.down) {
				sendKeyEvent(playerIndex, (stick << 16) | KeyEvent.KEYCODE_DPAD_DOWN, false, true);
			}
			up = false;
			right = false;
			left = false;
			down = false;
			break;
		}
		default:
			break;
		}

		// Only changed flags are sent, so holding one direction across many MOVE samples produces
		// one key-down.
		if (up != stickState.up) {
			sendKeyEvent(playerIndex, (stick << 16) | KeyEvent.KEYCODE_DPAD_UP, up, true);
		}
		if (down != stickState.down) {
			sendKeyEvent(playerIndex, (stick << 16) | KeyEvent.KEYCODE_DPAD_DOWN, down, true);
		}
		if (left != stickState.left) {
			sendKeyEvent(playerIndex, (stick << 16) | KeyEvent.KEYCODE_DPAD_LEFT, left, true);
		}
		if (right != stickState.right) {
			sendKeyEvent(playerIndex, (stick << 16) | KeyEvent.KEYCODE_DPAD_RIGHT, right, true);
		}
		// Saved so the next call compares against this sample.
		stickState.up = up;
		stickState.down = down;
		stickState.left = left;
		stickState.right = right;
	}

	/**
	 * Maps hover, exit and scroll positions into the 1280x720 space and sends them as mouse
	 * packets. Enter and exit also send key code 1 as a non-pad key event, up on enter and down on
	 * exit.
	 */
	private void handleMouseEvent(MotionEvent event) {
		int x = 0, y = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_HOVER_ENTER:
			// With a 1920-pixel-wide screen scaleX is 1280/1920, so x = 960 becomes 640.
			x = (int) (event.getX() * scaleX);
			y = (int) (event.getY() * scaleY);
			sendMouseEvent((byte) 6, 0, x, y);
			sendKeyEvent(-1, 1, false, false);
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
			x = (int) (event.getX() * scaleX);
			y = (int) (event.getY() * scaleY);
			sendMouseEvent((byte) 5, 0, x, y);
			sendKeyEvent(-1, 1, true, false);
			break;
		case MotionEvent.ACTION_HOVER_MOVE:
			x = (int) (event.getX() * scaleX);
			y = (int) (event.getY() * scaleY);
			// Skips moves that land on the same scaled pixel, which cuts repeats from sub-pixel
			// motion.
			if (x == lastPointerX && y == lastPointerY) {
				break;
			}
			lastPointerX = x;
			lastPointerY = y;
			sendMouseEvent((byte) 7, 0, x, y);
			break;
		case MotionEvent.ACTION_SCROLL:
			x = (int) (event.getX() * scaleX);
			y = (int) (event.getY() * scaleY);
			if (x == lastScrollX && y == lastScrollY) {
				break;
			}
			lastScrollX = x;
			lastScrollY = y;
			sendMouseEvent((byte) 12, 0, x, y);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the stats line at the top-left, hidden until the first MSG_UPDATE_FPS.
	 */
	private void addStatsView(ViewGroup parent) {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		statsView = new TextView(this);
		statsView.setText("帧率：" + fps + " 解码类型：" + decodeType + " 网速：" + networkSpeed
				+ " 操作系统版本=" + DeviceInfo.getInstance(this).getOsVersion()
				+ " Productdevice=" + DeviceInfo.getInstance(this).getProductDevice()
				+ " Vendor=" + DeviceInfo.getInstance(this).getVendor());
		statsView.setTextSize(20);
		statsView.setPadding(50, -1, -1, -1);
		statsView.setVisibility(View.INVISIBLE);
		param.gravity = Gravity.TOP | Gravity.LEFT;
		parent.addView(statsView, param);
		statsVisible = false;
	}

	/**
	 * The buffer sits just after the type byte; width then height are read as little-endian shorts
	 * before the subclass hook runs.
	 */
	private void readResolution(ByteBuffer buffer) {
		outputWidth = buffer.getShort();
		outputHeight = buffer.getShort();
		Log.d("player*AbstractGamePlayer", "OUTPUT_WIDTH=[" + outputWidth
				+ "], OUTPUT_HEIGHT=[" + outputHeight + "]");
		onResolutionReady();
	}

	/**
	 * Queues the bytes on SendThread with what 1, which is the only code its handler writes;
	 * writes therefore happen on one thread in post order.
	 */
	private void sendPacket(byte[] bytes) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = bytes;
		sendThread.handler.sendMessage(message);
	}

	/**
	 * Sends the four arrows as pad keys for player 0 and turns centre and enter into BUTTON_A. It
	 * returns false for any other key so the caller tries other paths. MotionEvent.ACTION_DOWN and
	 * KeyEvent.ACTION_DOWN are both 0, so the comparison works on key actions.
	 */
	private boolean dispatchDpadKey(int keyCode, int action) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			sendKeyEvent(-1, keyCode, action == MotionEvent.ACTION_DOWN, true);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			sendKeyEvent(-1, KeyEvent.KEYCODE_BUTTON_A, action == MotionEvent.ACTION_DOWN, true);
			break;
		default:
			result = false;
		}
		return result;
	}

	@SuppressLint("InlinedApi")
	private boolean handleGamePadMotion(MotionEvent event, int historyPos) {
		InputDevice device = event.getDevice();
		boolean hasEvent = false;

		GamePadState gamePadState = gamePadManager.getGamePad(event.getDeviceId());
		if (gamePadState == null) {
			Log.e("player*AbstractGamePlayer", "gamePad == null");
			return hasEvent;
		}

		int playerIndex = gamePadState.getPlayerIndex();

		float x = readAxis(event, device, MotionEvent.AXIS_X, historyPos);
		float y = readAxis(event, device, MotionEvent.AXIS_Y, historyPos);
		float hatX = readAxis(event, device, MotionEvent.AXIS_HAT_X, historyPos);
		float hatY = readAxis(event, device, MotionEvent.AXIS_HAT_Y, historyPos);
		float z = readAxis(event, device, MotionEvent.AXIS_Z, historyPos);
		float rz = readAxis(event, device, MotionEvent.AXIS_RZ, historyPos);
		float ltrigger = readAxis(event, device, MotionEvent.AXIS_LTRIGGER, historyPos);
		float rtrigger = readAxis(event, device, MotionEvent.AXIS_RTRIGGER, historyPos);

		//初始化要记录的状态
		for (int i = 0; i < padCount; i++) {
			buttonState[playerIndex][i] = -1;
		}

		//检测左摇杆的变化
		if (leftStickX[playerIndex] != x || leftStickY[playerIndex] != y) {
			buttonState[playerIndex][1] = 1;
			hasEvent = true;
		}

		//十字键重新设定状态为按下
		if (this.hatX[playerIndex] != hatX || this.hatY[playerIndex] != hatY) {
			buttonState[playerIndex][0] = 1;
			hasEvent = true;
		}

		//右轴重新设定状态为按下
		if (rightStickX[playerIndex] != z || rightStickY[playerIndex] != rz) {
			buttonState[playerIndex][2] = 1;
			hasEvent = true;
		}
		//扳机键重新设定状态为按下
		if (leftTrigger[playerIndex] != ltrigger || rightTrigger[playerIndex] != rtrigger) {
			buttonState[playerIndex][3] = 1;
			hasEvent = true;
		}

		leftStickX[playerIndex] = x;
		leftStickY[playerIndex] = y;
		this.hatX[playerIndex] = hatX;
		this.hatY[playerIndex] = hatY;
		rightStickX[playerIndex] = z;
		rightStickY[playerIndex] = rz;
		leftTrigger[playerIndex] = ltrigger;
		rightTrigger[playerIndex] = rtrigger;

		// Hat input is forwarded whenever the server enabled pad mode or the hat moved.
		// applyStickState receives the device id and looks up the pad by it.
		if (gamepadEnabled == 1 || isButtonPressed(playerIndex, 0)) {
			int dir = GamePadManager.getDirection(hatX, hatY);
			applyStickState(event.getDeviceId(), (byte) 0, event.getAction(), dir);
		}
		if (isButtonPressed(playerIndex, 1)
				|| isButtonPressed(playerIndex, 2)
				|| isButtonPressed(playerIndex, 3)) {
			// Axes in -1..1 are scaled to shorts, so 0.5 becomes 16383. Triggers in 0..1 are
			// scaled by 255, so a full pull 255 is stored as byte -1 with the same bits.
			sendGamePadState(event.getDeviceId(), (short) (x * 0x7FFF),
					(short) (y * 0x7FFF),
					(short) (z * 0x7FFF), (short) (rz * 0x7FFF),
					(byte) (ltrigger * 0xFF), (byte) (rtrigger * 0xFF));
		}

		// Only right-stick changes update the deltas; a stick that stays still leaves the last
		// delta in place.
		if (mouseEnabled == 1 && isButtonPressed(playerIndex, 2)) {
			cursorDeltaX = z;
			cursorDeltaY = rz;
		}

		return hasEvent;
	}

	private void showToast(String text, int duration) {
		ToastUtils.show(getContext(), text, duration);
	}

	/**
	 * Frame layout after the type byte: mouse flag, pad flag, then width and height as
	 * little-endian shorts. The cursor thread starts only when the mouse is on and both sizes are
	 * positive.
	 */
	private void readMouseConfig(ByteBuffer buffer) {
		mouseEnabled = buffer.get();
		gamepadEnabled = buffer.get();
		gameWidth = buffer.getShort();
		gameHeight = buffer.getShort();
		Log.d("player*AbstractGamePlayer", "mEnableMouse=[" + mouseEnabled + "]," +
				"GAME_WIDTH=[" + gameWidth + "], " +
				"GAME_HEIGHT=[" + gameHeight + "]");
		if (mouseEnabled == 1 && gameWidth > 0 && gameHeight > 0) {
			mouseThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!finished) {
						try {
							Thread.sleep(40);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (cursorDeltaX != 0 || cursorDeltaY != 0) {
							// Each 40 ms tick moves by delta*20, so a delta of 0.5 moves 10 units
							// per tick, 250 per second.
							cursorX += (cursorDeltaX * 20);
							cursorY += (cursorDeltaY * 20);
							if (cursorX < 0) {
								cursorX = 0;
							}
							if (cursorY < 0) {
								cursorY = 0;
							}
							if (cursorX > gameWidth) {
								cursorX = gameWidth;
							}
							if (cursorY > gameHeight) {
								cursorY = gameHeight;
							}
							sendCursorPosition();
						}
					}
				}
			});
			mouseThread.start();
		}
	}

	private boolean isButtonPressed(int playerIndex, int button) {
		return (buttonState[playerIndex][button] == 1);
	}

	/**
	 * Each listed button is shifted to the next one in the sequence A, X, Y, L1, L2, SELECT,
	 * THUMBL and B, C, Z, R1, R2, START, THUMBR, B, A.
	 */
	private void initKeyRemap() {
		keyRemap = new HashMap<>();
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_X);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_A);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_C, KeyEvent.KEYCODE_BUTTON_B);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_L1);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_Z, KeyEvent.KEYCODE_BUTTON_R1);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L2);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_R2);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_SELECT);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_START);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_THUMBL);
		keyRemap.put(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_THUMBR);
	}

	/**
	 * Setting finished before finish() stops the receive, UDP and cursor loops and the tick
	 * handler.
	 */
	private void exitPlayer() {
		Log.d("player*AbstractGamePlayer", "exitPlayer");
		finished = true;
		finish();
	}

	/**
	 * Sends the start request, then reads frames until finished or a short read. Each frame is a
	 * 4-byte little-endian length followed by that many bytes, starting with version and type. The
	 * socket is shut down once the loop ends.
	 */
	private void receiveTcpPackets() {
		sendStartRequest();
		streaming = true;
		// One 512 KiB buffer; a frame longer than this is refused by readFully, which ends the
		// loop.
		byte[] socketReceived = new byte[1024 * 512];
		ByteBuffer buffer = ByteBuffer.wrap(socketReceived);
		InputStream inStream = getInputStream();
		if (inStream != null) {
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			((Buffer) buffer).mark();
			while (!finished) {
				((Buffer) buffer).reset();
				if (!readFully(inStream, socketReceived, 4)) {
					break;
				}
				// The payload is read to offset 0 over the length prefix, so after the reset the
				// version byte is at 0 and the type byte at 1.
				int length = buffer.getInt();
				if (!readFully(inStream, socketReceived, length)) {
					break;
				}
				((Buffer) buffer).reset();
				byte version = buffer.get();
				if (version != 1) {
					Log.w("player*AbstractGamePlayer", "version != 1 [" + version + "]");
				}
				byte type = buffer.get();
				if (length > 1024 * 512) {
					Log.w("player*AbstractGamePlayer", "收到大尺寸包：type=" + type + ", size=" + length);
				}
				int headerSize;
				switch (type) {
				case 0x01:
					if (version > 0) {//包时间戳和包序号都只对版本号大于0有效
						videoTimestamp = buffer.getInt();
						videoFrameIndex = buffer.getInt();
						// Payload starts at offset 18 in the frame; after the two ints read here,
						// 8 header bytes are skipped. A frame shorter than 18 bytes is dropped.
						headerSize = 4 * 4 + 2;
						if (length >= headerSize) {
							onVideoData(socketReceived, headerSize, length - headerSize);
						}
						// The header timestamp is compared against 300 and each frame above it
						// posts another unstable-speed toast.
						if (videoTimestamp > 5 * 60) {
							uiHandler.sendEmptyMessage(MSG_SPEED_UNSTABLE);
						}
					} else {
						headerSize = 2;
						if (length >= headerSize) {
							onVideoData(socketReceived, headerSize, length - headerSize);
						}
					}
					break;
				case 0x02:
					if (version > 0) {
						audioTimestamp = buffer.getInt();
						audioFrameIndex = buffer.getInt();
						headerSize = 4 * 4 + 2;
						if (length >= headerSize) {
							audioPlayer.queueData(socketReceived, headerSize, length - headerSize);
						}
					} else {
						headerSize = 2;
						if (length >= headerSize) {
							audioPlayer.queueData(socketReceived, headerSize, length - headerSize);
						}
					}
					break;
				// Audio header frames let AudioPlayer read its format from the buffer before
				// playback starts.
				case 0x0a:
					audioPlayer.parseHeader(buffer);
					audioPlayer.start();
					break;
				// udpThread is started only when udpEnabled is set (the protocol setting is udp).
				case 0x1e:
					readResolution(buffer);
					if (udpEnabled) {
						udpThread = new Thread(udpRunnable);
						udpThread.start();
					}
					break;
				case 0x28:
					readMouseConfig(buffer);
					break;
				// One byte is skipped, then pad index and two motor values are read; a matched pad
				// vibrates for 100 ms whatever the motor values are.
				case 0x3c:
					// padIndex, leftMotor, rightMotor
					buffer.get();
					int padIndex = buffer.getInt();
					short leftMotor = buffer.getShort();
					short rightMotor = buffer.getShort();
					GamePadState gamePadState = gamePadManager.findGamePadByIndex(padIndex);
					if (gamePadState != null) {
						Log.d("player*AbstractGamePlayer", "接收到一个震动： deviceIndex=" + padIndex
								+ ", leftMotor=" + leftMotor
								+ ", rightMotor=" + rightMotor);
						gamePadState.vibrate(100);
					}
					break;
				default:
					break;
				}
			}
			Log.d("player*AbstractGamePlayer", "receive run break");
			// Runs after the loop ends for any reason; shutting input first ends any other read on
			// the socket.
			try {
				if (tcpSocket != null) {
					tcpSocket.shutdownInput();
					tcpSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.e("player*AbstractGamePlayer", "inStream == null");
		}
	}

	/**
	 * Binds a local UDP port equal to the server port, sends a 4-byte hello to the server, then
	 * rebuilds video packages from datagrams until finished. Socket errors are printed and end the
	 * receiver.
	 */
	private void receiveUdpPackets() {
		try {
			udpSocket = new DatagramSocket(gamePort);
			byte[] buf = new byte[]{0, 0, 0, 1};
			DatagramPacket packet = new DatagramPacket(buf, buf.length, InetAddress.getByName(gameIp), gamePort);
			udpSocket.send(packet);
			byte[] splitStreamBuf = new byte[1024 * 512];
			byte[] recvBuf = new byte[2048];
			int splitLength = 0;
			int lastPackageIndex = -1;
			int recvLength, length, type, packageIndex;
			ByteBuffer buffer = ByteBuffer.wrap(recvBuf);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			((Buffer) buffer).mark();
			DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length, InetAddress.getByName(gameIp), gamePort);
			// Datagram layout: int length, version byte, type byte, int packageIndex, then payload
			// from offset 10.
			if (udpSocket != null && !udpSocket.isClosed() && recvPacket != null) {
				Log.i("player*AbstractGamePlayer", "UdpRun  in mGameIP." + gameIp);
				Log.i("player*AbstractGamePlayer", "UdpRun  in mGamePort." + gamePort);
				while (!finished) {
					((Buffer) buffer).reset();
					udpSocket.receive(recvPacket);
					recvLength = recvPacket.getLength();
					if (recvLength < 10) {
						this.sendResendRequest();
						continue;
					}
					// A UDP datagram holds an int length, a version byte, a type byte and an int
					// packageIndex, which is 10 bytes. Shorter datagrams ask for a resend and are
					// dropped.
					length = buffer.getInt();
					byte version = buffer.get();
					if (version != 1) {
						Log.w("player*AbstractGamePlayer", "version != 1 [" + version + "]");
					}
					type = buffer.get();
					if (length > 1024 * 512) {
						Log.w("player*AbstractGamePlayer", "收到大尺寸包：type=" + type + ", size=" + length);
					}

					packageIndex = buffer.getInt();
					//如果数据包长度不完整，则重置缓冲区指针，重新获取下一个UDP包
					if (length != -1) {
						// The length field counts everything after itself, so a 1410-byte datagram
						// must say 1406. A length of -1 skips this check.
						if (length + 4 != recvLength) {
							this.sendResendRequest();
							continue;
						}
					}
					//处理收到的包数据
					switch (type) {
					case 0x01:
						// When a new packageIndex arrives, the bytes gathered for the previous
						// package are decoded first. One resend request is sent for each index
						// skipped in between. For example, going from 3 to 6 decodes the gathered
						// bytes and sends 2 requests. On the very first datagram the index is -1,
						// so an empty buffer is decoded.
						int indexGap = Math.abs(packageIndex - lastPackageIndex);
						if (indexGap > 0) {
							//记录所有接收到的分包进来的缓存，然后整个包进行解码
							onVideoData(splitStreamBuf, 0, splitLength);
							splitLength = 0;
							for (int i = 1; i < indexGap; i++) {
								//UDP中丢包，重新获取
								sendResendRequest();
							}
							lastPackageIndex = packageIndex;
						}
						// length-6 removes version, type and index. A 1406 length copies 1400
						// payload bytes from offset 10; a copy that would pass 512 KiB is dropped.
						if (length >= 6 && (length - 6 + splitLength) <= (1024 * 512)) {
							System.arraycopy(recvBuf, 4 * 2 + 2, splitStreamBuf, splitLength, length - 6);
							splitLength += (length - 6);
						}
						break;
					default:
						break;
					}
				}
				if (udpSocket != null) {
					udpSocket.close();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 19-byte packet: length 15, version 1, category 4, action 7, a zero field, then cursor x and
	 * y as truncated ints.
	 */
	private void sendCursorPosition() {
		ByteBuffer aBuffer = ByteBuffer.allocate(19);
		aBuffer.order(ByteOrder.LITTLE_ENDIAN);
		aBuffer.putInt(19 - 4);
		aBuffer.put((byte) 1);
		aBuffer.put((byte) 4);
		aBuffer.put((byte) 7);
		aBuffer.putInt(0); //buttons without data
		aBuffer.putInt((int) cursorX);
		aBuffer.putInt((int) cursorY);
		synchronized (this) {
			sendPacket(aBuffer.array());
		}
	}

	/**
	 * Picks the seconds count and string id for the mode and schedules the first tick five minutes
	 * before the end. With 1200 seconds the first tick comes after 900 seconds; with 300 or less
	 * it comes after one second.
	 */
	private void scheduleTimeWarning() {
		int seconds;
		int resId;
		if (playTime.mode == PlayMode.MODE_AUTO) {
			seconds = playTime.autoSeconds;
			resId = ResIdResolver.resolveId(this, "play_time_less_balance");
		} else if (playTime.mode == PlayMode.MODE_TIME) {
			seconds = playTime.remainingSeconds;
			resId = ResIdResolver.resolveId(this, "play_time_less_time");
		} else {
			seconds = playTime.trySeconds;
			resId = ResIdResolver.resolveId(this, "play_time_end_try");
		}
		// Budgets of zero, negative or 12 hours and more schedule nothing, so those sessions get
		// no warnings or time-out.
		if (seconds > 0 && seconds < 12 * 3600) {
			Message msg = new Message();
			msg.what = MSG_TICK_TIME;
			msg.obj = resId;
			uiHandler.sendMessageDelayed(msg, (seconds > 5 * 60) ? (seconds - 5 * 60) * 1000 : 1000);
		}
	}

	//获取服务器的输入流
	protected InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * 23-byte packet: length 19, version 1, category 4, action, a zero field, key code, x and y,
	 * all little-endian.
	 */
	public void sendMouseEvent(byte action, int keyCode, int x, int y) {
		ByteBuffer aBuffer = ByteBuffer.allocate(23);
		aBuffer.order(ByteOrder.LITTLE_ENDIAN);
		aBuffer.putInt(23 - 4);
		aBuffer.put((byte) 1);
		aBuffer.put((byte) 4);
		aBuffer.put(action);
		aBuffer.putInt(0);
		aBuffer.putInt(keyCode);
		aBuffer.putInt(x);
		aBuffer.putInt(y);
		synchronized (this) {
			sendPacket(aBuffer.array());
		}
	}

	/**
	 * 15-byte packet: length 11, version 1, category 4, then action 8 or 9 for pad down or up and
	 * 3 or 4 for other keys, player index and key code. keyFilter sees the key first and can
	 * swallow it.
	 */
	protected void sendKeyEvent(int playerIndex, int keyCode, boolean down, boolean isGamePad) {
        if (keyFilter.dispatchKey(keyCode,down)) {
        	return;
		}
		ByteBuffer aBuffer = ByteBuffer.allocate(15);
		//游戏手柄数据写入到字节数组中
		aBuffer.order(ByteOrder.LITTLE_ENDIAN);
		aBuffer.putInt(15 - 4);
		aBuffer.put((byte) 1);
		aBuffer.put((byte) 4);
		if (isGamePad) {
			aBuffer.put(down ? (byte) 8 : (byte) 9);
		} else {
			aBuffer.put(down ? (byte) 3 : (byte) 4);
		}
		// -1 stands for no device and is sent as player 0; other values are treated as device ids
		// and mapped to a player index.
		int keyPlayerIndex = (playerIndex == -1) ? 0 : gamePadManager.getPlayerIndex(playerIndex);
		aBuffer.putInt(keyPlayerIndex);
		aBuffer.putInt(keyCode);
		synchronized (this) {
			sendPacket(aBuffer.array());
		}
	}

	/**
	 * 21-byte packet: length 17, version 1, category 4, action 10, player index, four stick shorts
	 * and two trigger bytes.
	 */
	protected void sendGamePadState(int deviceId, short leftX,
									short leftY, short rightX, short rightY, byte leftTrigger,
									byte rightTrigger) {
		ByteBuffer aBuffer = ByteBuffer.allocate(21);
		//游戏手柄数据写入到字节数组中
		aBuffer.order(ByteOrder.LITTLE_ENDIAN);
		aBuffer.putInt(21 - 4);
		aBuffer.put((byte) 1);
		aBuffer.put((byte) 4);
		aBuffer.put((byte) 10);
		aBuffer.putInt(gamePadManager.getPlayerIndex(deviceId));
		aBuffer.putShort(leftX);
		aBuffer.putShort(leftY);
		aBuffer.putShort(rightX);
		aBuffer.putShort(rightY);
		aBuffer.put(leftTrigger);
		aBuffer.put(rightTrigger);
		synchronized (this) {
			sendPacket(aBuffer.array());
		}
	}

	//连接服务器
	protected void connectServer(String host, int port) throws IOException {
        Log.d("player*AbstractGamePlayer","game host: " + host + ":" + port);
		tcpSocket = new Socket(InetAddress.getByName(host), port);
		tcpSocket.setTcpNoDelay(true);
		inputStream = tcpSocket.getInputStream();
		outputStream = tcpSocket.getOutputStream();
        Log.d("player*AbstractGamePlayer","connectServer Succ: mInputStream=[" + inputStream + "]" +
                " mOutputStream=[" + outputStream + "]");
	}

	/**
	 * Called on the network or UDP thread with the payload range of one video frame; the subclass
	 * decodes it.
	 */
	protected void onVideoData(byte[] data, int offset, int size) {

	}

	/**
	 * Fills buffer[0..size) from the stream. It returns false for a size below 0 or above the
	 * buffer, at end of stream, or on IOException. A size of 0 returns true without reading.
	 */
	boolean readFully(InputStream is, byte[] buffer, int size) {
		if (size < 0 || size > buffer.length) {
			Log.e("player*AbstractGamePlayer", "网络包长度超出缓冲区大小，size:" + size);
			return false;
		}
		int readed = 0;
		while (readed < size) {
			int remaining = size - readed;
			try {
				int read = is.read(buffer, readed, remaining);
				if (read <= 0) {
					Log.d("player*AbstractGamePlayer", "connection closed.");
					return false;
				}
				readed += read;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Expects status 0 and a result object with ip, port and sessionId. Any other status, missing
	 * field or bad JSON returns false and leaves earlier values in place.
	 */
	protected boolean parseLaunchResponse(String respJson){

		Log.d("player*AbstractGamePlayer", "launchGameJosn json = " + respJson);
		JSONObject jsonGameUrl = null;
		try {
			jsonGameUrl = new JSONObject(respJson);
			if (jsonGameUrl.getInt("status") == 0) {
				this.gameIp = jsonGameUrl.getJSONObject("result").getString(
						"ip");
				this.gamePort = jsonGameUrl.getJSONObject("result").getInt("port");
				this.sessionId = jsonGameUrl.getJSONObject("result").getString("sessionId");
				try {
					// Tags crash reports with the game IP; any failure there is ignored so launch
					// continues.
					com.tencent.bugly.crashreport.CrashReport.setUserId(this, this.gameIp);
				} catch (Exception e) {
				}

				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("launchGameJosn", "the status is not OK");

		return false;
	}

	/**
	 * Fetches the launch URL with GET or POST and hands the body to parseLaunchResponse. A null or
	 * empty URL or any IOException returns false.
	 */
	protected boolean fetchLaunchInfo(String launchUrl, boolean isPost) {

		Log.d("player*AbstractGamePlayer", "launchGame gameUrl = " + launchUrl);
		if (launchUrl == null || launchUrl.isEmpty()) {
			return false;
		}

		HttpURLConnection urlConnection = null;
		InputStream in = null;
		StringBuffer datas = new StringBuffer();
		try {
			URL url = new URL(launchUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			if (isPost) {
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestProperty("Content-Type", "text/html");
			} else {
				urlConnection.setRequestMethod("GET");
			}
			urlConnection.setRequestProperty("Connection", "close");
			urlConnection.setUseCaches(false);
			urlConnection.connect();
			in = urlConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(isr);
			String data = null;
			// Lines are joined without separators, which JSON parsing tolerates.
			while ((data = br.readLine()) != null) {
				datas.append(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return parseLaunchResponse(datas.toString());
	}

	//获取服务器的输出流
	protected OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * Runs once per session because loadingShown is cleared. After 4 s the GL view is hidden and
	 * the music released; after 30 s GL rendering is paused and the view removed from layout.
	 */
	protected void hideLoadingLater() {
		if (loadingShown) {
			loadingShown = false;
			contentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					gameView.setVisibility(View.INVISIBLE);
					if (bgMusic != null) {
						bgMusic.dispose();
					}
				}
			}, 4000);
			gameView.postDelayed(new Runnable() {
						@Override
						public void run() {
							graphics.onPauseGLSurfaceView();
							gameView.setVisibility(View.GONE);
						}
					}
					, 30000);
		}
	}

	/**
	 * Runs run() on a new thread so HTTP and socket work stays off the main thread.
	 */
	protected void startMainThread() {
		mainThread = new Thread(this);
		mainThread.start();
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Any generic motion resets the idle clock, even when it is passed on to the platform.
		int source = event.getSource();
		lastInputTime = System.currentTimeMillis();
		boolean result;
		if (!streaming) {
			result = super.dispatchGenericMotionEvent(event);
		} else {
			handleMouseEvent(event);
			// Only MOVE events from a gamepad or joystick on a real device (id
			// not -1) are treated as pad input. Batched historical samples are handled oldest
			// first, then the current sample.
			if (((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
					(source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
					&& event.getAction() == MotionEvent.ACTION_MOVE
					&& -1 != event.getDeviceId()) {
				int historySize = event.getHistorySize();
				for (int i = 0; i < historySize; i++) {
					handleGamePadMotion(event, i);
				}
				handleGamePadMotion(event, -1);
				result = true;
			} else {
				result = super.dispatchGenericMotionEvent(event);
			}
		}
		return result;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Remapping comes first, so keyFilter, the cheat check and the exit test all see the
		// remapped code.
		int keyCode = remapKeyCode(event);
		Log.d("player*AbstractGamePlayer", "dispatchKeyEvent keyCode=" +
				keyCode + "/action=" + event.getAction());
		// A key keyFilter swallows returns before the idle clock is reset.
		if (keyFilter.dispatchKey(keyCode, event.getAction() == KeyEvent.ACTION_DOWN)) {
			return true;
		}
		if (!statsVisible) {
			checkCheatCode(keyCode);
		}

		lastInputTime = System.currentTimeMillis();
		boolean result;
		// BACK, or SELECT while R1 is held on that pad, opens the exit dialog only on key down.
		// Key up falls through to the else branch and is handled as an ordinary key.
		if ((keyCode == KeyEvent.KEYCODE_BACK //keyCode = 4 代表的是返回键
				|| (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT //keyCode = 109 这里适配市面手柄
				&& gamePadManager.hasButton(KeyEvent.KEYCODE_BUTTON_R1, event.getDeviceId())))
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showExitDialog();
			result = true;
		} else {
			if (!streaming) {
				result = super.dispatchKeyEvent(event);
			} else if (dispatchDpadKey(keyCode, event.getAction())) {
				result = true;
			} else {
				// A mapped code other than 65535 is sent as a non-pad key for player 0.
				int mappedCode = KeyCodeMapper.getInstance().mapKeyCode(keyCode);
				if (mappedCode != 65535) {
					sendKeyEvent(-1, mappedCode, event.getAction() == KeyEvent.ACTION_DOWN, false);
					result = true;
				} else {
					int source = event.getSource();
					LogUtils.info("player*AbstractGamePlayer", "source========================="+source);
					if ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
							(source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
						// A -1 from dispatchKey, or no output stream yet, leaves the key to the
						// platform.
						if (gamePadManager.dispatchKey(event.getDeviceId(), keyCode, event.getAction()) == -1) {
							result = super.dispatchKeyEvent(event);
						} else if (getOutputStream() == null) {
							result = super.dispatchKeyEvent(event);
						} else {
							sendKeyEvent(event.getDeviceId(), keyCode, event.getAction() == KeyEvent.ACTION_DOWN, true);
							result = true;
						}
					} else {
						result = super.dispatchKeyEvent(event);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Call once per decoded frame. After at least 1000 ms the count becomes fps, so 28 calls in
	 * 1.02 s show 28, and the count restarts.
	 */
	protected void updateFps() {
		if (statsVisible) {
			if (fpsTimestamp == 0) {
				fpsTimestamp = System.currentTimeMillis();
			}

			if (System.currentTimeMillis() - fpsTimestamp >= 1000) {
				fps = frameCount;
				frameCount = 0;
				fpsTimestamp = System.currentTimeMillis();
				uiHandler.sendEmptyMessage(MSG_UPDATE_FPS);
			}
			frameCount++;
		}
	}

	/**
	 * 6-byte frame: length 2, version 1, type 50; receiveTcpPackets sends it before reading.
	 */
	protected void sendStartRequest() {
		synchronized (this) {
			ByteBuffer buffer = ByteBuffer.allocate(6);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putInt(6 - 4);
			buffer.put((byte) 1);
			buffer.put((byte) 50);
			sendPacket(buffer.array());
		}
	}

	/**
	 * Same 6-byte frame with type 20; the UDP receiver sends it for short, wrong-length or skipped
	 * datagrams.
	 */
	protected void sendResendRequest() {
		synchronized (this) {
			ByteBuffer buffer = ByteBuffer.allocate(6);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putInt(6 - 4);
			buffer.put((byte) 1);
			buffer.put((byte) 20);
			sendPacket(buffer.array());
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	protected void onResolutionReady() {

	}

	/**
	 * Confirming posts MSG_EXIT_GAME, so exit runs on the main thread even when the dialog was
	 * opened from a socket message.
	 */
	protected void showExitDialog() {
		AppRegistry.getDialogHelper().setContext(this);
		AppRegistry.getDialogHelper().setDialogCallBack(new DialogListener() {
			@Override
			public void onConfirm() {
				uiHandler.sendEmptyMessage(MSG_EXIT_GAME);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onSecond() {
			}
		});
		AppRegistry.getDialogHelper().showDialogMsg("提示!", "确定要退出游戏吗?");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		gameUrl = intent.getStringExtra("url");
		playTime.mode = PlayMode.MODE_TIME;
		// A missing "time" extra gives 0, which skips scheduling warnings; -1 skips the call in
		// run().
		playTime.remainingSeconds = intent.getIntExtra("time", 0);
		decodeType = intent.getIntExtra("decodeType", 1);
		udpEnabled = new SettingBridge(this).getProtocolMode() == 1;
		Log.i("player*AbstractGamePlayer","onCreate mCodectype="+ decodeType);
		tips = intent.getStringArrayExtra("tips");
		gamePadManager = GamePadManager.getInstance(this);

		idleTimer = new DelayedTask();
		// Every 3 minutes, with no input for 3 minutes and no dialog showing, it opens a 30-second
		// timeout dialog whose confirm exits through MSG_BASE_OVERTIME.
		idleTimer.startRepeat(1000 * 60 * 3, new DelayedTask.TaskCallback() {
			@Override
			public void onFire() {
				if (!finished && System.currentTimeMillis() - lastInputTime >= 1000 * 60 * 3
						&& !AppRegistry.getDialogHelper().isShowing()) {
					Log.d("player*AbstractGamePlayer", "BaseTimer");
					AppRegistry.getDialogHelper().setContext(AbstractGamePlayer.this);
					AppRegistry.getDialogHelper().showDialogTimeOut(getResources().getString(
							ResIdResolver.resolveId(AbstractGamePlayer.this,
									"dialog_game_title")), getResources().getString(
							ResIdResolver.resolveId(AbstractGamePlayer.this,
									"dialog_game_no_operate")), 30);
					AppRegistry.getDialogHelper().setDialogCallBack(new DialogListener() {
						@Override
						public void onConfirm() {
							uiHandler.sendEmptyMessage(MSG_BASE_OVERTIME);
						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onSecond() {

						}
					});
				}
			}
		});

		sendThread = new SendThread();
		sendThread.start();
	}

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("player*AbstractGamePlayer", "onResume");
        MessageCenter.subscribe(MessageType.MSG_MANAGER_SOCKET, messageListener);

    }

	/**
	 * Handles remote input strings while no dialog is showing. It returns false for short or
	 * unmapped messages or when not connected, and true otherwise, including when parsing throws.
	 */
	private MessageListener messageListener = new MessageListener() {

		@Override
		public boolean onMessage(SocketMessage msg) {
			boolean result;
			if (AppRegistry.getDialogHelper().isShowing()) {
				Log.d("player*AbstractGamePlayer", "mMsgListener isShowing false .");
				result = false;
			} else {
				int inputType, playerIndex, action, keycode, deviceId;
				try {
					// Payload fields are split on "&": input type, action, key code, device id,
					// and for stick input x, y and side.
					String msgData = (String) msg.payload;
					String[] value = msgData.split("&");
					Log.d("player*AbstractGamePlayer", "mMsgListener onReciver message=" + msgData);
					if (value.length < 4) {
						return false;
					}
					inputType = Integer.parseInt(value[0]);
					action = Integer.parseInt(value[1]);
					keycode = Integer.parseInt(value[2]);
					deviceId = Integer.parseInt(value[3]);
					if ((keycode == KeyEvent.KEYCODE_BACK //keyCode = 4 代表的是返回键
							|| (keycode == KeyEvent.KEYCODE_BUTTON_SELECT //keyCode = 109 这里适配市面手柄
							&& gamePadManager.hasButton(KeyEvent.KEYCODE_BUTTON_R1, deviceId)))
							&& action == KeyEvent.ACTION_DOWN) {
						AbstractGamePlayer.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showExitDialog();
							}
						});

						Log.d("player*AbstractGamePlayer", "mMsgListener exit true .");
						return true;
					}
					// The device is registered with the pad manager before the player index is
					// checked.
					playerIndex = gamePadManager.dispatchKey(deviceId, keycode, action);
					gamePadManager.onDeviceChanged(deviceId);
					//ACTION_MOVE按按下处理
					if (action == MotionEvent.ACTION_MOVE) {
						action = MotionEvent.ACTION_DOWN;
					}
					if (playerIndex == -1) {
						return false;
					}

					if ((getOutputStream() == null)) {
						return false;
					} else {
						// "1&2&0&5&0.5&-0.25&0" sends left stick (16383, -8191) for device 5 with
						// the right stick and triggers zero.
						if (inputType == 1) { //摇杆
							if (value.length >= 7) {
								float absX = Float.parseFloat(value[4]);
								float absY = Float.parseFloat(value[5]);
								int stickSide = Integer.parseInt(value[6]);//0表示左摇杆，1表示右摇杆
								Log.d("player*AbstractGamePlayer", "mMsgListener onReciver x=" + absX + "/y=" + absY + " deviceId=" + deviceId);
								if (stickSide == 0) {
									sendGamePadState(deviceId, (short) (absX * 0x7FFF), (short) (absY * 0x7FFF), (short) 0, (short) 0,
											(byte) 0, (byte) 0);
								} else if (stickSide == 1) {
									sendGamePadState(deviceId, (short) 0, (short) 0, (short) (absX * 0x7FFF), (short) (absY * 0x7FFF),
											(byte) 0, (byte) 0);
								}
							}
						} else { //按钮事件
							Log.d("player*AbstractGamePlayer", "mMsgListener sendKeyEvent keyCode=" + keycode + "/action=" + action + " deviceId=" + deviceId);
							sendKeyEvent(deviceId, keycode, action == MotionEvent.ACTION_DOWN, true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = true;
				lastInputTime = System.currentTimeMillis();
			}
			return result;
		}
	};

    @Override
    public void onStop() {
        Log.d("player*AbstractGamePlayer", "onStop");
        finished = true;
		try {
			audioPlayer.stop();
		} catch (Exception e) {

		}
        Log.d("player*AbstractGamePlayer", "onStop sound=" + bgMusic);
		try {
			if (bgMusic != null) {
				bgMusic.stop();
				bgMusic.dispose();
			}
		} catch (Exception e) {
		}

        super.onStop();
        if (idleTimer != null) {
        	idleTimer.cancel();
        	idleTimer = null;
        }
        //返回游戏状态，已经不是玩家正在游戏了
        MessageCenter.post(new AppStateMessage(MessageType.APP_STATE,this,AppStateMessage.AppState.STOP));
        MessageCenter.unsubscribe(MessageType.MSG_MANAGER_SOCKET, messageListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speedMonitor != null) {
            speedMonitor.stop();
        }
        if (sendThread.handler != null) {
            sendThread.handler.getLooper().quit();
        }
    }

	//网络操作，在线程中进行
	@Override
	public void run() {
		if (fetchLaunchInfo(gameUrl, false)) {
			int count = 0;
			while (count < 3 && !finished) {
				count++;
				try {
					connectServer(gameIp, gamePort);
				} catch (Exception e) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					Log.e("player*AbstractGamePlayer", "run connect failed!");
					e.printStackTrace();
					continue;
				}
				break;
			}
			// Warnings are scheduled only after the connect attempts, so the first tick is timed
			// from connection rather than from launch.
			if (playTime.remainingSeconds != -1) {
				scheduleTimeWarning();
			}
			receiveTcpPackets();
			// Any end of the receive loop, error or closed socket, posts exit to the main thread.
			uiHandler.sendEmptyMessage(MSG_EXIT_GAME);
		} else {
			Log.e("player*AbstractGamePlayer", "launch game failed.");
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		contentView = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(contentView);
	}

	@Override
	public void setContentView(View view) {
		contentView = view;
		getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		RelativeLayout containerView = new RelativeLayout(this);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.a = 8;
		config.b = 8;
		config.g = 8;
		config.r = 8;
		config.useImmersiveMode = true;
		keyFilter = new SpineGame();
		keyFilter.setArgs(tips);
		// initializeForView returns the GL view that renders keyFilter; the translucent format
		// lets layers behind it show through.
		gameView = initializeForView(keyFilter, config);
		((SurfaceView) gameView).getHolder().setFormat(PixelFormat.TRANSLUCENT); //设置背景透明
		loadingShown = true;
		// Children stack in add order: GL view at the bottom, subclass layout above it, stats text
		// on top.
		containerView.addView(gameView);
		containerView.addView(contentView);
		addStatsView(containerView);

		bgMusic = Gdx.audio.newMusic(Gdx.files.internal("spineboy/startAni.mp3"));
		bgMusic.setLooping(true);
		bgMusic.play();

		// If streaming has not started 30 s after layout, the activity finishes.
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (streaming)
					return;
				finish();
			}
		}, 1000 * 30);

		initKeyRemap();

		Log.i("player*AbstractGamePlayer", "udpSign=" + udpEnabled);

		//获取显示对象
		WindowManager wm = getWindowManager();
		//获取屏幕尺寸大小
		scaleX = 1280.0f / (wm.getDefaultDisplay().getWidth() * 1.0f);
		scaleY = 720.0f / (wm.getDefaultDisplay().getHeight() * 1.0f);

		Log.i("scaletest:", "mGameScaleX=" + scaleX + "mGameScaleY=" + scaleY);
		super.setContentView(containerView);
	}

	/**
	 * A looper thread that owns all socket writes. Its handler is created inside run(), so it
	 * exists only after the thread has started. A write error is logged and the packet dropped.
	 */
	class SendThread extends Thread {
		public Handler handler;

		@Override
		public void run() {
			Looper.prepare();
			handler = new Handler() {

				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0x01:
						try {
							if (getOutputStream() != null) {
								getOutputStream().write((byte[]) msg.obj);
							}
						} catch (IOException e) {
							Log.e("player*AbstractGamePlayer", "send input fail e=" + e.getMessage());
						}
						break;
					default:
						break;
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Fed by 0x02 frames and started by the 0x0a header frame; stopped in onStop.
	 */
	protected AudioPlayer audioPlayer = new AudioPlayer();

	/**
	 * Selects which PlayTime count and warning string scheduleTimeWarning uses.
	 */
	public enum PlayMode {
		MODE_AUTO, MODE_TIME, MODE_TRY
	}

}
