/*
 * Shows one full-screen help picture chosen by the "flag" intent extra, lets flag 1 page between
 * two latency pictures with left and right, and closes on back.
 */
package com.ralveria.cloudgameclient.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.cloudgameclient.main.base.BaseActivity;
import com.ralveria.cloudgameclientAs.R;

public class GameInstructActivity extends BaseActivity {

	private ImageView instructImage;
	/**
	 * Stays -1 when the extra is absent, which matches no case in showInstruction, so no picture
	 * is set.
	 */
	private int flag = -1;
	private boolean loaded = false;

	private void initViews() {
		instructImage = (ImageView) findViewById(R.id.game_instruct_mian_detail_img);
	}

	/**
	 * 按类型显示说明图片
	 */
	private void showInstruction(int flag) {

		// Flags 0 to 5 each pick one picture; any other value leaves the image background
		// unchanged.
		switch (flag) {
		case 0:
			instructImage.setBackgroundResource(R.drawable.game_yun);
			break;
		case 1:
			instructImage.setBackgroundResource(R.drawable.yanchi1);
			break;
		case 2:
			instructImage.setBackgroundResource(R.drawable.kadun);
			break;
		case 3:
			instructImage.setBackgroundResource(R.drawable.startgame_fail);
			break;
		case 4:
			instructImage.setBackgroundResource(R.drawable.game_off);
			break;

		case 5:
			instructImage.setBackgroundResource(R.drawable.joy_connetc);
			break;

		}

	}

	/**
	 * Back closes the page on key down after normalisation; every other key goes to default
	 * dispatch, through which it can reach onKeyDown.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (KeyMapper.normalizeKeyCode(event)) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				result = true;
				break;
			default:
				result = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_instruct);
		try {
			AppRegistry.getCrashHelper().setSceneTag(this, 3);
		} catch (Exception e) {
		}
		// Kept in the field rather than only passed on, because onKeyDown checks it for the
		// two-page guide.
		flag = this.getIntent().getIntExtra("flag", -1);
		initViews();
		showInstruction(flag);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For flag 1 the left and right keys switch between the two pages of the latency guide, and
		// the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && flag == 1) {
			instructImage.setBackgroundResource(R.drawable.yanchi1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && flag == 1) {
			instructImage.setBackgroundResource(R.drawable.yanchi2);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
