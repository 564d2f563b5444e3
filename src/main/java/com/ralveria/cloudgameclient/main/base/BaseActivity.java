/*
 * Base activity that runs full-screen with the screen kept on, and while resumed listens on
 * MessageCenter for network-state changes and socket messages. Each socket message is cast to
 * PrioritizedPair, and its priority picks the action. Priority 1 carries an '&'-separated key
 * event, which is parsed, remapped and injected through Instrumentation on a background thread.
 * Priority 0 adds a helper to the GamePadManager singleton, and priority 2 removes one, in both
 * cases keyed by the IP in the payload. Losing the network shows an error dialog whose confirm
 * button finishes the activity. Both listeners are subscribed in onResume and removed in onPause,
 * so a paused activity handles neither message type.
 */
package com.ralveria.cloudgameclient.main.base;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.msg.MessageCenter;
import com.ralveria.core.msg.MessageListener;
import com.ralveria.core.msg.MessageType;
import com.ralveria.core.msg.SocketMessage;
import com.ralveria.cloudgameclient.util.DebugLog;
import com.ralveria.cloudgameclient.util.IpUtil;
import com.ralveria.cloudgameclient.joystick.PrioritizedPair;
import com.ralveria.cloudgameclient.player.GamePadManager;
import com.ralveria.cloudgameclient.widget.LoadingDialog;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.dialog.listener.DialogListener;

public class BaseActivity extends Activity{
	private LoadingDialog loadingDialog;
	private Context context;
    
    /**
     * Instrumentation.sendKeySync blocks until the event is handled and may not be called on the
     * main thread, so each event gets its own new thread. A failed injection is only logged under
     * the tag "sendKeyDownUpSync".
     */
    public void sendKeyEvent(final KeyEvent event){
    	new Thread(new Runnable() {
			@Override
			public void run() {
					try {
						new Instrumentation().sendKeySync(event);
					} catch (Exception e) {
						Log.e("sendKeyDownUpSync", e.toString());
					}
			} 
    	}).start();
    }
    
    public void showToast(String message)
    {
    	Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
    
    
    /**
     * Dismisses the dialog only when one has been set, and does nothing while loadingDialog is
     * null.
     */
    protected void hideLoading(){
    	System.out.println("hideLoading--------------------------------");
    	if(loadingDialog != null){
    		loadingDialog.dismiss();
    	}
	}
    /**
     * msg is the name of a string resource, not the text itself; for example
     * "dialog_network_unnect" is looked up through ResUtils. Confirming finishes this activity,
     * and the cancel and second buttons do nothing.
     */
    public void showErrorDialog(String msg){
    	AppRegistry.getDialogHelper().setContext(this);
		AppRegistry.getDialogHelper().showDialogMsg(getResources().getString(ResUtils.getStringId(getBaseContext(),"dialog_game_title")),
				getResources().getString(ResUtils.getStringId(getBaseContext(),msg)));
		AppRegistry.getDialogHelper().setDialogCallBack(new DialogListener(){
			@Override
			public void onConfirm() {
				BaseActivity.this.finish();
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
		// context is kept for the socket listener's GamePadManager calls. The window features
		// below have to be requested before a subclass calls setContentView, so subclasses call
		// super.onCreate first.
		context = this;
		//隐藏标题栏
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //隐藏状态栏
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
	}
	
	/**
	 * The message content is ignored: every NETWORK_STATE_CHANGED message triggers a fresh
	 * connectivity check, and the dialog appears only when the network manager reports no
	 * connection.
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
	 @Override
	protected void onPause() {
		super.onPause();
		// Pairs with the subscriptions in onResume, so each resume adds both listeners once and
		// each pause removes them.
		MessageCenter.unsubscribe(MessageType.MSG_MANAGER_SOCKET, socketListener);
		MessageCenter.unsubscribe(MessageType.NETWORK_STATE_CHANGED, networkListener);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		MessageCenter.subscribe(MessageType.MSG_MANAGER_SOCKET, socketListener);
		MessageCenter.subscribe(MessageType.NETWORK_STATE_CHANGED, networkListener);
	}
    
    
	/**
	 * For priority 1 the payload has the form "eventType&action&keyCode". For example, "0&1&96"
	 * gives action ACTION_UP and keyCode KEYCODE_BUTTON_A, which is injected as a DPAD_CENTER
	 * key-up. For priorities 0 and 2 the whole payload is an IP string.
	 */
	MessageListener socketListener = new MessageListener() {
		@Override
		public boolean onMessage(SocketMessage socketMsg) {
			try {
			// A message that is not a PrioritizedPair throws ClassCastException here; the
			// exception is caught below and only printed.
			PrioritizedPair pair = (PrioritizedPair) socketMsg;
			DebugLog.logTagged("BaseActivity", "onRaised id=" + pair.priority + "/msg=" +  pair.payload+"socketMsg.mId="+pair.priority);
			final String message = (String) socketMsg.payload;
			final String[] data = message.split("&");
			if(pair.priority == 1){
			    	DebugLog.logTagged("BaseActivity", "message===" + message);
			    	// A payload with fewer than three fields is dropped and returns false. A
			    	// non-numeric field throws NumberFormatException during parsing, which the
			    	// catch below absorbs.
			    	if(data.length <= 2)
			    		return false;
					// 发送按键
			    	final int eventType =Integer.parseInt(data[0]); 
			    	final int action = Integer.parseInt(data[1]) ;
					final  int keyCode = Integer.parseInt(data[2])  ;

					
					// Parsing runs on the caller's thread, while the key mapping runs on the UI
					// thread and then hands the event to sendKeyEvent's own thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// ACTION_MULTIPLE events are dropped rather than injected.
							if (action == KeyEvent.ACTION_MULTIPLE ) {
								return;
							} 
							DebugLog.logTagged("BaseActivity", "action===" + action + "eventType==" + eventType
									+ "keyCode==" + keyCode);
							
							// The remote's B and A buttons are turned into Back and D-pad centre; any
							// other code is injected unchanged.
							if(keyCode == KeyEvent.KEYCODE_BUTTON_B)
							{
								sendKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
							} else if( keyCode == KeyEvent.KEYCODE_BUTTON_A ) {
								sendKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
							} else {
								sendKeyEvent(new KeyEvent(action, keyCode));
							}
						}
					});
					
				}else if(pair.priority == 2)
				{
					// The dotted IP text is converted to an int by IpUtil.ipToInt, and that int is
					// used as the helper's key.
					GamePadManager.getInstance(context).removeHelper(IpUtil.ipToInt(message));
				}else if(pair.priority == 0)
				{
					GamePadManager.getInstance(context).addHelper(IpUtil.ipToInt(message));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every message that reaches this point returns true, including one that threw or had
			// a priority other than 0, 1 or 2.
			return true;
		}
	};

}
