/*
 * Help screen with two left-hand tabs, contact and instructions, where moving focus between the
 * tab buttons decides which fragment fills the right-hand pane. It also has a socket-message
 * listener that turns incoming messages into local key events and into helper registrations.
 * Focusing a tab button highlights its row and calls setTabSelection. That method hides both
 * fragments, adds or shows the chosen one, and commits. The listener is subscribed in onResume and
 * unsubscribed in onStop. Key messages move to the UI thread and then to a worker thread that
 * injects them, so they come back through dispatchKeyEvent.
 */
package com.ralveria.cloudgameclient.activity;

import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.ralveria.cloudgameclient.settings.ContactFragment;
import com.ralveria.cloudgameclient.settings.HelpInstructFragment;
import com.ralveria.cloudgameclientAs.R;

public class HelpActivity extends BaseFragment {

    private Button contactButton;
    private Button instructButton;

    private LinearLayout contactLayout;
    private LinearLayout instructLayout;

    private ImageView instructLine;
    private ImageView contactLine;

    private ContactFragment contactFragment;
    private HelpInstructFragment instructFragment;
    /**
     * Set in onCreate before initViews runs, because initViews ends by calling setTabSelection,
     * which begins its transaction on this manager.
     */
    private FragmentManager fragmentManager;

    /**
     * 当前选中的tab页
     */
    private int selectedTab = 0;

