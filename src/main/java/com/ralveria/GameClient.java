/*
 * Launches the cloud game player screen from a host Activity and reports gamepad and helper counts
 * from the GamePadManager singleton. The constructor fetches that manager. setListener must be
 * called with a non-null callback before playGame, which packs the URL, time, tip strings and
 * decode mode into an Intent and starts PlayerActivitySW for a result.
 */
package com.ralveria;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralveria.cloudgameclient.player.GamePadManager;
import com.ralveria.cloudgameclient.player.PlayerActivitySW;

import java.io.Serializable;

public class GameClient {
	
	private PlayCallback listener;
	private GamePadManager playerManager = null;
	private Activity activity;
	/**
	 * Sent to the player activity as the "tips" string-array extra on every launch.
	 */
	private String[] tips = new String[] { "【请稍等，正在初始化游戏...】",
			"【使用手柄时，同时按下RB+back键，可快速退出游戏】", 
			"【关注微信公众号示例频道，获取更多资讯】"};
	
	public interface PlayCallback extends Serializable {
		
	}

	/**
	 * Only the int value of the chosen constant travels to the player, in the "decodeType" extra.
	 */
	public enum DecodeType {
		DECODE_SOFTWARE(0),
		DECODE_HARDWARE(1),
		DECODE_HARDWARE2(2),
		DECODE_AUTO(3),
		large(153);
		
		private int value = 0;
		DecodeType(int value){
			this.value = value;
		}
		public int getValue() {
			return value;
		}
		
	};
	
	public GameClient(Activity activity){
		Log.d("MychGameClient", "enter MychGameClient() getVersion = 1.0.2");
		this.activity = activity;
		playerManager = GamePadManager.getInstance(activity.getApplicationContext());
		Log.d("MychGameClient", "leave MychGameClient()");
	}
	
	/**
	 * Fetches the manager again if the field is null, so the count still comes from the singleton.
	 */
	public int getGamePadCount(){
		if(null == playerManager)
			playerManager = GamePadManager.getInstance(activity.getApplicationContext());
		return playerManager.getGamePadCount();
	}
	
	public int getHelperCount(){
		if(null == playerManager)
			playerManager = GamePadManager.getInstance(activity.getApplicationContext());
		return playerManager.getHelperCount();
	}
	
	/**
	 * Returns -1 with no activity and -2 when no callback was set. Otherwise it returns the
	 * caller's own request_code, which the result comes back under.
	 */
	public int playGame(String url, int time, DecodeType decodeType, int request_code) {
		Log.d("MychGameClient", "enter playGame : url = " + url + " decodeType=" + decodeType.getValue());
		if(null == activity)
			return -1;
		
		if(listener == null){
			return -2;
		}
		
		Intent intent = new Intent();
		intent.putExtra("url", url);
		// The player receives the given time plus 60, so 300 arrives as 360.
		intent.putExtra("time", time+60);
		intent.putExtra("tips",tips);
		intent.putExtra("decodeType", decodeType.getValue());
		intent.setClassName(activity, PlayerActivitySW.class.getName());
		activity.startActivityForResult(intent, request_code);
		
		return request_code;
	}


	/**
	 * A null argument is ignored, so a callback, once set, cannot be cleared through here.
	 */
	public void setListener(PlayCallback listener) {
		if(listener!=null){
			this.listener = listener;
		}
	}


}
