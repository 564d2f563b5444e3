package com.ralveria.cloudgameclient.player;

import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-pad record of button states and the player slot it was given when created.
 */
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
		device = InputDevice.getDevice(deviceId);
		playerIndex = index;
		initKeyStates();
	}

	/**
	 * Only these key codes are tracked; dispatchKey ignores any other key. All start released (0).
	 */
	private void initKeyStates() {
		keyStates = new HashMap<Integer, Integer>();
		keyStates.put(KeyEvent.KEYCODE_BACK, 0);// Back键消除
		keyStates.put(23, 0);
		keyStates.put(19, 0);// 上下左右键消除
		keyStates.put(20, 0);
		keyStates.put(21, 0);
		keyStates.put(22, 0);
		keyStates.put(96, 0);// ABXY键消除
		keyStates.put(97, 0);
		keyStates.put(99, 0);
		keyStates.put(100, 0);
		keyStates.put(102, 0);// L R L2 R2消除
		keyStates.put(103, 0);
		keyStates.put(104, 0);
		keyStates.put(105, 0);
		keyStates.put(106, 0);
		keyStates.put(107, 0);
		keyStates.put(108, 0);
		keyStates.put(109, 0);
	}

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

	public boolean isKeyPressed(int keyCode) {
		// Unboxing a key missing from the map throws, so callers must check hasKey first.
		int pressed = keyStates.get(keyCode);
		return pressed == 1;
	}

	/**
	 * 0 is the D-pad, 1 the keys, 2 the motion state; any other id gives null.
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

	/**
	 * Does nothing without a device or below Jelly Bean, where device vibrators are not available.
	 */
	public void vibrate(int duration) {
		Vibrator vibrator = getVibrator();
		if (vibrator != null) {
			vibrator.vibrate(duration);
		}
	}

	public class ButtonState {
		public boolean down = false;
		public boolean up = false;
		public boolean pressed = false;
		public boolean longPressed = false;
		public boolean left = false;
		public boolean right = false;
	}
}
