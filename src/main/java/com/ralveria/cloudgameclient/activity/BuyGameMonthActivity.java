/*
 * Shows one poster image for a game's first package, and converts a confirm key, Back, or a failed
 * request into a result for the caller. onCreate reads "gameid" and then calls loadProducts, which
 * requests the package list with the app's "channel" metadata. When the response has at least one
 * product, Glide loads the first product's image into posterView. Results use code 2 with "order"
 * set to 0 plus "errorcode" on failure, 1 on DPAD center, A or Enter, and 2 on Back.
 */
package com.ralveria.cloudgameclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.AppUtils;
import com.ralveria.client.client.Product;
import com.ralveria.client.client.ProductListResult;
import com.ralveria.cloudgameclient.main.base.BaseActivity;
import com.ralveria.cloudgameclient.util.ResponseHandler;
import com.ralveria.cloudgameclient.util.ServerRequester;
import com.ralveria.cloudgameclientAs.R;

import org.json.JSONObject;

public class BuyGameMonthActivity  extends BaseActivity
{
    /**游戏Id**/
    private int gameId = -1;
    /**
     * Created before loadProducts runs, because the success handler parses the response into it.
     */
    private ProductListResult productResult;
    private Product selectedProduct = null;
    private ImageView posterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_game_monthly);
        initViews();

        try {
            // A failure to tag the scene is only logged, and creation continues.
            AppRegistry.getCrashHelper().setSceneTag(this, 6);
        } catch (Exception e) {
            Log.i("BuyGameMonthActivity","Exception E="+e);
        }

        productResult = new ProductListResult();
        loadProducts(gameId);
    }

    private void initViews() {
        // Defaults to -1 when the intent carries no "gameid".
        gameId = getIntent().getIntExtra("gameid", -1);
        posterView = (ImageView) findViewById(R.id.buy_game_monthly);
    }

    private void loadProducts(int gameId) {
        ServerRequester requester = new ServerRequester(new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                productResult.initByJson(response);
                // In both branches only the first product is used. An empty or missing list leaves
                // the poster blank.
                if (selectedProduct == null){
                    if (productResult.mProducts != null && productResult.mProducts.size() > 0 ) {
                        selectedProduct = productResult.mProducts.get(0);
                        showPoster(selectedProduct);
                    }
                }else {
                    if (productResult.mProducts != null && productResult.mProducts.size() > 0){
                        selectedProduct = productResult.mProducts.get(0);
                        showPoster(selectedProduct);
                    }
                }
            }

            @Override
            public void onError(JSONObject object, String error) {
                // On failure the caller gets order 0 with the error string, and the screen closes.
                Intent intent = new Intent();
                intent.putExtra("order", 0);
                intent.putExtra("errorcode", error);
                setResult(2, intent);
                finish();
            }
        });

        requester.requestPackageList(gameId,AppUtils.getMetaDataString(BuyGameMonthActivity.this,"channel"));
    }

    private void showPoster(Product buyNowPackage)
    {
        // The image is scaled to fill posterView and cropped at the edges.
        Glide.with(this).load(buyNowPackage.img).centerCrop().into(posterView);
    }

    /**
     * Back is handled here and consumed with true, so it never reaches onKeyDown. Other key-down
     * events pass to the superclass, which can deliver them to onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = KeyMapper.normalizeKeyCode(keyEvent);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Intent intent = new Intent();
                    intent.putExtra("order",2);
                    setResult(2, intent);
                    finish();
                    return true;
                default:
                    return super.dispatchKeyEvent(keyEvent);
            }
        }

        return super.dispatchKeyEvent(keyEvent);
    }


    /**
     * Uses the raw key code without KeyMapper. Any of the three confirm keys returns order 1 and
     * finishes the screen, and the event still goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_ENTER:
            {
                Intent intent = new Intent();
                intent.putExtra("order",1);
                setResult(2, intent);
                finish();
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
