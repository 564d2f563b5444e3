/*
 * Shows a promotional image before moving on to LoginActivity. onResume requests the promotion and
 * decides the timing. With no network, login follows after 500 ms. On success, the image loads,
 * key presses may skip ahead and login follows after 3000 ms. On error, login starts at once.
 * onPause and onDestroy cancel the pending launch. Back and B are swallowed until the request has
 * succeeded.
 */
package com.ralveria.cloudgameclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ralveria.core.common.AppRegistry;
import com.ralveria.cloudgameclient.util.JsonUtil;
import com.ralveria.cloudgameclient.util.ResponseHandler;
import com.ralveria.cloudgameclient.util.ServerRequester;
import com.ralveria.cloudgameclient.main.CApplication;
import com.ralveria.cloudgameclientAs.R;

import org.json.JSONObject;

public class SplashAdActivity extends com.ralveria.cloudgameclient.main.base.BaseActivity {

    /**
     * Becomes true only after a successful promotion response, and is never reset. It unlocks
     * skipping by key press and stops onKeyDown from swallowing back and B.
     */
    private boolean canEntry = false;

    /**
     * Created in initViews during onCreate, so delayed launches run on the main thread's looper.
     */
    private Handler handler;

    private ImageView adImage;
    private RelativeLayout contentLayout;
    /**
     * Shared by every path that leaves for login, so a single removeCallbacks cancels whichever
     * delay is pending.
     */
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            Intent mIntent = new Intent(SplashAdActivity.this, LoginActivity.class);
            startActivity(mIntent);
            finish();
        }
    };

    private void loadAd() {
        if (!AppRegistry.getNetworkManager().isConnected()) {
            showToast(CApplication.instance.getResources().getString(R.string.no_internet));
            handler.postDelayed(loginRunnable, 500);
        } else {
            ServerRequester requester = new ServerRequester(new ResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    Log.d("SplashAdActivity", "promotion json=" + result.toString());
                    // canEntry is set even if showAd could not find an image, so keys can skip
                    // after any successful response.
                    showAd(result);
                    canEntry = true;
                    handler.postDelayed(loginRunnable, 3000);
                }

                @Override
                public void onError(JSONObject error, String message) {
                    // On a failed request, login starts immediately with no delay or toast.
                    Intent mIntent = new Intent(SplashAdActivity.this, LoginActivity.class);
                    startActivity(mIntent);
                    finish();
                }
            });
            requester.requestPromotion("lobbynotice");
        }
    }

    private void showAd(JSONObject result) {
        try {
            // The image URL is read from result.list.lobbynotice.img. getJSONObject throws if
            // lobbynotice is missing, and that is caught below, leaving the placeholder.
            if (result != null && result.has("list") && !result.isNull("list")) {
                JSONObject list = result.getJSONObject("list");
                if (list != null) {
                    JSONObject lobbyNotice = list.getJSONObject("lobbynotice");
                    if (lobbyNotice != null) {
                        // A missing img key gives an empty URL, so only the transparent
                        // placeholder is shown.
                        Glide.with(this).load(JsonUtil.getStringOrDefault(lobbyNotice, "img", "")).placeholder(com.ralveria.R.color.transparent).centerCrop().into(adImage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        adImage = (ImageView) findViewById(R.id.iv);
        handler = new Handler();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // After the ad has loaded, any key-down other than HOME cancels the 3000 ms timer and
        // opens login at once. Before that, keys go to the default handling.
        if (canEntry) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.d("SplashAdActivity","canEntry=" +canEntry);
                handler.removeCallbacks(loginRunnable);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SplashAdActivity", "entry oncreate=========");
        try {
            // Failure to set the crash scene tag is ignored so the splash still starts.
            AppRegistry.getCrashHelper().setSceneTag(this, 10);
        } catch (Exception e1) {
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        initViews();
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacks(loginRunnable);
        } catch (Exception e) {
            Log.i("SplashAdActivity", "Exception =" + e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow back and B until the ad has been loaded
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_B) && !canEntry) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
        super.onPause();
        try {
            // Cancels the pending login launch when leaving the screen. onResume calls loadAd
            // again, so returning re-requests the promotion and posts a new delay.
            handler.removeCallbacks(loginRunnable);
        } catch (Exception e) {
            Log.i("SplashAdActivity", "Exception =" + e);
        }
    }

    protected void onResume() {
        super.onResume();
        try {
            loadAd();
        } catch (Exception e) {
        }
    }

    protected void onStop() {
        super.onStop();
    }

}