    /**
     * Hides only fragments that already exist. A null fragment was never added, so there is
     * nothing to hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (contactFragment != null) {
            transaction.hide(contactFragment);
        }
        if (instructFragment != null) {
            transaction.hide(instructFragment);
        }
    }

    public void setSelectedTab(int tab) {
        selectedTab = tab;
    }

    /**
     * Builds one transaction: hide everything, then add or show the fragment for the index. Each
     * pane is visible only while its tab is selected. Any exception from building or committing is
     * logged and swallowed, and selectedTab keeps the new index.
     */
    private void setTabSelection(int index) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragments(transaction);
            // Stored before the switch, so an index other than 0 or 1 is still recorded while the
            // transaction hides both panes and shows nothing.
            setSelectedTab(index);
            switch (index) {
                case 0:
                    // Each fragment is created and added once, then shown on later selections, so
                    // it keeps its state. For example, at startup the first selection of tab 0
                    // adds the contact fragment and a later one only shows it.
                    if (contactFragment == null) {
                        contactFragment = new ContactFragment();
                        transaction.add(R.id.help_right_content, contactFragment);
                    } else {
                        transaction.show(contactFragment);
                    }
                    break;
                case 1:
                    if (instructFragment == null) {
                        instructFragment = new HelpInstructFragment();
                        transaction.add(R.id.help_right_content, instructFragment);
                    } else {
                        transaction.show(instructFragment);
                    }
                    break;
                default:
                    break;
            }
            transaction.commit();
        } catch (Exception e) {
            Log.e("HelpActivity","setTabSelection E="+e);
        }

    }

    /**
     * Only the ACTION_DOWN of a key that KeyMapper normalizes to BACK closes the screen. The
     * matching up event and all other keys go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed;
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && KeyMapper.normalizeKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            consumed = true;
            finish();
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        try {
            // Crash-helper tagging is best-effort; a failure here must not stop the screen from
            // being built.
            AppRegistry.getCrashHelper().setSceneTag(this, 4);
        } catch (Exception ignored) {
        }
        fragmentManager = getSupportFragmentManager();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus routes are set on every resume: right from the instructions button goes to the
        // view with id instruct1, and up goes back to the contact button.
        instructButton.setNextFocusRightId(R.id.instruct1);
        instructButton.setNextFocusUpId(R.id.help_contact);
        MessageCenter.subscribe(MessageType.MSG_MANAGER_SOCKET, socketListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the subscribe in onResume, so socket messages are handled only while the
        // screen is started.
        MessageCenter.unsubscribe(MessageType.MSG_MANAGER_SOCKET, socketListener);
    }

    private void initViews(){
        contactButton = (Button)this.findViewById(R.id.help_contact);
        instructButton = (Button)this.findViewById(R.id.help_instruct);
        contactLayout = (LinearLayout) this.findViewById(R.id.help_contact_main);
        instructLayout = (LinearLayout) this.findViewById(R.id.help_instruct_main);
        contactLine = (ImageView) this.findViewById(R.id.line_contact);
        instructLine = (ImageView) this.findViewById(R.id.line_instruct);
        // Focus alone switches tabs: gaining focus highlights the row, shows its underline and
        // selects the tab; losing focus only clears the highlight and leaves the pane as it is.
        contactButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    contactLayout.setBackgroundResource(R.drawable.left_select);
                    contactLine.setVisibility(View.VISIBLE);
                    setTabSelection(0);
                } else {
                    contactLayout.setBackgroundColor(getResources().getColor(com.ralveria.R.color.transparent));
                    contactLine.setVisibility(View.INVISIBLE);
                }

            }
        });
        instructButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    instructLayout.setBackgroundResource(R.drawable.left_select);
                    instructLine.setVisibility(View.VISIBLE);
                    setTabSelection(1);
                } else {
                    instructLayout.setBackgroundColor(getResources().getColor(com.ralveria.R.color.transparent));
                    instructLine.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Focusable in touch mode so requestFocus succeeds even when the device is in touch mode.
        contactButton.setFocusable(true);
        contactButton.setFocusableInTouchMode(true);
        contactButton.requestFocus();
        selectedTab = 0;
        // Selects the contact tab explicitly as well, so its pane appears even if focus was
        // already on the button and no focus change fired. If the listener already ran, this
        // second call just shows the existing fragment.
        setTabSelection(0);
    }

    MessageListener socketListener = new MessageListener() {
        @Override
        public boolean onMessage(SocketMessage msg) {
            try {
                // A message that is not a PrioritizedPair, or whose payload is not a String, ends
                // in the catch and still returns true.
                PrioritizedPair pair = (PrioritizedPair) msg;
                DebugLog.logTagged("HelpActivity", "onRaised id=" + pair.priority + "/msg=" + pair.payload + "socketMsg.mId=" + pair.priority);
                final String message = (String) msg.payload;
                // The payload is either an "&"-separated key message (eventType&action&keyCode) or
                // a helper IP string. The field used as the message kind is priority: 1 means key,
                // 0 means add helper, 2 means remove helper.
                String[] nums = message.split("&");
                if (pair.priority == 1) {
                    DebugLog.logTagged("HelpActivity", "message===" + message);
                    // A key message with fewer than three fields returns false, the only unhandled
                    // result. Fields after the third are ignored. A non-numeric field throws
                    // NumberFormatException, which the catch absorbs.
                    if (nums.length > 2) {
                        final int eventType = Integer.parseInt(nums[0]);
                        final int action =Integer.parseInt(nums[1]);
                        final int keyCode = Integer.parseInt(nums[2]);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // ACTION_MULTIPLE events are dropped, and eventType is only
                                // logged.
                                if (action != KeyEvent.ACTION_MULTIPLE) {
                                    DebugLog.logTagged("HelpActivity", "action===" + action + "eventType==" + eventType + "keyCode==" + keyCode);
                                    // Gamepad B maps to BACK and A maps to DPAD_CENTER, and other
                                    // codes pass through. For example, "0&1&97" is an ACTION_UP of
                                    // BUTTON_B and is injected as a BACK key up.
                                    if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                                        sendKey(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                                    } else if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                                        sendKey(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
                                    } else {
                                        sendKey(new KeyEvent(action, keyCode));
                                    }
                                }
                            }
                        });
                    } else {
                        return false;
                    }
                } else if (pair.priority == 2) {
                    // Helpers are keyed by the IP in the payload, converted to an int by IpUtil.
                    GamePadManager.getInstance(HelpActivity.this).removeHelper(IpUtil.ipToInt(message));
                } else if (pair.priority == 0){
                    GamePadManager.getInstance(HelpActivity.this).addHelper(IpUtil.ipToInt(message));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // True is returned for every path except a key message that is too short, including
            // paths whose exceptions were caught.
            return true ;
        }
    };

    /**
     * Instrumentation.sendKeySync cannot run on the main thread and blocks until the event is
     * handled, so each key gets its own thread. The injected event reaches dispatchKeyEvent, so an
     * injected BACK down closes this screen.
     */
    public void sendKey(final KeyEvent event) {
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
}
