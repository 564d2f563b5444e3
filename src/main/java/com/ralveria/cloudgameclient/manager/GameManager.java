/*
 * A singleton that init wires to an Activity in a fixed order. loadAppInfo fills GameInfo from
 * manifest meta-data and the current gameId. initClient builds the shared static MychClient from
 * that. initPay attaches PayPlugin and gives its text to the client as the account.
 * loadProductSpec then asks the server for the device's spec model on a new thread. The pre-order
 * methods call the client and post message 5 with the result or message 6 on null. The Handler
 * reacts by starting payment or showing a failure toast. Everything that uses client or payHelper
 * needs init to have run first.
 */
package com.ralveria.cloudgameclient.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralveria.util.AppUtils;
import com.ralveria.util.DeviceInfo;
import com.ralveria.client.client.MychClient;
import com.ralveria.client.client.PreOrderResult;
import com.ralveria.client.client.Product;
import com.ralveria.cloudgameclient.server.ServerUrls;
import com.ralveria.cloudgameclient.pay.PayPlugin;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.d.base.ContextHolder;
import com.ralveria.widget.ToastUtils;

public class GameManager {

    public String tag = "GameManager";
    /**
     * Static, and replaced on every init or resetInfo.
     */
    public static MychClient client = null;

    private static GameManager instance;

    /**
     * The product that message 5 passes to startPay.
     */
    private Product product = null;
    /**
     * Volatile because the spec thread writes it while getSpecModel reads it from other threads.
     * It stays 1 until that thread assigns a value.
     */
    private volatile int specModel = 1;
    private PayPlugin payHelper;
    private Activity activity;
    private String deviceModel;
    private String deviceBrand;
    private String hardware;

    /**
     * Stays -1 until resetInfo sets it. loadAppInfo copies it into gameInfo.
     */
    private int gameId = -1;
    private String extraInfo = "";
    private GameInfo gameInfo = new GameInfo();
    private ContextHolder.LoadCallback listener;

    /**
     * Bound to the Looper of the thread that first constructs the singleton, so payment start and
     * toasts run there, whichever thread posts.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!TextUtils.isEmpty(client.mUserId)) {

                    }
                    break;
                case 2:
                    ToastUtils.showAtBottom(activity, "", 3000);
                    Log.e(tag, "acme auth error");
                    break;
                case 3:
                    Log.e(tag, "pay succ");
                    ToastUtils.showAtBottom(activity, "", 3000);
                    break;
                case 4:
                    ToastUtils.showAtBottom(activity, "", 3000);
                    Log.e(tag, "pay error");
                    break;

                case 5:
                    // message 5 must carry a PreOrderResult in obj, as both pre-order methods set
                    // it.
                    PreOrderResult result = (PreOrderResult) msg.obj;
                    payHelper.startPay(GameManager.this.product, result.order_no, result.notify_url);
                    break;
                case 6:
                    Toast.makeText(activity,activity.getResources().getString(R.string.order_fail),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Locking on the class ensures only one instance is ever created, even when several threads
     * race on the first call.
     */
    public static GameManager getInstance() {
        synchronized (GameManager.class) {
            if (instance == null) {
                instance = new GameManager();
            }
        }
        return instance;
    }

    /**
     * Reads gameInfo.gameId, so loadAppInfo must run before this.
     */
    private void initClient() {
        client = new MychClient(activity, activity.getApplicationContext(), AppUtils.getMetaDataString(activity, "channel"));
        client.setServiceURL(ServerUrls.baseUrl);
        client.setGameId(gameInfo.gameId);
    }

    private void initPay() {
        payHelper = new PayPlugin();
        payHelper.attach(activity, activity);
        payHelper.isEnabled();
        payHelper.loadMacAddress();
        // Needs the client built by initClient. The load callback, if any, receives 0 and the pay
        // channel.
        client.setAccount(payHelper.text);
        if (listener != null) {
            listener.onLoad(0, payHelper.getChannel(activity));
        }
    }

