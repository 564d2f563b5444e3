/*
 * FragmentActivity base (despite its name) that sets up the same full-screen, screen-on window as
 * BaseActivity. While resumed it checks connectivity on each network-state message and shows an
 * error dialog that finishes the activity on confirm. It has no socket key handling.
 */
package com.ralveria.cloudgameclient.main.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.msg.MessageCenter;
import com.ralveria.core.msg.MessageListener;
import com.ralveria.core.msg.MessageType;
import com.ralveria.core.msg.SocketMessage;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.dialog.listener.DialogListener;

public class BaseFragment extends FragmentActivity{
	
    /**
     * msg is the name of a string resource, resolved through ResUtils. Confirming finishes this
     * activity, and the other two buttons do nothing.
     */
    public void showErrorDialog(String msg){
    	AppRegistry.getDialogHelper().setContext(this);
		AppRegistry.getDialogHelper().showDialogMsg(getResources().getString(ResUtils.getStringId(getBaseContext(),"dialog_game_title")),
				getResources().getString(ResUtils.getStringId(getBaseContext(),msg)));
		AppRegistry.getDialogHelper().setDialogCallBack(new DialogListener(){
			@Override
			public void onConfirm() {
				BaseFragment.this.finish();
			}
			@Override
			public void onCancel() {
			}
			@Override
			public void onSecond() {
			}
		});
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppRegistry.setActivity(this);
		//隐藏标题栏
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //隐藏状态栏
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Subscribing here and unsubscribing in onPause means a paused activity never shows the
		// network dialog.
		MessageCenter.subscribe(MessageType.NETWORK_STATE_CHANGED, networkListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MessageCenter.unsubscribe(MessageType.NETWORK_STATE_CHANGED, networkListener);
	}
	
	/**
	 * Ignores the message body and asks the network manager for the current state, showing the
	 * dialog only when it reports no connection.
	 */
	MessageListener networkListener = new MessageListener() {
		@Override
		public boolean onMessage(SocketMessage socketMsg) {
			if(!AppRegistry.getNetworkManager().isConnected()){
				showErrorDialog("dialog_network_unnect");
			}
			return false;
		}
	};
	 
}
