/*
 * Intermediate login screen that authenticates the device with the server and then moves on to
 * MainActivity. onCreate calls login. login checks connectivity, waits for GameManager
 * initialization to supply a device ID, then sends an auth request with that ID and the device
 * model. A successful reply records token, uid and account in LocalStorage and CApplication. An
 * error "310" triggers one retry through loginAgain, using a device ID derived from the reply's
 * "illegal" list. Other errors show a toast. The offline, success and error paths each start
 * MainActivity and finish this screen.
 */
package com.ralveria.cloudgameclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.DeviceInfo;
import com.ralveria.client.storage.LocalStorage;
import com.ralveria.cloudgameclient.manager.GameManager;
import com.ralveria.cloudgameclient.util.ResponseHandler;
import com.ralveria.cloudgameclient.util.ServerRequester;
import com.ralveria.cloudgameclient.main.CApplication;
import com.ralveria.cloudgameclient.main.base.BaseActivity;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.d.base.ContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录中间界面
 */
public class LoginActivity extends BaseActivity {
    /**
     * Last values read from an auth reply. Each is set only when the reply contains that key with
     * a non-null value.
     */
    public String token;
    public String uid;
    public String account;
    /**
     * Created in onCreate before login runs, because the success handlers write to it.
     */
    private LocalStorage localStorage;
    /**
     * Holds the current requester; loginAgain replaces the one made by login.
     */
    private ServerRequester loginRequest;

    /**
     * BACK on key down closes the screen without opening MainActivity; other events use the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed;
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && KeyMapper.normalizeKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            finish();
            consumed = true;
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            // Crash-helper tagging failures are ignored so login still runs.
            AppRegistry.getCrashHelper().setSceneTag(this, 5);
        } catch (Exception ignored) {
        }
        localStorage = new LocalStorage(this);
        login();
    }


    /**
     * device为设备ID
     */
    private void login() {
        // Offline: the user sees the no-internet toast and is sent straight to MainActivity, with
        // no auth attempt.
        if (!AppRegistry.getNetworkManager().isConnected()) {
            showToast(CApplication.instance.getResources().getString(R.string.no_internet));
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        } else {
            // The auth request is built only inside this callback, so it waits for GameManager
            // initialization to finish.
            GameManager.getInstance().init(LoginActivity.this, new ContextHolder.LoadCallback() {
                @Override
                public void onLoad(int code, String message) {
                    // The callback message is used as the device ID. A null or empty message falls
                    // back to DeviceInfo with a null list, the same call loginAgain makes with the
                    // server's list.
                    String deviceId = message;
                    if (deviceId == null || deviceId.length() <= 0) {
                        deviceId = DeviceInfo.getInstance(LoginActivity.this).getDeviceId(null);
                    }
                    String model = DeviceInfo.getInstance(LoginActivity.this).getModel();
                    Log.d("LoginActivity", "Auth device=" + deviceId + ", model=" + model);

                    loginRequest = new ServerRequester(new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // For each of token, uid and account, the value is saved to
                                // LocalStorage only when non-empty, but CApplication always
                                // receives it. For example, "token": "" sets an empty token in
                                // CApplication and skips the storage write. A missing or null key
                                // updates neither.
                                if (jsonObject.has("token") && !jsonObject.isNull("token")) {
                                    token = jsonObject.getString("token");
                                    if (token != null && !token.isEmpty()) {
                                        localStorage.put("token", token);
                                    }
                                    CApplication.getInstance().setToken(token);
                                }
                                if (jsonObject.has("uid") && !jsonObject.isNull("uid")) {
                                    uid = jsonObject.getString("uid");
                                    if (uid != null && !uid.isEmpty()) {
                                        localStorage.put("uid", uid);
                                    }
                                    CApplication.getInstance().setUid(uid);
                                }
                                if (jsonObject.has("account") && !jsonObject.isNull("account")) {
                                    account = jsonObject.getString("account");
                                    if (account != null && !account.isEmpty()) {
                                        localStorage.put("account", account);
                                    }
                                    CApplication.getInstance().setAccount(account);
                                }
                                // After the fields are recorded, the flow moves on to MainActivity
                                // and this screen closes so it is not left on the back stack.
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(JSONObject error, String errorComment) {
                            Log.i("LoginActivity", "onError errorComment=" + errorComment);
                            // Only the error comment "310" leads to a retry. The "illegal" array
                            // is read when present; if it is absent or not an array, loginAgain
                            // receives null.
                            if ("310".equals(errorComment)) {
                                JSONArray illegalArray = null;
                                if (error.has("illegal") && !error.isNull("illegal")) {
                                    try {
                                        illegalArray = error.getJSONArray("illegal");
                                        Log.i("LoginActivity", "illegal array = " + illegalArray);
                                    } catch (Exception e) {
                                        Log.e("LoginActivity", "illegal array = " + illegalArray);
                                    }
                                }
                                loginAgain(illegalArray);
                            } else {
                                // Any other error shows its comment as a toast and still continues
                                // to MainActivity.
                                showToast(errorComment);
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    loginRequest.requestAuth(deviceId, model);
                }
            });
        }

    }

    /**
     * Second and last auth attempt. It rechecks connectivity because time has passed since the
     * first request. Its onError has no "310" branch, so there is at most one retry.
     */
    private void loginAgain(JSONArray illegal) {
        if (!AppRegistry.getNetworkManager().isConnected()) {
            showToast(CApplication.instance.getResources().getString(R.string.no_internet));
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        } else {
            // The device ID here comes from DeviceInfo given the server's "illegal" list, not from
            // the GameManager callback.
            String deviceId = DeviceInfo.getInstance(LoginActivity.this).getDeviceId(illegal);
            String model = DeviceInfo.getInstance(LoginActivity.this).getModel();
            Log.d("LoginActivity", "Authagain device=" + deviceId + ", model=" + model);

            loginRequest = new ServerRequester(new ResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Same field handling as the first attempt: storage is written only for
                        // non-empty values, while CApplication gets every present value.
                        if (jsonObject.has("token") && !jsonObject.isNull("token")) {
                            token = jsonObject.getString("token");
                            if (token != null && !token.isEmpty()) {
                                localStorage.put("token", token);
                            }
                            CApplication.getInstance().setToken(token);
                        }
                        if (jsonObject.has("uid") && !jsonObject.isNull("uid")) {
                            uid = jsonObject.getString("uid");
                            if (uid != null && !uid.isEmpty()) {
                                localStorage.put("uid", uid);
                            }
                            CApplication.getInstance().setUid(uid);
                        }
                        if (jsonObject.has("account") && !jsonObject.isNull("account")) {
                            account = jsonObject.getString("account");
                            if (account != null && !account.isEmpty()) {
                                localStorage.put("account", account);
                            }
                            CApplication.getInstance().setAccount(account);
                        }
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(JSONObject error, String errorComment) {
                    // Every error on the retry, including "310", ends with a toast and the move to
                    // MainActivity.
                    Log.i("LoginActivity", "onError errorComment=" + errorComment);
                    showToast(errorComment);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            loginRequest.requestAuth(deviceId, model);
        }
    }

}