    public int getBackResult(Intent data) {
        Bundle extras = data.getExtras();
        // Bundle.getInt returns 0 when "back" is missing.
        int back = extras.getInt("back");
        extras.getString("Out_trade_no");
        return back;
    }

    //请求预支付id
    public PreOrderResult preOrderById(int index) {
        PreOrderResult result = client.pre_order(index);
        if (product == null && client.mProductList.mProducts != null && client.mProductList.mProducts.size() > 0) {
            product = client.mProductList.mProducts.get(index);
        }
        // Whenever the product list is non-empty, product ends up as the entry at index, so
        // message 5 pays for the ordered item. An index past the end throws from get.
        if (client.mProductList.mProducts != null && client.mProductList.mProducts.size() > 0) {
            product = client.mProductList.mProducts.get(index);
        }

        // pre_order returns before this point, so the caller's thread waits for it. Only the UI
        // work is handed to the handler.
        if (result != null) {
            Message message = Message.obtain();
            message.what = 5;
            message.obj = result;
            handler.sendMessage(message);
        } else {
            Message message = Message.obtain();
            message.what = 6;
            handler.sendMessage(message);
        }
        return result;
    }

    //请求预支付id
    public PreOrderResult preOrder(Product product) {
        PreOrderResult result = client.pre_order(product);
        // Stored before posting, so startPay in message 5 sees this product.
        this.product = product;

        if (result != null) {
            Message message = Message.obtain();
            message.what = 5;
            message.obj = result;
            handler.sendMessage(message);
        } else {
            Message message = Message.obtain();
            message.what = 6;
            handler.sendMessage(message);
        }
        return result;
    }

    /**
     * Re-runs init with a null callback, which rebuilds the client and the pay plugin without
     * firing onLoad.
     */
    public void resetInfo(Activity activity, int gameId, String extraInfo) {
        this.gameId = gameId;
        this.extraInfo = extraInfo;
        this.init(activity, null);
        Log.e(tag, "updateInfo resetInfo=");
    }

    public void init(Activity activity, ContextHolder.LoadCallback callback) {
        this.activity = activity;
        this.listener = callback;
        this.loadAppInfo();
        initClient();
        initPay();
        this.loadProductSpec();
    }

    public void setPayListener(ContextHolder.Marker marker) {
        payHelper.setListener(marker);
    }

    /**
     * load application message
     */
    public void loadAppInfo() {
        // If the package lookup fails, the exception is only logged and gameInfo keeps its old
        // values.
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            gameInfo.channel = applicationInfo.metaData.getString("channel");
            gameInfo.gameId = gameId;
            gameInfo.extraInfo = extraInfo;
            gameInfo.dangbeiAppKey = applicationInfo.metaData.getString("DANGBEI_APPKEY");
            gameInfo.appKey = applicationInfo.metaData.getString("APPKEY");
            gameInfo.appCode = applicationInfo.metaData.getString("APPCODE");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * load productSpec
     */
    public void loadProductSpec() {
        deviceModel = DeviceInfo.getInstance(activity).getModel();
        deviceBrand = DeviceInfo.getInstance(activity).getDeviceBrand();
        hardware = DeviceInfo.getInstance(activity).getHardware();
        Log.e(tag, "updateInfo mProductdevice=" + deviceModel + "" + deviceBrand + " mHARDWARE=" + hardware);
        // Example: if package_list succeeds and spec_model(model, brand) returns -1, it retries
        // with hardware. A negative retry result is stored as it is. If package_list fails,
        // specModel keeps its earlier value.
        new Thread() {
            @Override
            public void run() {
                if (client.package_list(AppUtils.getMetaDataString(activity, "channel"))) {
                    specModel = client.spec_model(GameManager.this.deviceModel, GameManager.this.deviceBrand);
                    if (specModel < 0) {
                        specModel = client.spec_model(GameManager.this.hardware, GameManager.this.deviceBrand);
                    }
                }
            }
        }.start();

    }

    public int getSpecModel() {
        return this.specModel;
    }

}
