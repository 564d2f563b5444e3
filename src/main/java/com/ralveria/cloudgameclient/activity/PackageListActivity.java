/*
 * Screen for one game package: it shows the package's title, description, price and purchase
 * state, lists the games it contains in a horizontal row, and starts a pre-order when the buy
 * button is pressed. onCreate reads the package ID from the intent and fires two independent
 * server requests, one for package info handled by showPackage and one for its items handled by
 * showItems. showPackage fills the product and ordered fields and configures the GameManager,
 * which the buy handler needs. Payment results come back through onActivityResult, which reloads
 * the package info so the buy button reflects the new state.
 */
package com.ralveria.cloudgameclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.LogUtils;
import com.ralveria.client.client.PreOrderResult;
import com.ralveria.client.client.Product;
import com.ralveria.cloudgameclient.adapter.PackListAdapter;
import com.ralveria.cloudgameclient.manager.GameManager;
import com.ralveria.cloudgameclient.callback.Callback;
import com.ralveria.cloudgameclient.util.JsonUtil;
import com.ralveria.cloudgameclient.util.ResponseHandler;
import com.ralveria.cloudgameclient.util.ServerRequester;
import com.ralveria.cloudgameclient.util.TextUtil;
import com.ralveria.cloudgameclient.main.base.BaseActivity;
import com.ralveria.cloudgameclient.model.GameItem;
import com.ralveria.cloudgameclient.widget.CustomRecyclerView;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.d.base.ContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏包列表页
 */
public class PackageListActivity extends BaseActivity {

    // 游戏列表显示控件
    private CustomRecyclerView recyclerView;
    /**
     * The adapter is built over the items list, and showItems appends to that same list before
     * calling refreshData.
     */
    private PackListAdapter itemAdapter;

    private TextView titleView;
    private TextView descView;
    private TextView priceView;

    private Button buyButton;
    private ImageView buyFocusImage;

    // 游戏列表的布局管理器
    private StaggeredGridLayoutManager layoutManager;
    private List<GameItem> items;

    /**
     * Replaced in initViews by the "packageid" intent extra before either request is sent. The
     * extra is null when absent.
     */
    private String packageId = "";

    /**
     * Null until the first package-info reply with a "package" object. After that the same
     * instance is reused and its fields are overwritten on each reload.
     */
    private Product product = null;
    /**
     * 1 means already bought, as in updateBuyButton. Only 0 lets the buy key start a pre-order. It
     * keeps its last value when a reply has no "ordered" key.
     */
    private int ordered = 0;

    // 充值
    private GameManager gameManager;
    /**
     * Written from the background thread the buy key starts.
     */
    private PreOrderResult preOrderResult = null;
    /**
     * Taken from the "payResult" extra of a requestCode 1 result.
     */
    private String payResult = "";

    /**
     * BACK on key down closes the screen; everything else, including the up event, uses the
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
        setContentView(R.layout.activity_package_list);
        try {
            AppRegistry.getCrashHelper().setSceneTag(this, 11);
        } catch (Exception ignored) {
        }
        initViews();
        // initViews must run first because it sets packageId and the views the replies fill. The
        // two requests are independent, so their replies may arrive in either order.
        loadPackage(packageId);
        loadItems(packageId);
    }

    private void initViews() {
        packageId = getIntent().getStringExtra("packageid");
        items = new ArrayList<>();
        titleView = (TextView) findViewById(R.id.pack_list_title);
        descView = (TextView) findViewById(R.id.pack_list_des);
        priceView = (TextView) findViewById(R.id.pack_price);
        buyButton = (Button) findViewById(R.id.pack_list_buy);
        buyFocusImage = (ImageView) findViewById(R.id.pack_lsit_buy_focus);
        recyclerView = (CustomRecyclerView) findViewById(R.id.pack_list);

        // The focus image is visible only while the buy button has focus.
        buyButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    buyFocusImage.setVisibility(View.VISIBLE);
                } else {
                    buyFocusImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        buyButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Only DPAD_CENTER key down while ordered is 0 starts a pre-order. That press is
                // consumed even if nothing happens, and other keys return false for default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && KeyMapper.normalizeKeyCode(event) == KeyEvent.KEYCODE_DPAD_CENTER
                        && ordered == 0) {
                    new Thread() {
                        @Override
                        public void run() {
                            // Both are set by showPackage, so a press before package info arrives
                            // does nothing.
                            if (gameManager != null && product != null) {
                                Log.i("PackageListActivity", "mGameManager.orderProduct 3.");
                                // The pre-order runs off the UI thread, and its result is kept in
                                // preOrderResult.
                                preOrderResult = gameManager.preOrder(product);
                            }
                        }
                    }.start();
                    consumed = true;
                }
                return consumed;
            }
        });

        // 游戏列表
        itemAdapter = new PackListAdapter(this, items);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span in horizontal orientation gives a single scrolling row of items.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(new ItemClickListener());
        recyclerView.setOnScrollListener(new ScrollListener());
        // Returning false leaves every key on the list to default handling.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        recyclerView.setListener(recyclerListener);
    }

    Callback recyclerListener = new Callback() {
        @Override
        public void onFinish() {

        }
    };

    // 游戏列表Item
    private class ItemClickListener implements CustomRecyclerView.BaseAdapter.ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            // Items whose id is not an integer are ignored. For example, "123" opens
            // GameDetailsActivity with gameid 123, while an empty id does nothing.
            if (!TextUtil.isInteger(itemAdapter.getItem(position).getId())) {
                return;
            }
            Intent intent = new Intent(PackageListActivity.this, GameDetailsActivity.class);
            intent.putExtra("gameid", Integer.valueOf(itemAdapter.getItem(position).getId()));
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }

        @Override
        public void onItemUnfocused(View view, int position) {
        }

        @Override
        public void onItemFocused(View view, int position) {
        }
    }

    /**
     * Both callbacks only call super, so scrolling loads no further items.
     */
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

