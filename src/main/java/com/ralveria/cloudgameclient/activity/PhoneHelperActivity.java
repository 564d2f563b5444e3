/*
 * Screen that shows a QR code built from this device's local IP address followed by the fixed text
 * "&8881". The code is made once in onCreate after the image view is bound, and a BACK key-down
 * closes the screen.
 */
package com.ralveria.cloudgameclient.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.helios.qrcode.QrCodeUtil;
import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.LogUtils;
import com.ralveria.cloudgameclient.net.NetworkUtil;
import com.ralveria.cloudgameclient.util.DebugLog;
import com.ralveria.cloudgameclient.main.base.BaseActivity;
import com.ralveria.cloudgameclientAs.R;

public class PhoneHelperActivity extends BaseActivity {

    private ImageView qrImage;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is logged with its action and code before it is handled.
        DebugLog.logTagged("PhoneHelperActivity","action=="+event.getAction()+"keyCode=="+event.getKeyCode());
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
        setContentView(R.layout.activity_phonehelp);
        try {
            AppRegistry.getCrashHelper().setSceneTag(this, 7);
        } catch (Exception ignored) {
        }
        // bindViews must come first because createQrCode draws into qrImage.
        bindViews();
        createQrCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void createQrCode() {
        String ip = NetworkUtil.getLocalIp()+"&8881";
        LogUtils.info("PhoneHelperActivity","creeateImg ip=========="+ip);
        // The QR code is rendered as a 500 by 500 bitmap, passing null for the last argument, and
        // is set directly on the image view.
        qrImage.setImageBitmap(QrCodeUtil.createQrBitmap(ip,500,500,null));
    }

    private void bindViews(){
        qrImage = (ImageView) findViewById(R.id.phonehelp_img);
    }
}
