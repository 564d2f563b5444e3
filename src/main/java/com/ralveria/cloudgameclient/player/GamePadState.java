/*
 * Per-pad state made up of a device id, a player index, the InputDevice and a table mapping key
 * codes to 0 (released) or 1 (pressed). The table is seeded with eighteen key codes, and
 * GamePadManager checks hasKey before writing or reading an entry. Three ButtonState flag sets are
 * exposed by id through getState.
 */
package com.ralveria.cloudgameclient.player;

import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class GamePadState {
	public ButtonState dpadState;
    private int deviceId;
	public ButtonState keyState;

	private int playerIndex = 0;
	public InputDevice device;
	public ButtonState motionState;
	public Map<Integer, Integer> keyStates = null;

	public GamePadState(int deviceId, int index) {
		keyState = new ButtonState();
		motionState = new ButtonState();
		dpadState = new ButtonState();
		this.deviceId = deviceId;
		// InputDevice.getDevice returns null for an id with no input device. getVibrator checks
		// for that, so vibrate then does nothing.
		device = InputDevice.getDevice(deviceId);
		playerIndex = index;
		initKeyStates();
	}

	/**
	 * Every tracked key starts released at 0, and this list is the whole set that hasKey accepts.
	 */
	private void initKeyStates() {
		keyStates = new HashMap<Integer, Integer>();
		keyStates.put(KeyEvent.KEYCODE_BACK, 0);// Back键消除
		keyStates.put(KeyEvent.KEYCODE_DPAD_CENTER, 0);
		keyStates.put(KeyEvent.KEYCODE_DPAD_UP, 0);// 上下左右键消除
		keyStates.put(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		keyStates.put(KeyEvent.KEYCODE_DPAD_LEFT, 0);
		keyStates.put(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		keyStates.put(KeyEvent.KEYCODE_BUTTON_A, 0);// ABXY键消除
		keyStates.put(KeyEvent.KEYCODE_BUTTON_B, 0);
		keyStates.put(KeyEvent.KEYCODE_BUTTON_X, 0);
		keyStates.put(KeyEvent.KEYCODE_BUTTON_Y, 0);
		keyStates.put(KeyEvent.KEYCODE_BUTTON_L1, 0);// L R L2 R2消除
		keyStates.put(KeyEvent.KEYCODE_BUTTON_R1, 0);
		keyStates.put(KeyEvent.KEYCODE_BUTTON_L2, 0);
		keyStates.put(KeyEvent.KEYCODE_BUTTON_R2, 0);
		keyStates.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 0);
		keyStates.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 0);
		keyStates.put(KeyEvent.KEYCODE_BUTTON_START, 0);
		keyStates.put(KeyEvent.KEYCODE_BUTTON_SELECT, 0);
	}

	/**
	 * Returns null below API 16 or with no device, which makes vibrate a no-op.
	 */
	private final Vibrator getVibrator() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& device != null) {
			return device.getVibrator();
		} else {
			return null;
		}
	}

	public int getPlayerIndex() {
		return playerIndex;
	}

	public void setDevice(InputDevice device) {
		this.device = device;
	}

	public boolean hasKey(int keyCode) {
		return keyStates.containsKey(keyCode);
	}

	public void setKeyPressed(int keyCode) {
		keyStates.put(keyCode, 1);
	}

	public void setKeyReleased(int keyCode) {
		keyStates.put(keyCode, 0);
	}

	public void logKeyMultiple(int keyCode) {
		Log.d("GamePad", "keyMultiple(" + keyCode + ")");
	}

	/**
	 * Precondition: keyCode must be tracked, because get returns null for other codes and unboxing
	 * it throws NullPointerException. hasButton checks hasKey first.
	 */
	public boolean isKeyPressed(int keyCode) {
		int pressed = keyStates.get(keyCode);
		return pressed == 1;
	}

	/**
	 * Id 0 gives the d-pad flags, 1 the key flags and 2 the motion flags; any other id gives null.
	 */
	public ButtonState getState(int stateId) {
		if (stateId == 0)
			return dpadState;
		if (stateId == 1) {
			return keyState;
		}
		if (stateId == 2) {
			return motionState;
		}
		return null;
	}

	public void vibrate(int duration) {
		Vibrator vibrator = getVibrator();
		if (vibrator != null) {
			vibrator.vibrate(duration);
		}
	}

	/**
	 * Plain flag holder; nothing in this class sets these fields.
	 */
	public class ButtonState {
		public boolean down = false;
		public boolean up = false;
		public boolean pressed = false;
		public boolean longPressed = false;
		public boolean left = false;
		public boolean right = false;
	}
}
