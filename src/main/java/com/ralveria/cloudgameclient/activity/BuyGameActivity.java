/*
 * Shows a game's purchasable packages in a single sideways-scrolling row and returns the user's
 * choice to the screen that opened it. onCreate calls initViews, which reads the game id and name
 * from the launch intent and builds the list, then calls loadProducts, which asks the server for
 * that game's package list using the app's "channel" metadata. A successful response is parsed
 * into productResult and appended to products, the list the adapter was built with. Every exit
 * calls setResult with code 2 and an "order" extra: 0 plus "errorcode" when the request fails, 1
 * plus "orderid" when an item is clicked, and 2 when Back is pressed.
 */
package com.ralveria.cloudgameclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.AppUtils;
import com.ralveria.util.LogUtils;
import com.ralveria.client.client.Product;
import com.ralveria.client.client.ProductListResult;
import com.ralveria.cloudgameclient.adapter.PackAdapter;
import com.ralveria.cloudgameclient.callback.Callback;
import com.ralveria.cloudgameclient.main.base.BaseActivity;
import com.ralveria.cloudgameclient.util.ResponseHandler;
import com.ralveria.cloudgameclient.util.ServerRequester;
import com.ralveria.cloudgameclient.widget.CustomRecyclerView;
import com.ralveria.cloudgameclientAs.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品包购买
 */
public class BuyGameActivity extends BaseActivity {
    /**游戏Id**/
    private int gameId = -1;
    /**
     * Filled from the "gamename" intent extra and shown as the title; it is null when the extra is
     * absent.
     */
    private String gameName = "";
    private String pendingName = "";
    private String pendingTag = "";
    private TextView titleView;
    private TextView nameView;
    private TextView descriptionView;
    /**
     * Created in onCreate before the request is sent, so the success handler always has an object
     * to parse into.
     */
    private ProductListResult productResult;
    /**
     * Backs the adapter; it is filled only by appendProducts.
     */
    private List<Product> products;
    private PackAdapter productAdapter;
    private CustomRecyclerView productList;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Set to the first product on each successful load, then to whichever item the list reports as
     * selected.
     */
    private Product selectedProduct = null;
    private String pendingNote = "";

    /**
     * Given to productList.setListener; when the list calls onFinish, it only writes a log line.
     */
    Callback focusListener = new Callback() {
        @Override
        public void onFinish() {
            LogUtils.info("BuyGameActivity","setviewFocus====");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_game);


        try {
            // A failure here is swallowed so the screen still opens.
            AppRegistry.getCrashHelper().setSceneTag(this, 1);
        } catch (Exception e) {
        }

        initViews();
        AppRegistry.getCrashHelper().setSceneTag(getBaseContext(), 1);

        // This must exist before loadProducts runs, because onSuccess parses into it.
        productResult = new ProductListResult();
        loadProducts(gameId);
    }

    private void initViews() {
        // Defaults to -1 when the caller sends no "gameid", and that -1 is then sent with the
        // request.
        gameId = getIntent().getIntExtra("gameid", -1);
        gameName = getIntent().getStringExtra("gamename");
        products = new ArrayList<>();
         productList = (CustomRecyclerView) findViewById(R.id.game_package_list);
        nameView = (TextView) findViewById(R.id.game_pack_name);
        descriptionView = (TextView) findViewById(R.id.game_pack_des);
        titleView = (TextView) findViewById(R.id.game_pack_title);
        titleView.setText(gameName);
        productAdapter = new PackAdapter(this, products);
        productList.setItemAnimator(new DefaultItemAnimator());
        // One span in horizontal orientation gives one row of packages that scrolls sideways.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        layoutManager.setAutoMeasureEnabled(true);
        productList.setLayoutManager(layoutManager);
        productList.setAdapter(productAdapter);
        // A click ends the screen with the clicked position, and a selection updates the name and
        // description panel.
        productAdapter.setOnItemClickListener(new ItemClickListener());
        productList.setOnScrollListener(new ScrollListener());
        // The listener returns false for every key, so each key event goes on to normal handling.
        productList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                switch(keyCode){

                }
                return false;
            }
        });
        productList.setListener(focusListener);
    }

    /**
     * Sends the package-list request for the game, and the handler either shows the results or
     * closes the screen with an error result.
     */
    private void loadProducts(int gameId) {
        ServerRequester requester = new ServerRequester(new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                productResult.initByJson(response);
                // In both branches, a response with at least one product makes the first one
                // selectedProduct and appends the whole list. An empty or missing list leaves the
                // screen unchanged.
                if (selectedProduct == null){
                    if (productResult.mProducts != null && productResult.mProducts.size() > 0 ) {
                        selectedProduct = productResult.mProducts.get(0);
                        appendProducts(productResult);
                    }
                }else {
                    if (productResult.mProducts != null && productResult.mProducts.size() > 0){
                        selectedProduct = productResult.mProducts.get(0);
                        appendProducts(productResult);
                    }
                }
            }

            @Override
            public void onError(JSONObject object, String error) {
                // On failure the caller gets order 0 and the error string under "errorcode", and
                // the screen closes without showing anything.
                Intent intent = new Intent();
                intent.putExtra("order", 0);
                intent.putExtra("errorcode", error);
                setResult(2, intent);
                finish();


            }
        });

        requester.requestPackageList(gameId,AppUtils.getMetaDataString(BuyGameActivity.this,"channel"));
    }

    /**
     * Adds every product from the result to the end of products, in order. Nothing is cleared
     * first, so a second load appends after the first.
     */
    private void appendProducts(ProductListResult result) {
        if (result == null || result.mProducts == null || result.mProducts.size() <= 0){
            return;
        }

        for (int pos = 0; pos < result.mProducts.size(); pos++){
            products.add(result.mProducts.get(pos));
        }
        if (products != null && products.size() > 0 ) {
            // The adapter refresh is posted to the UI thread, so it runs there whichever thread
            // delivered the response.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (productAdapter != null) {
                        productAdapter.refreshData();
                    }
                }
            });
        }
    }

    /**
     * Only key-down events are handled here, and key codes are first passed through KeyMapper.
     * Back is consumed with true after returning order 2. Every other key, and every key-up, goes
     * to the superclass.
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
     * Turns list callbacks into results: a click finishes the screen, and a selection refreshes
     * the info panel.
     */
    private class ItemClickListener implements CustomRecyclerView.BaseAdapter.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent();
            intent.putExtra("order",1);
            // The order id is the adapter position, so clicking the third package sends 2.
            intent.putExtra("orderid",position);
            setResult(2, intent);
            finish();
        }

        @Override
        public void onItemFocused(View view, int position) {

        }

        @Override
        public void onItemUnfocused(View view, int position) {

        }

        @Override
        public void onItemSelected(View view, int position) {
            // The product is looked up by position. The null check keeps the name and description
            // views unchanged when no item is returned.
            selectedProduct = productAdapter.getItem(position);
            if (selectedProduct != null) {
                nameView.setText(selectedProduct.name);
                descriptionView.setText(selectedProduct.description);
            }
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
