/*
 * Reads and writes three integer playback settings (decode mode, image size and protocol mode) in
 * AppRegistry's shared preferences, logging each write. Each getter supplies its own default when
 * no value has been stored.
 */
package com.ralveria.cloudgameclient.activity;

import android.content.Context;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.cloudgameclient.util.DebugLog;
import com.ralveria.cloudgameclient.player.GamePadManager;

public class SettingBridge {

	private Context context;

	private String tag = "SettingBridge";
	private GamePadManager playerController = null;

	public SettingBridge(Context context) {
		this.context = context;
		playerController = GamePadManager.getInstance(this.context);
	}

	public int getDecodeMode() {
		// Returns 2 when no decode mode has been saved; the image size and protocol getters
		// default to 0.
		return AppRegistry.getSharedPrefs().getInt(
				"key_setting_mode_decode", 2);
	}

	/**
	 * Stores the value as given, with no range check; the same holds for the other two setters.
	 */
	public void setDecodeMode(int decode) {
		DebugLog.logTagged(tag,"setSettingModeDecode decode="
				+ decode);
		AppRegistry.getSharedPrefs().putInt("key_setting_mode_decode",
				decode);
	}

	public int getImageSize() {
		return AppRegistry.getSharedPrefs().getInt(
				"key_setting_mode_imgsize", 0);
	}

	public void setImageSize(int sizeType){
		DebugLog.logTagged(tag,"setSettingModeImgSize size_type="
				+ sizeType);
		AppRegistry.getSharedPrefs().putInt("key_setting_mode_imgsize",
				sizeType);
	}

	public int getProtocolMode() {
		return AppRegistry.getSharedPrefs().getInt(
				"key_setting_mode_protocol", 0);
	}

	public void setProtocolMode(int protocol) {
		DebugLog.logTagged(tag,"setSettingModeProtocol protocol="
				+ protocol);
		AppRegistry.getSharedPrefs().putInt(
				"key_setting_mode_protocol", protocol);
	}

}
