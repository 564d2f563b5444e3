/*
 * Hosts a settings screen with a left column of four focusable buttons and a right-hand content
 * area, and also forwards remote gamepad input into the screen as local key events. When a button
 * gains focus, its row is highlighted and the matching settings fragment is shown. Each fragment
 * is created once and afterwards only hidden and shown inside the same container. While the screen
 * is between onResume and onStop it listens for socket messages. Key messages are replayed as key
 * events on a background thread, and address messages add or remove helpers in GamePadManager.
 */
package com.ralveria.cloudgameclient.activity;

import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.core.msg.MessageCenter;
import com.ralveria.core.msg.MessageListener;
import com.ralveria.core.msg.MessageType;
import com.ralveria.core.msg.SocketMessage;
import com.ralveria.cloudgameclient.util.DebugLog;
import com.ralveria.cloudgameclient.util.IpUtil;
import com.ralveria.cloudgameclient.joystick.PrioritizedPair;
import com.ralveria.cloudgameclient.main.base.BaseFragment;
import com.ralveria.cloudgameclient.player.GamePadManager;
import com.ralveria.cloudgameclient.settings.ClearSettingFragment;
import com.ralveria.cloudgameclient.settings.DecodeSettingFragment;
import com.ralveria.cloudgameclient.settings.ProtocolSettingFragment;
import com.ralveria.cloudgameclient.settings.SizeSettingFragment;
import com.ralveria.cloudgameclientAs.R;

public class SettingActivity extends BaseFragment {
    /**
     * Set once back is pressed and reset in onCreate; while true, showFragment does nothing, so
     * focus changes during finish start no fragment transactions.
     */
    private boolean backPressed = false;

    /**
     * Marker images beside each left-column row, made visible only while that row's button has
     * focus.
     */
    private ImageView lineVideo, lineProtocol, lineSize, lineClearImage;

    private FragmentManager fragmentManager;

    /**
     * The four settings fragments stay null until first shown; after that the same instance is
     * reused, so each keeps its view state while other tabs are selected.
     */
    private DecodeSettingFragment decodeFragment;

    private ProtocolSettingFragment protocolFragment;

    private SizeSettingFragment sizeFragment;

    private ClearSettingFragment clearFragment;

    private Button decodeButton, protocolButton, sizeButton, clearButton;

    private LinearLayout decodeMain, protocolMain, sizeMain, clearMain;

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            switch (position) {

            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Hides every fragment created so far, including the one about to be shown; showFragment
     * re-shows that one later in the same transaction.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (decodeFragment != null) {
            ft.hide(decodeFragment);
        }
        if (protocolFragment != null) {
            ft.hide(protocolFragment);
        }
        if (sizeFragment != null) {
            ft.hide(sizeFragment);
        }
        if (clearFragment != null) {
            ft.hide(clearFragment);
        }
    }

