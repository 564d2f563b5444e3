/*
 * Turns analog stick motion from gamepads into discrete D-pad key codes for a listener.
 * dispatchMotion accepts only gamepad or joystick move events from a real device, and feeds each
 * batched historical sample, oldest first, and then the current sample through processAxis.
 * processAxis reads X and Y via getAxisValue, which zeroes readings inside the device's flat
 * range. It fires a direction only when an axis crosses the dead zone compared with the last value
 * stored for that player. Those per-player last values are the only state carried between events.
 */
package com.ralveria.cloudgameclient.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralveria.cloudgameclient.player.GamePadManager;
import com.ralveria.cloudgameclient.player.GamePadState;

@SuppressLint("NewApi")
public class GamepadEventDispatcher {
	private static GamepadEventDispatcher instance = null;

	private String tag = "EventUtil";

	// 各手柄上一次的X/Y轴值，按手柄序号存放
	private float[] lastAxisX = { 0f, 0f, 0f, 0f };
	private float[] lastAxisY = { 0f, 0f, 0f, 0f };

	/**
	 * Edge threshold: with last X at 0.2, a new 0.7 fires RIGHT once; a following 0.8 fires
	 * nothing because 0.7 already exceeds 0.4, and RIGHT fires again only after X falls to 0.4 or
	 * below.
	 */
	private final float deadZone = 0.4f;

	private Context context;

	public interface DirectionListener {
		public void onDirection(int keyCode);
	}

	private GamepadEventDispatcher(Context context) {
		this.context = context;
	}

	/**
	 * Lazily created singleton; the context from the first call is kept and later arguments are
	 * ignored.
	 */
	public static GamepadEventDispatcher getInstance(Context context) {
		if (instance == null) {
			instance = new GamepadEventDispatcher(context);
		}
		return instance;
	}

	/**
	 * 本地轴转为方向键
	 */
	private boolean processAxis(final MotionEvent event, final int historyPos, DirectionListener listener) {

		InputDevice inputDevice = event.getDevice();

		// 当前设备没有连接
		GamePadState gamePad = GamePadManager.getInstance(context).getGamePad(event.getDeviceId());// 得到该手柄对象
		if (gamePad == null) {
			Log.e(tag, "gamePad == null");
			return false;
		}
		// 当前使用哪个手柄操作
		int playIndex = gamePad.getPlayerIndex();
		float x = getAxisValue(event, inputDevice, MotionEvent.AXIS_X, historyPos);
		float y = getAxisValue(event, inputDevice, MotionEvent.AXIS_Y, historyPos);

		// The player index must be 0 to 3 because it indexes the four-slot arrays; X and Y are
		// tested separately, so one diagonal sample can fire two directions.
		if (x > deadZone && lastAxisX[playIndex] <= deadZone) {
			listener.onDirection(KeyEvent.KEYCODE_DPAD_RIGHT);
		} else if (x < -deadZone && lastAxisX[playIndex] >= -deadZone) {
			listener.onDirection(KeyEvent.KEYCODE_DPAD_LEFT);
		}

		if (y > deadZone && lastAxisY[playIndex] <= deadZone) {
			listener.onDirection(KeyEvent.KEYCODE_DPAD_DOWN);
		} else if (y < -deadZone && lastAxisY[playIndex] >= -deadZone) {
			listener.onDirection(KeyEvent.KEYCODE_DPAD_UP);
		}

		lastAxisX[playIndex] = x;
		lastAxisY[playIndex] = y;

		return false;
	}

	/**
	 * 获取轴的值，未超出平坦区时返回0
	 */
	public float getAxisValue(final MotionEvent event, InputDevice inputDevice, final int axis, final int historyPos) {
		InputDevice.MotionRange range = inputDevice.getMotionRange(axis, event.getSource());

		if (range != null) {

			GamePadState gamePad = GamePadManager.getInstance(context).getGamePad(event.getDeviceId());
			if (gamePad == null) {
				Log.e(tag, "gamePad == null");
				return 0;
			}

			final float flat = range.getFlat();

			final float value = historyPos < 0 ? event.getAxisValue(axis) : event.getHistoricalAxisValue(axis, historyPos);

			if (Math.abs(value) > flat) {
				return value;
			}
		}

		return 0;
	}

	public boolean dispatchMotion(MotionEvent event, DirectionListener listener) {
		int source = event.getSource();
		if (((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
			if (event.getAction() == MotionEvent.ACTION_MOVE && -1 != event.getDeviceId()) { // 它代表的是手柄
				final int historySize = event.getHistorySize();
				for (int i = 0; i < historySize; i++) {
					processAxis(event, i, listener);
				}
				processAxis(event, -1, listener);
			}
		}

		return false;
	}
}
