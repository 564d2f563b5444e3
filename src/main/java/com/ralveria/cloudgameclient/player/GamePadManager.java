/*
 * Tracks game pads in three maps keyed by int id. deviceGamePads holds joystick-class input
 * devices found by the startup scan or by device-added callbacks. gamePads holds pads created on
 * demand when a key is dispatched or a pad is requested, each with a player index. gamePadHelpers
 * holds remote helpers keyed by an IP converted to int. getInstance creates one shared instance
 * lazily with the first caller's context, and the constructor registers for device callbacks on
 * the main looper and then scans the devices present. Key state lives in GamePadState: dispatchKey
 * writes it and hasButton reads it back.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GamePadManager implements InputDeviceManager.DeviceListener {
	private final Map<Integer, GamePadState> deviceGamePads;
	private final Map<Integer, GamePadState> gamePads;
	private Map<Integer, GamePadState> gamePadHelpers;
	private final InputDeviceManager deviceManager;
	private  Context context = null;
	private static GamePadManager instance = null;


	/**
	 * Maps an axis pair to 0 when both magnitudes are at most 0.5, otherwise to a code from 1 to
	 * 8. For example, (0.8, -0.7) gives 1, (0.8, 0.1) gives 2, (0.1, -0.9) gives 8 and (-0.9, 0.9)
	 * gives 5. Any NaN input fails every comparison and yields 0.
	 */
	public static int getDirection(float horiz, float vert){
		int direction = 0x0000;
		if( (Math.abs(horiz) <= 0.5) && (Math.abs(vert) <= 0.5) ){
			direction = 0x0000;
		}else if(horiz >= 0.5){
			if(vert <= -0.5){
				direction = 0x0001;
			}else if(Math.abs(vert) < 0.5){
				direction = 0x0002;
			}else if(vert >= 0.5){
				direction =0x0003;
			}
		}else if(Math.abs(horiz) < 0.5){
			if(vert < 0){
				direction = 0x0008;
			}else if(vert > 0){
				direction = 0x0004;
			}
		}else if(horiz <= -0.5){
			if(vert <= -0.5){
				direction = 0x0007;
			}else if(Math.abs(vert) < 0.5){
				direction =0x0006;
			}else if(vert >= 0.5){
				direction = 0x0005;
			}
		}
		return direction;
	}

	/**
	 * The check is not synchronized. The context from the first call is kept for the instance's
	 * whole life, and contexts passed in later calls are ignored.
	 */
	public static GamePadManager getInstance(Context context) {
		if(instance == null)
		{
			instance = new GamePadManager(context);
		}
		return instance;
	}

	private GamePadManager(Context context) {
		this.context = context;
		gamePads = new HashMap<Integer, GamePadState>();
		gamePadHelpers = new HashMap<Integer, GamePadState>();
		deviceGamePads = new HashMap<Integer, GamePadState>();
		// The factory chooses the InputManager-backed implementation on SDK 16 and above, and the
		// legacy one below that.
		deviceManager = InputDeviceManager.DeviceManagerFactory.create(context);
		// Device callbacks come on the main looper: the first caller may be the phone link's reader thread.
		deviceManager.registerListener(this, new Handler(Looper.getMainLooper()));
		// reset clears only gamePads; deviceGamePads keeps its entries, and the scan reuses any id
		// already stored there.
		reset();
	}

	private void scanDevices() {
		int[] devices = deviceManager.getDeviceIds();
		for (int deviceId : devices) {
			// A device counts only when all SOURCE_JOYSTICK bits are set in its sources, the same
			// test onDeviceAdded applies.
			if ((deviceManager.getInputDevice(deviceId).getSources()
					& InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
				getOrCreateGamePad(deviceId);
			}
		}
	}

	private void addGamePad(int deviceId) {
		Log.d("GamePadManager", "addGamePad deviceID = " + deviceId);
		// The player index is the lowest one no pad holds, so a removed pad's index is taken again.
		int index = 0;
		// For example, with indices 0 and 2 taken the loop stops at 1. The put below replaces any
		// existing entry for the id, but callers invoke this only when the id is absent.
		while (findGamePadByIndex(index) != null) {
			index++;
		}
		GamePadState state = new GamePadState(deviceId, index);
		gamePads.put(Integer.valueOf(deviceId), state);
	}

	/**
	 * The player index here is gamePads.size() at creation time, not the lowest free index, and
	 * the state is stored in deviceGamePads only, so dispatchKey and getPlayerIndex never see it.
	 */
	private GamePadState getOrCreateGamePad(int deviceId) {
		GamePadState gamePadState = deviceGamePads.get(deviceId);
		if (gamePadState == null) {
			InputDevice inputDevice = InputDevice.getDevice(deviceId);
			gamePadState = new GamePadState(deviceId, gamePads.size());
			gamePadState.setDevice(inputDevice);
			deviceGamePads.put(deviceId, gamePadState);
		}
		return gamePadState;
	}

	/**
	 * Removes the id from both maps; helpers are not touched.
	 */
	private void removeGamePad(int deviceId) {
		gamePads.remove(deviceId);
		deviceGamePads.remove(deviceId);
	}

	/**
	 * Returns -1 for an id that has no entry in gamePads, even if the device is in deviceGamePads.
	 */
	public int getPlayerIndex(int deviceId) {
		if (!gamePads.containsKey(deviceId)) {
			return -1;
		}
		return gamePads.get(deviceId).getPlayerIndex();
	}

	/**
	 * The first key from an unknown id creates a pad, so any id gets a player index. The method
	 * returns -1 for key codes outside GamePadState's table, with no state change though the pad
	 * still exists, and for actions other than down, up or multiple. Otherwise it returns 0; for
	 * example, BUTTON_A down sets that key's state to 1.
	 */
	public int dispatchKey(int deviceId, int keyCode, int action) {
		if (!gamePads.containsKey(deviceId)) {
			addGamePad(deviceId);
		}

		GamePadState state = gamePads.get(deviceId);
		if (!state.hasKey(keyCode)) {
			return -1;
		}
		if (action == KeyEvent.ACTION_DOWN) {
			state.setKeyPressed(keyCode);
		} else if (action == KeyEvent.ACTION_UP) {
			state.setKeyReleased(keyCode);
		} else if (action == KeyEvent.ACTION_MULTIPLE) {
			state.logKeyMultiple(keyCode);
		} else {
			return -1;
		}
		return 0;
	}

	public void reset() {
		gamePads.clear();
		scanDevices();
	}

	/**
	 * Unlike getGamePad, this never creates a pad: an unknown device, an untracked key or a
	 * released key all give false.
	 */
	public boolean hasButton(int keyCode, int deviceID) {
		if (!gamePads.containsKey(deviceID)) {
			return false;
		}
		return gamePads.get(deviceID).hasKey(keyCode) && gamePads.get(deviceID).isKeyPressed(keyCode);
	}

	/**
	 * Counts joystick devices in deviceGamePads, not the dispatched pads in gamePads or the
	 * helpers.
	 */
	public int getGamePadCount() {
		return deviceGamePads.size();
	}

	/**
	 * Creates the pad on demand, as dispatchKey does, so the result is never null.
	 */
	public GamePadState getGamePad(int deviceID) {
		GamePadState gamePadState = gamePads.get(deviceID);
		if (!gamePads.containsKey(deviceID)) {
			addGamePad(deviceID);
			gamePadState = gamePads.get(deviceID);
		}
		return gamePadState;
	}

	public int getHelperCount() {
		return gamePadHelpers.size();
	}

	/**
	 * Linear scan over gamePads that returns null when no pad holds the index.
	 */
	public GamePadState findGamePadByIndex(int playerIndex) {
		Iterator<Map.Entry<Integer, GamePadState>> iterator = gamePads.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, GamePadState> entry = iterator.next();
			GamePadState gamePad = entry.getValue();
			if (gamePad.getPlayerIndex() == playerIndex)
				return gamePad;
		}
		return null;
	}

	@Override
	public void onDeviceAdded(int deviceId) {
		Log.d("GamePadManager", "an Input Device Added deviceId=" + deviceId);
		if ((this.deviceManager.getInputDevice(deviceId).getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
			getOrCreateGamePad(deviceId);
	}

	@Override
	public void onDeviceRemoved(int deviceId) {
		Log.d("GamePadManager", "an Input Device Removed");
		removeGamePad(deviceId);
	}

	/**
	 * Change notifications are logged only, so a changed device keeps its existing state.
	 */
	@Override
	public void onDeviceChanged(int deviceId) {
		Log.d("GamePadManager", "an Input Device Changed");
	}

	/**
	 * Helpers are keyed by the IP as an int, and a repeated add keeps the first state. The index
	 * is gamePads.size() at the time of the call.
	 */
	public void addHelper(int ip) {
		if (!gamePadHelpers.containsKey(ip)) {
			Log.d("GamePadManager", "addGamePadHelper deviceID = " + ip);
			GamePadState state = new GamePadState(ip, gamePads.size());
			gamePadHelpers.put(Integer.valueOf(ip), state);
		}
	}

	/**
	 * Removing an IP that was never added is a no-op.
	 */
	public void removeHelper(int ip) {
		if (gamePadHelpers.containsKey(ip)) {
			Log.d("GamePadManager", "deleteGamePadHelper deviceID = " + ip);
			gamePadHelpers.remove(ip);
		}
	}
}