    /**
     * Index 0 to 3 selects decode, protocol, size or clear. A fragment that does not exist yet is
     * added to setting_right_content, and one that exists is shown. Any other index only hides all
     * four fragments.
     */
    private void showFragment(int index) {
        if (backPressed) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            hideFragments(fragmentTransaction);
            switch (index) {
                case 0:
                    if (decodeFragment == null) {
                        decodeFragment = new DecodeSettingFragment();
                        fragmentTransaction
                                .add(R.id.setting_right_content, decodeFragment);
                    } else {
                        fragmentTransaction.show(decodeFragment);
                    }
                    break;
                case 1:
                    if (protocolFragment == null) {
                        protocolFragment = new ProtocolSettingFragment();
                        fragmentTransaction.add(R.id.setting_right_content,
                                protocolFragment);
                    } else {
                        fragmentTransaction.show(protocolFragment);
                    }
                    break;
                case 2:
                    if (sizeFragment == null) {
                        sizeFragment = new SizeSettingFragment();
                        fragmentTransaction
                                .add(R.id.setting_right_content, sizeFragment);
                    } else {
                        fragmentTransaction.show(sizeFragment);
                    }
                    break;
                case 3:
                    if (clearFragment == null) {
                        clearFragment = new ClearSettingFragment();
                        fragmentTransaction
                                .add(R.id.setting_right_content, clearFragment);
                    } else {
                        fragmentTransaction.show(clearFragment);
                    }
                default:
                    break;
            }

            // Any failure in building or committing the transaction is logged and swallowed, so a
            // focus change never crashes the screen.
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e("SettingActivity", " Exception E=" + e);
        }
    }

    private void initViews() {
        decodeButton = (Button) findViewById(R.id.setting_decord);
        protocolButton = (Button) findViewById(R.id.setting_protocol);
        sizeButton = (Button) findViewById(R.id.setting_size);
        clearButton = (Button) findViewById(R.id.setting_clear);

        decodeMain = (LinearLayout) findViewById(R.id.setting_decord_main);
        protocolMain = (LinearLayout) findViewById(R.id.setting_protocol_main);
        sizeMain = (LinearLayout) findViewById(R.id.setting_size_main);
        clearMain = (LinearLayout) findViewById(R.id.setting_clear_main);

        lineVideo = (ImageView) findViewById(R.id.line_video);
        lineProtocol = (ImageView) findViewById(R.id.line_protocol);
        lineSize = (ImageView) findViewById(R.id.line_size);
        lineClearImage = (ImageView) findViewById(R.id.line_clear);
        // All four listeners follow the same pattern: gaining focus applies the left_select
        // background, shows the marker and switches the right-hand fragment, and losing focus
        // restores a transparent background and hides the marker.
        decodeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    decodeMain.setBackgroundResource(R.drawable.left_select);
                    lineVideo.setVisibility(View.VISIBLE);
                    showFragment(0);
                } else {
                    decodeMain.setBackgroundColor(getResources().getColor(
                            com.ralveria.R.color.transparent));
                    lineVideo.setVisibility(View.INVISIBLE);
                }
            }
        });
        protocolButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    protocolMain.setBackgroundResource(R.drawable.left_select);
                    lineProtocol.setVisibility(View.VISIBLE);
                    showFragment(1);
                } else {
                    protocolMain.setBackgroundColor(getResources().getColor(
                            com.ralveria.R.color.transparent));
                    lineProtocol.setVisibility(View.INVISIBLE);
                }
            }
        });
        sizeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    sizeMain.setBackgroundResource(R.drawable.left_select);
                    lineSize.setVisibility(View.VISIBLE);
                    showFragment(2);
                } else {
                    sizeMain.setBackgroundColor(getResources().getColor(
                            com.ralveria.R.color.transparent));
                    lineSize.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearMain.setBackgroundResource(R.drawable.left_select);
                    lineClearImage.setVisibility(View.VISIBLE);
                    showFragment(3);
                } else {
                    clearMain.setBackgroundColor(getResources().getColor(
                            com.ralveria.R.color.transparent));
                    lineClearImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Focusing the first button fires its listener, so the decode fragment is the one shown
        // when the screen opens.
        decodeButton.requestFocus();
        decodeButton.requestFocusFromTouch();
        decodeButton.requestFocus();

    }

    /**
     * Replays an event through Instrumentation.sendKeySync, which blocks and cannot be called from
     * the main thread, so each event is sent on a new thread. Failures are only logged.
     */
    public void sendKey(final KeyEvent event) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    new Instrumentation().sendKeySync(event);
                } catch (Exception e) {
                    Log.e("sendKeyDownUpSync", e.toString());
                }
            }
        });
        thread.start();

    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-down, after KeyMapper normalisation, closes the screen at once and consumes
        // the event. It does not go through onBackPressed, so backPressed stays false on this
        // path.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                KeyMapper.normalizeKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onBackPressed() {
        this.backPressed = true;
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        try {
            // Failure to set the crash scene tag is ignored so the screen still opens.
            AppRegistry.getCrashHelper().setSceneTag(this.getBaseContext(), 8);
        } catch (Exception e) {
        }
        this.fragmentManager = getSupportFragmentManager();
        this.backPressed = false;
        initViews();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Chains downward focus decode, protocol, size, clear, so D-pad down walks the left column
        // in order.
        decodeButton.setNextFocusDownId(R.id.setting_protocol);
        protocolButton.setNextFocusDownId(R.id.setting_size);
        sizeButton.setNextFocusDownId(R.id.setting_clear);
        // The subscription lasts from here until onStop, which removes the same listener instance.
        MessageCenter.subscribe(MessageType.MSG_MANAGER_SOCKET,
                messageListener);
        
    }

    /**
     * Handles manager-socket messages. The priority field selects the kind: 1 is a key event, 0
     * adds a helper and 2 removes one. Any other value is ignored.
     */
    MessageListener messageListener = new MessageListener() {
        @Override
        public boolean onMessage(SocketMessage socketMsg) {
            try {
                // A message that is not a PrioritizedPair or whose payload is not a String throws
                // here; the exception is caught below and the message still counts as handled.
                PrioritizedPair pair = (PrioritizedPair) socketMsg;
                DebugLog.logTagged("SettingActivity", "onRaised id=" + pair.priority + "/msg=" + pair.payload + "socketMsg.mId=" + pair.priority);
                String msg = (String) socketMsg.payload;
                // Key payloads have the form eventType&action&keyCode. For example, "0&0&96" gives
                // eventType 0, action 0 (ACTION_DOWN) and keyCode 96.
                String[] split = msg.split("&");
                if (pair.priority == 1) {
                    //have a key event
                    DebugLog.logTagged("SettingActivity", "message===" + msg);
                    // Fewer than three fields is the only case that returns false. A field that is
                    // not a number throws NumberFormatException, which is caught below.
                    if (split.length <= 2)
                        return false;
                    final int eventType = Integer.parseInt(split[0]);
                    final int action = Integer.parseInt(split[1]);
                    final int keyCode = Integer.parseInt(split[2]);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // ACTION_MULTIPLE events are dropped. eventType is only logged.
                            if (action != KeyEvent.ACTION_MULTIPLE) {

                                DebugLog.logTagged("SettingActivity", "action===" + action + "eventType==" + eventType + "keyCode==" + keyCode);
                                // Gamepad B becomes BACK and A becomes DPAD_CENTER, so in the
                                // earlier example keyCode 96 (BUTTON_A) is sent as a center press.
                                // Other codes pass through unchanged.
                                if (keyCode == KeyEvent.KEYCODE_BUTTON_B){
                                    sendKey(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                                }else if (keyCode == KeyEvent.KEYCODE_BUTTON_A){
                                    sendKey(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
                                }else{
                                    sendKey(new KeyEvent(action, keyCode));
                                }
                            }
                        }
                    });
                } else if (pair.priority == 2) {
                    // The payload is an address string that IpUtil converts to the integer helper
                    // ID used by GamePadManager.
                    int helperID = IpUtil.ipToInt(msg);
                    GamePadManager.getInstance(SettingActivity.this).removeHelper(helperID);
                } else if (pair.priority == 0) {
                    int helperID = IpUtil.ipToInt(msg);
                    GamePadManager.getInstance(SettingActivity.this).addHelper(helperID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returned for every handled message, including ignored priorities and messages that
            // threw.
            return true;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageCenter.unsubscribe(MessageType.MSG_MANAGER_SOCKET,
                messageListener);
    }
}