    // 加载游戏包信息
    private void loadPackage(String id) {
        ServerRequester request = new ServerRequester(new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                showPackage(json);
            }

            @Override
            public void onError(JSONObject error, String errorComment) {
                showToast(errorComment);
            }
        });
        request.requestPackageInfo(id);
    }

    // 加载游戏包包含列表
    private void loadItems(String id) {
        ServerRequester request = new ServerRequester(new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                showItems(json);
            }

            @Override
            public void onError(JSONObject error, String errorComment) {
                showToast(errorComment);
            }
        });
        // Items are requested once, from onCreate, with the fixed arguments 1 and 10, so only that
        // one reply fills the list.
        request.requestPackageItem(id, 1, 10);
    }

    private void showPackage(JSONObject json) {
        try {
            if (json != null) {
                // Without an "ordered" key the earlier value stays, which is 0 before any reply.
                if (json.has("ordered") && !json.isNull("ordered")) {
                    ordered = JsonUtil.getIntOrDefault(json, "ordered", 0);
                }
                if (json.has("package") && !json.isNull("package")) {
                    // Fields absent from "package" become "" or 0 through the JsonUtil defaults.
                    if (product == null) {
                        product = new Product();
                    }
                    JSONObject packageObject = json.getJSONObject("package");
                    product.pid = JsonUtil.getStringOrDefault(packageObject, "pid", "");
                    product.name = JsonUtil.getStringOrDefault(packageObject, "name", "");
                    product.price = JsonUtil.getStringOrDefault(packageObject, "price", "");
                    product.price_sale = JsonUtil.getStringOrDefault(packageObject, "price_sale", "");
                    product.description = JsonUtil.getStringOrDefault(packageObject, "description", "");
                    product.img = JsonUtil.getStringOrDefault(packageObject, "img", "");
                    product.icon = JsonUtil.getStringOrDefault(packageObject, "icon", "");
                    product.count = JsonUtil.getIntOrDefault(packageObject, "count", 0);
                }
                titleView.setText(product.name);
                descView.setText(product.description);
                // The description is set first so the view already holds it when TextUtil.wrapText
                // receives the view, and the returned text then replaces it.
                descView.setText(TextUtil.wrapText(descView));
                // The sale price is shown unless it is exactly "0.00", in which case the list
                // price is shown. For example, price "30.00" with sale "0.00" shows "30.00元", and
                // sale "19.90" shows "19.90元".
                priceView.setText((("0.00".equals(product.price_sale)) ? product.price : product.price_sale) + "元");
                updateBuyButton(ordered);

                // The GameManager is configured again on every package reply, with -1 and the
                // product name, and an empty pay listener.
                gameManager = GameManager.getInstance();
                gameManager.resetInfo(PackageListActivity.this, -1, product.name);
                gameManager.setPayListener(new ContextHolder.Marker() {

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showItems(JSONObject json) {
        try {
            if (json != null) {
                if (json.has("list") && !json.isNull("list")) {
                    JSONArray packageArray = json.getJSONArray("list");
                    // Each list element becomes a GameItem with id, title and image URL, each
                    // defaulting to "". An empty list adds nothing, but the adapter is still
                    // refreshed.
                    if (packageArray != null && packageArray.length() > 0) {
                        for (int i = 0; i < packageArray.length(); i++) {
                            JSONObject packageObject = packageArray.getJSONObject(i);
                            GameItem item = new GameItem();
                            item.setId(JsonUtil.getStringOrDefault(packageObject, "id", ""));
                            item.setName(JsonUtil.getStringOrDefault(packageObject, "title", ""));
                            item.setIconUrl(JsonUtil.getStringOrDefault(packageObject, "img", ""));
                            // Appended, not replaced; this does not duplicate items because items
                            // are loaded only once.
                            items.add(item);
                        }
                    }
                    if (itemAdapter != null) {
                        itemAdapter.refreshData();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBuyButton(int hasBuy) {
        // Only 1 marks the package as bought and disables the button; any other value re-enables
        // it for purchase.
        if (hasBuy == 1) {
            buyButton.setText("已购买");
            buyButton.setTextColor(0xffd0efc6);
            buyButton.setEnabled(false);
        } else {
            buyButton.setText("购买游戏包");
            buyButton.setTextColor(0xffffffff);
            buyButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info("PackageListActivity", "onActivityResult requestCode=" + requestCode);
        // -1 is Activity.RESULT_OK, so any other result code is ignored for both request codes.
        if (requestCode == 0 && resultCode == -1) {
            int result = gameManager.getBackResult(data);
            // GameManager turns the returned data into a result: 0 does nothing, 1 shows success
            // and reloads the package so the button shows as bought, and any other value shows a
            // retry message.
            if (result != 0) {
                if (result == 1) {
                    Log.e("PackageListActivity", "pay succ");
                    showToast("支付成功");
                    loadPackage(packageId);
                } else {
                    Log.e("PackageListActivity", "pay error");
                    showToast("支付失败，请重试！");
                }
            }
        } else if (requestCode == 1 && resultCode == -1) {
            // For request code 1 the result text is only logged, and the package is reloaded in
            // any case to refresh the purchase state.
            payResult = data.getStringExtra("payResult");
            Log.d("test", "payResult is " + payResult);
            loadPackage(packageId);
        }
    }

}
