/*
 * Shows one cloud game's details and starts a streamed session from it. onCreate reads the game id
 * from the intent and requests the detail, which bindGameDetail copies into gameInfo and the
 * views, building the picture banner and binding the shared GameManager; onResume re-requests only
 * the time fields. A center press on the start button either goes down a purchase path when no
 * play time is left, or checks for a gamepad and requests the server list. parseServers offers the
 * last saved server or hands the list to ServerPicker, whose sorted result is shown as a list, and
 * the chosen server reaches startGame, which fetches the play URL and calls GameClient.playGame
 * with a decode type picked from the device spec. Purchase pages report back through
 * onActivityResult, which may pre-order on a worker thread or refresh the time left.
 */
package com.ralveria.cloudgameclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralveria.GameClient;
import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.core.common.UiConstants;
import com.ralveria.c.data.UpdateModels;
import com.ralveria.core.net.ServerPicker;
import com.ralveria.util.AppUtils;
import com.ralveria.util.LogUtils;
import com.ralveria.client.storage.LocalStorage;
import com.ralveria.client.client.PreOrderResult;
import com.ralveria.cloudgameclient.adapter.BannerPagerAdapter;
import com.ralveria.cloudgameclient.manager.GameManager;
import com.ralveria.cloudgameclient.util.JsonUtil;
import com.ralveria.cloudgameclient.util.ResponseHandler;
import com.ralveria.cloudgameclient.util.ServerRequester;
import com.ralveria.cloudgameclient.util.TextUtil;
import com.ralveria.cloudgameclient.main.CApplication;
import com.ralveria.cloudgameclient.main.base.BaseActivity;
import com.ralveria.cloudgameclient.model.GameDetails;
import com.ralveria.cloudgameclient.model.GameTag;
import com.ralveria.cloudgameclient.server.ServerInfoStore;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.d.base.ContextHolder;
import com.ralveria.widget.dialog.DialogManager;
import com.ralveria.widget.dialog.VersionListItemView;
import com.ralveria.widget.dialog.listener.DialogListener;
import com.ralveria.widget.dialog.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDetailsActivity extends BaseActivity {
    private RelativeLayout mainLayout;
    private Button moreButton, startButton;
    private ImageView backgroundImage, gameImage;
    private TextView peopleView, timeLeftView, titleView, typeView, descriptionView;
    private GameManager payManager;
    private RelativeLayout rightLayout;
    private LocalStorage userStats;
    private GameClient gameClient;

    /**
     * playUrl holds the URL last returned by getPlayUrl, bannerUrl the single background picture
     * when there is only one, and payResult the extra read back for request code 1.
     */
    private String playUrl = "", placeholderText = "", bannerUrl = "", payResult = "";
    /**
     * gameId stays -1 until onCreate reads the "gameid" extra. decodeMode is overwritten from
     * SettingBridge in onCreate and is consulted only in the default branch of startGame, where 0
     * means software decoding and any other value hardware. bannerPosition only grows, one step
     * per automatic banner turn.
     */
    private int gameId = -1, decodeMode = 2, bannerIndex = 0, bannerPosition = 0;

    /**
     * Written from worker threads by preOrderById, both from the start button's single-product
     * path and from request code 2 results.
     */
    private PreOrderResult orderResult = null;

    /**
     * Created in onCreate and refilled by parseServers, which clears it first, so the latest
     * non-empty server response replaces the previous one; showServerChooser falls back to this
     * list.
     */
    private ArrayList<UpdateModels.UpdateInfo> serverList;
    /**
     * URLs of type "5" pictures gathered by bindGameDetail; their count decides in initBanner
     * between a paged banner, a single background or neither.
     */
    private List<String> picUrls;

    private Timer bannerTimer = new Timer();
    private ViewPager bannerPager;
    private List<ImageView> bannerViews;
    private BannerPagerAdapter bannerAdapter;
    private SettingBridge settings;

    /**
     * Set to an empty GameDetails in onCreate and then filled in place by bindGameDetail and
     * updateTimeLeft; startGame and the start button read its play time.
     */
    private GameDetails gameInfo = null;

    /**
     * ServerPicker reports the sorted list here, and the dialog work is posted with runOnUiThread
     * because the callback's thread is not known here. The clicked index is looked up in that same
     * sorted list, so the server started and the server saved are the entry shown at that
     * position.
     */
    private ServerPicker.ServerCallback serverCallback = new ServerPicker.ServerCallback() {
        public void onSorted(ArrayList<UpdateModels.UpdateInfo> servers) {
            runOnUiThread(new Runnable() {
                public void run() {
                    AppRegistry.getDialogHelper().setContext(GameDetailsActivity.this);
                    AppRegistry.getDialogHelper().setDialogListClick(new ItemClickListener() {

                        @Override
                        public void onItemClick(int index, Object obj) {
                            LogUtils.info("GameDetailsActivity", "startGame onItemClickListener index=" + index);
                            startGame(gameId, servers.get(index).downloadUrl);
                            // Saving the pick makes the next parseServers offer it through
                            // showServerChooser instead of the full list.
                            ServerInfoStore.save(servers.get(index));
                        }
                    });
                    AppRegistry.getDialogHelper().showDialogListVertical("选择服务器", "游戏：",
                            servers);
                }
            });
        }


    };

    /**
     * Registered on the GameClient in startGame; it overrides no method.
     */
    private GameClient.PlayCallback playerCallback = new GameClient.PlayCallback() {
    };


    /**
     * Fetches a play URL for the chosen server and starts playback with a decode type picked from
     * the device spec, passing the current play time from gameInfo.
     */
    private void startGame(int gameId, String gameUrl) {
        // The URL returned by getPlayUrl is stored at once and passed to playGame below. The
        // response callbacks run later and only hide the loading indicator.
        playUrl = new ServerRequester(new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();

            }

            @Override
            public void onError(JSONObject json, String error) {
            }
        }).getPlayUrl(gameId, gameUrl, 4000);

        // Created here only when absent, so repeated starts reuse one GameClient, and the listener
        // is set again each time.
        if (this.gameClient == null) {
            this.gameClient = new GameClient(this);
        }
        gameClient.setListener(playerCallback);
        // The decode spec is the device's, so it comes from the shared GameManager also before the
        // detail response has been bound (payManager is only assigned in bindGameDetail).
        int codeType = GameManager.getInstance().getSpecModel();
        Log.i("GameDetailsActivity", "codeType ==== " + codeType);
        // A spec above 99 starts nothing at all.
        if (codeType > 99)
            return;
        // Below API 19 (KitKat) a negative spec is forced to 0, software decoding. Example: spec
        // -1 on API 18 takes case 0, while on API 21 it falls to default, where decodeMode
        // chooses; specs 3 to 99 also land in default.
        switch ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && codeType < 0)?0: codeType) {
            case 0://软件解码
                gameClient.playGame(playUrl, gameInfo.getPlayTime(), GameClient.DecodeType.DECODE_SOFTWARE, 1);
                break;
            case 1://硬件
                gameClient.playGame(playUrl, gameInfo.getPlayTime(), GameClient.DecodeType.DECODE_HARDWARE, 1);
                break;
            case 2://硬件2
                gameClient.playGame(playUrl, gameInfo.getPlayTime(), GameClient.DecodeType.DECODE_HARDWARE2, 1);
                break;
            default:
                // In the default branch a missing gameInfo passes -1 as the play time instead of
                // reading it.
                if (gameInfo != null) {
                    if (decodeMode == 0) {
                        gameClient.playGame(playUrl, gameInfo.getPlayTime(), GameClient.DecodeType.DECODE_SOFTWARE, 1);
                    } else {
                        gameClient.playGame(playUrl, gameInfo.getPlayTime(), GameClient.DecodeType.DECODE_HARDWARE, 1);
                    }
                } else {
                    if (decodeMode == 0) {
                        gameClient.playGame(playUrl, -1, GameClient.DecodeType.DECODE_SOFTWARE, 1);
                    } else {
                        gameClient.playGame(playUrl, -1, GameClient.DecodeType.DECODE_HARDWARE, 1);
                    }
                }
                break;
        }

    }

    /**
     * Turns the "server" array into UpdateInfo entries: src becomes the download URL, name the
     * note, min_url the file path and enable the file size (-1 when absent), with fixed quality
     * and status labels. A missing or null array does nothing; an empty array keeps the old
     * entries yet still opens the chooser or list dialog. A parse error is printed and ends the
     * method with the list filled only up to the failing item.
     */
    private void parseServers(JSONObject json) {
        try {
            if (json != null && json.has("server") && !json.isNull("server")) {
                JSONArray servers = json.getJSONArray("server");
                if (servers != null && servers.length() > 0) {
                    if (serverList != null && serverList.size() > 0) {
                        serverList.clear();
                    }
                    for (int k = 0; k < servers.length(); k++) {
                        JSONObject item = servers.getJSONObject(k);
                        UpdateModels.UpdateInfo updateInfo = new UpdateModels.UpdateInfo();
                        updateInfo.downloadUrl = JsonUtil.getStringOrDefault(item, "src", "");
                        updateInfo.updateNote = JsonUtil.getStringOrDefault(item, "name", "");
                        updateInfo.filePath = JsonUtil.getStringOrDefault(item, "min_url", "");
                        updateInfo.forceFlag = 1;
                        updateInfo.version = "超清";
                        updateInfo.md5 = "正常";
                        updateInfo.fileSize = JsonUtil.getIntOrDefault(item, "enable", -1);
                        serverList.add(updateInfo);
                    }

                }
                // A server saved by an earlier pick is offered first, and the list is reached from
                // that dialog's button.
                if (ServerInfoStore.hasSavedServer())
                    showServerChooser();
                else
                    showServerList(serverList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success goes straight to parseServers; an error shows the handler's message as a toast and
     * no dialog opens.
     */
    private void requestServers(int gameId) {
        new ServerRequester(new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                parseServers(json);
            }

            @Override
            public void onError(JSONObject json, String error) {
                showToast(error);
            }
        }).requestServer(gameId, this);
    }

    /**
     * Copies the detail response into gameInfo, fills the views and banner, and binds the shared
     * GameManager to this game. A null response changes nothing; an exception is printed and
     * leaves every field set up to that point.
     */
    private void bindGameDetail(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            if (gameInfo == null) {
                gameInfo = new GameDetails();
            }
            // "expire" is stored in summary and "try_expire" in thumbnail, and the views below read
            // those same fields back.
            gameInfo.setImage(JsonUtil.getStringOrDefault(json, "img", ""));
            gameInfo.setPoster(JsonUtil.getStringOrDefault(json, "poster", ""));
            gameInfo.setTitle(JsonUtil.getStringOrDefault(json, "title", ""));//title
            gameInfo.setType(JsonUtil.getStringOrDefault(json, "type", ""));//分类标签
            gameInfo.setInfo(JsonUtil.getStringOrDefault(json, "info", ""));
            gameInfo.setDescription(JsonUtil.getStringOrDefault(json, "description", ""));
            gameInfo.setRating(JsonUtil.getIntOrDefault(json, "attr", -1));
            gameInfo.setVideoUrl(JsonUtil.getStringOrDefault(json, "url", ""));
            gameInfo.setPlayerCount(JsonUtil.getIntOrDefault(json, "people", 1));
            gameInfo.setThumbnail(JsonUtil.getStringOrDefault(json, "try_expire", ""));//试玩过期
            gameInfo.setSummary(JsonUtil.getStringOrDefault(json, "expire", ""));//剩余时间
            gameInfo.setPlayTime(JsonUtil.getIntOrDefault(json, "time", 0));
            gameInfo.setPrice(JsonUtil.getStringOrDefault(json, "pid", ""));//pid
            // Each pics entry becomes a GameTag, and only type "5" entries with a non-empty url
            // also go to picUrls. An empty array leaves the earlier tags in gameInfo unchanged.
            if (json.has("pics") && !json.isNull("pics")) {
                ArrayList<GameTag> tags = new ArrayList<>();
                JSONArray pics = json.getJSONArray("pics");
                if (pics != null && pics.length() > 0) {
                    for (int k = 0; k < pics.length(); k++) {
                        JSONObject item = pics.getJSONObject(k);
                        GameTag tag = new GameTag();
                        tag.setType(JsonUtil.getStringOrDefault(item, "type", ""));
                        tag.setThumb(JsonUtil.getStringOrDefault(item, "thumb", ""));
                        tag.setUrl(JsonUtil.getStringOrDefault(item, "url", ""));
                        if ("5".equals(tag.getType()) && !"".equals(JsonUtil.getStringOrDefault(item, "url", ""))) {
                            picUrls.add(JsonUtil.getStringOrDefault(item, "url", ""));
                        }
                        tags.add(tag);
                    }
                    gameInfo.setTags(tags);
                }
            }
            // Runs after the pics loop, so initBanner sees every collected URL.
            initBanner();
            titleView.setText(gameInfo.getTitle());
            timeLeftView.setText(gameInfo.getSummary());
            peopleView.setText("人数：" + String.valueOf(gameInfo.getPlayerCount()) + "人");
            typeView.setText(gameInfo.getType());
            descriptionView.setText(gameInfo.getDescription());
            // The description is set first so the view holds the text that TextUtil.wrapText
            // reads, then it is replaced with the wrapped result once the view has its width.
            descriptionView.post(new Runnable() {
                public void run() {
                    descriptionView.setText(TextUtil.wrapText(descriptionView));
                }
            });
            // The poster loads into gameImage with the default game picture shown until it
            // arrives.
            Glide.with(this).load(gameInfo.getPoster()).placeholder(R.drawable.default_game)
                    .centerCrop().into(gameImage);
            // A non-empty pid stores "hasBuy" as "1" in LocalStorage; an empty pid leaves the
            // stored value as it was.
            if (!"".equals(gameInfo.getPrice())) {
                userStats.put("hasBuy", "1");
            }
            // payManager is assigned only here, so until a detail response is bound the center key
            // on start always takes the gamepad and server path.
            payManager = GameManager.getInstance();
            payManager.resetInfo(this, gameId, gameInfo.getTitle());
            payManager.setPayListener(new ContextHolder.Marker() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the views and wires the focus, key and page listeners; onCreate calls it right
     * after setContentView and before any request can bind data into these views.
     */
    private void initViews() {
        bannerPager = (ViewPager) findViewById(R.id.viewpager_bg);
        gameImage = (ImageView) findViewById(R.id.game_detail_pic);
        startButton = (Button) findViewById(R.id.game_start);
        titleView = (TextView) findViewById(R.id.game_detail_title);
        descriptionView = (TextView) findViewById(R.id.game_descripition);
        mainLayout = (RelativeLayout) findViewById(R.id.game_detail_main);
        rightLayout = (RelativeLayout) findViewById(R.id.game_detail_right_main);
        moreButton = (Button) findViewById(R.id.game_more);
        backgroundImage = (ImageView) findViewById(R.id.main_bg);
        peopleView = (TextView) findViewById(R.id.game_people);
        typeView = (TextView) findViewById(R.id.biao_type);
        timeLeftView = (TextView) findViewById(R.id.game_time_left);
        // Banner and single background both start hidden; initBanner shows whichever the picture
        // count calls for.
        bannerPager.setVisibility(View.GONE);
        // The banner turns by itself; focusable, it would take the focus from the buttons.
        bannerPager.setFocusable(false);
        backgroundImage.setVisibility(View.GONE);
        // Focus on the more button reveals the right panel and hides the background picture; focus
        // on start shows the background again, while losing it leaves the picture as it was.
        moreButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    rightLayout.setVisibility(View.VISIBLE);
                    backgroundImage.setVisibility(View.INVISIBLE);
                } else {
                    rightLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        startButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    backgroundImage.setVisibility(View.VISIBLE);
                }
            }
        });
        startButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                boolean intercept = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (KeyMapper.normalizeKeyCode(keyEvent)) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // Purchase path, taken only with no play time left and GameManager
                            // bound. A single product with count 1 is pre-ordered at once on a
                            // worker thread, storing the result in orderResult; a single product
                            // with another count opens the month page; several products open the
                            // buy page. Both pages use request code 2, handled in
                            // onActivityResult.
                            if (gameInfo.getPlayTime() <= 0 && payManager != null) {
                                //没有玩的时间了，购买产品
                                if (GameManager.client.mProductList.mProducts != null && GameManager.client.mProductList.mProducts.size() > 0) {
                                    //存在产品
                                    if (GameManager.client.mProductList.mProducts.size() == 1 && GameManager.client.mProductList.mProducts.get(0).count == 1) {
                                        Thread thread = new Thread() {
                                            @Override
                                            public void run() {
                                                if (payManager != null)
                                                    orderResult = payManager.preOrderById(0);
                                            }

                                        };
                                        thread.start();
                                    } else if (GameManager.client.mProductList.mProducts.size() == 1 && GameManager.client.mProductList.mProducts.get(0).count != 1) {
                                        //跳转至月卡页面
                                        Intent intent = new Intent(GameDetailsActivity.this, BuyGameMonthActivity.class);
                                        intent.putExtra("gameid", gameId);
                                        GameDetailsActivity.this.startActivityForResult(intent, 2);
                                    } else if (GameManager.client.mProductList.mProducts.size() > 1) {
                                        Intent intent = new Intent(GameDetailsActivity.this, BuyGameActivity.class);
                                        intent.putExtra("gameid", gameId);
                                        intent.putExtra("gamename", gameInfo != null ? gameInfo.getTitle() : "游戏名称");
                                        GameDetailsActivity.this.startActivityForResult(intent, 2);
                                    }
                                } else {
                                    LogUtils.info("GameDetailsActivity", "mychClient.mProductList.mProducts = 0");
                                }
                                // The press is consumed even when there are no products, so no
                                // default click handling follows.
                                intercept = true;
                            } else {
                                LogUtils.info("GameDetailsActivity", "gameClient.getConnectedGamepadCount()====" + gameClient.getGamePadCount());
                                // The pad count and the helper count are added together as the
                                // gamepad count. A sum of zero or less shows the no-gamepad prompt
                                // before any server is requested.
                                int count = gameClient.getGamePadCount() + gameClient.getHelperCount();
                                if (count <= 0) {
                                    showNoGamepadDialog();
                                } else if (gameInfo != null) {
                                    refreshServers();
                                }
                                intercept = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Only a center-key down is consumed; other keys and every key-up go on to default
                // handling, so focus can still move between the buttons.
                return intercept;
            }
        });
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // The idle state schedules the next automatic page turn in 5 s, and dragging
                        // cancels a pending one. A manual swipe therefore pauses auto-advance until
                        // the pager settles.
                        bannerHandler.sendEmptyMessage(-1);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        bannerHandler.sendEmptyMessage(-2);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Drives the automatic banner with three codes: -1 schedules a -3 in 5000 ms, -2 removes any
     * pending -3, and -3 moves the pager one position on. Each turn scrolls the pager, which
     * settles back to idle and sends -1, so turns chain every 5 s. The Handler is created with the
     * activity on the main thread, so setCurrentItem runs there.
     */
    private Handler bannerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1:
                    this.sendEmptyMessageDelayed(-3, 5000);
                    break;
                case -2:
                    this.removeMessages(-3);
                    break;
                case -3:
                    // bannerPosition counts automatic turns only; onPageSelected does not update
                    // it, so after a manual swipe the next turn goes to the page after the last
                    // automatic one.
                    bannerPosition++;
                    bannerPager.setCurrentItem(bannerPosition);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Success logs the raw response and binds it; an error is ignored and the views keep their
     * layout defaults.
     */
    private void requestGameDetail(int gameId) {
        new ServerRequester(new ResponseHandler() {

            @Override
            public void onSuccess(JSONObject json) {
                Log.d("GameDetailsActivity", "json=" + json.toString());
                bindGameDetail(json);
            }

            @Override
            public void onError(JSONObject json, String error) {
            }
        }).requestGameDetail(gameId);
    }

    /**
     * Sends the same detail request as requestGameDetail but applies only the time fields, and
     * reports errors as a toast. onResume calls it, so returning from any purchase page also
     * refreshes the time left.
     */
    private void requestTimeLeft(int gameId) {
        new ServerRequester(new ResponseHandler() {

            @Override
            public void onSuccess(JSONObject json) {
                updateTimeLeft(json);
            }

            @Override
            public void onError(JSONObject json, String error) {
                showToast(error);
            }
        }).requestGameDetail(gameId);
    }

    /**
     * Refreshes only the expiry, play time and pid fields and the time-left text; unlike
     * bindGameDetail it leaves hasBuy, the banner and GameManager alone.
     */
    private void updateTimeLeft(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            if (gameInfo == null) {
                gameInfo = new GameDetails();
            }
            gameInfo.setThumbnail(JsonUtil.getStringOrDefault(json, "try_expire", ""));
            gameInfo.setSummary(JsonUtil.getStringOrDefault(json, "expire", ""));
            gameInfo.setPlayTime(JsonUtil.getIntOrDefault(json, "time", 0));
            gameInfo.setPrice(JsonUtil.getStringOrDefault(json, "pid", ""));//pid
            timeLeftView.setText(gameInfo.getSummary());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Confirm opens PhoneHelperActivity and requests no server; the second-button and cancel
     * callbacks both go on to the server request, so the game can still be played without a
     * gamepad.
     */
    private void showNoGamepadDialog() {
        AppRegistry.getDialogHelper().setContext(GameDetailsActivity.this);
        AppRegistry.getDialogHelper().setDialogCallBack(new DialogListener() {

            @Override
            public void onSecond() {
                if (gameInfo != null) {
                    refreshServers();
                }
            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(GameDetailsActivity.this, PhoneHelperActivity.class);
                GameDetailsActivity.this.startActivity(intent);
            }

            @Override
            public void onCancel() {
                if (gameInfo != null) {
                    refreshServers();
                }
            }
        });
        AppRegistry.getDialogHelper().showDialogTwoButtonMini("提示!",
                "您当前未连接手柄，建议使用手柄获得最佳体验。您也可以连接手柄助手来体验产品。", "连助手", "继续玩");
    }

    private void refreshServers() {
        requestServers(gameId);
    }

    /**
     * Back, after KeyMapper normalisation, closes the page on key down and is consumed; every
     * other key, and the key-up of back, takes default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (KeyMapper.normalizeKeyCode(event)) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    result = true;
                    break;
                default:
                    result = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Two or more URLs build one ImageView per URL into the pager and start auto-turning by
     * sending -1; exactly one shows it as the background with a placeholder; none leaves both
     * hidden. Example: three type "5" pictures give three pages, the first shown and the next 5 s
     * later.
     */
    private void initBanner() {
        if (picUrls != null && picUrls.size() > 0) {
            if (picUrls != null && picUrls.size() > 1) {
                //add banner pagers
                bannerPager.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.GONE);
                for (int i = 0; i < picUrls.size(); i++) {
                    ImageView banner = new ImageView(this);
                    banner.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(this).load(picUrls.get(i)).centerCrop()
                            .into(banner);
                    bannerViews.add(banner);
                }
                bannerAdapter = new BannerPagerAdapter(bannerViews);
                bannerPager.setAdapter(bannerAdapter);
                bannerPager.setCurrentItem(0);
                bannerHandler.sendEmptyMessage(-1);
            } else if (picUrls != null && picUrls.size() == 1) {
                //set background image
                bannerPager.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.VISIBLE);
                bannerUrl = picUrls.get(0);
                Glide.with(this).load(bannerUrl).placeholder(R.drawable.bg).centerCrop()
                        .into(backgroundImage);
            }
        }
    }

    /**
     * Shows the server saved by ServerInfoStore in a one-button dialog. Clicking its item starts
     * the game with that server's URL; onConfirm clears the saved choice and opens the full list
     * from the latest parseServers, so the list keeps appearing on later starts until a new pick
     * is saved.
     */
    public void showServerChooser() {
        final UpdateModels.UpdateInfo updateInfo = ServerInfoStore.load();
        VersionListItemView listView = new VersionListItemView(GameDetailsActivity.this);
        listView.setData(updateInfo);
        listView.setModule(true);
        AppRegistry.getDialogHelper().setContext(this);
        AppRegistry.getDialogHelper().showDialogOneButton("上次选择的服务器", listView, "更换服务器");
        AppRegistry.getDialogHelper().setDialogListClick(new ItemClickListener() {

            @Override
            public void onItemClick(int index, Object obj) {
                startGame(gameId, updateInfo.downloadUrl);
            }
        });
        AppRegistry.getDialogHelper().setDialogCallBack(new DialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                ServerInfoStore.clear();
                showServerList(serverList);
            }

            @Override
            public void onSecond() {

            }
        });
    }

    /**
     * A missing dialog helper is replaced by the DialogManager instance first. The list and
     * callback listeners are cleared before showDialogGif(0), so handlers left by an earlier
     * dialog don't fire, then ServerPicker tests the servers and reports through serverCallback; a
     * failure in the dialog calls is only logged and the test still starts.
     */
    public void showServerList(ArrayList<UpdateModels.UpdateInfo> servers) {
        if (AppRegistry.getDialogHelper() == null) {
            LogUtils.info("GameDetailsActivity", "dialoghelp is null");
            AppRegistry.setDialogHelper(DialogManager.getInstance());
        }
        try {
            AppRegistry.getDialogHelper().setContext(GameDetailsActivity.this);
            AppRegistry.getDialogHelper().setDialogListClick(null);
            AppRegistry.getDialogHelper().setDialogCallBack(null);
            AppRegistry.getDialogHelper().showDialogGif(0);

        } catch (Exception e) {
            Log.i("GameDetailsActivity", "Exception e=" + e);
        }
        new ServerPicker().setResultListener(serverCallback).startTest(servers);
    }

    /**
     * Order matters: the layout comes before initViews, and the lists are created before
     * requestGameDetail because bindGameDetail adds to picUrls and bannerViews. The crash-helper
     * tag is set inside a try, so a failure there does not stop the page from opening.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        try {
            AppRegistry.getCrashHelper().setSceneTag(this, 2);
        } catch (Exception e) {
        }
        initViews();
        gameId = getIntent().getIntExtra("gameid", -1);
        gameInfo = new GameDetails();
        serverList = new ArrayList<>();
        picUrls = new ArrayList<String>();
        bannerViews = new ArrayList<ImageView>();
        settings = new SettingBridge(this);
        // Read once here, so a decode setting changed while this page is open takes effect only
        // when it is created again.
        decodeMode = settings.getDecodeMode();
        gameId = getIntent().getIntExtra("gameid", -1);
        gameClient = new GameClient(this);
        userStats = new LocalStorage(this);
        requestGameDetail(gameId);
    }

    /**
     * Sending -2 drops any pending automatic turn, so no -3 moves the pager after the page is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bannerHandler.sendEmptyMessage(-2);
        bannerTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        requestTimeLeft(gameId);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Request code tested first in onActivityResult for a payment result; no
     * startActivityForResult call here uses it.
     */
    private static final int REQUEST_APP = 0;

    /**
     * Branches are tested in order, so RESULT_OK for request 0 is always handled as a payment, and
     * the STYLE_SEVEN result code is matched before request codes 1 and 2, whatever request
     * produced it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info("GameDetailsActivity", "onActivityResult requestCode=" + requestCode);
        if (requestCode == REQUEST_APP && resultCode == Activity.RESULT_OK) {
            // getBackResult gives 0, which does nothing here, 1 for success, or anything else for
            // failure; success and failure both show a toast and refresh the time left.
            int code = payManager.getBackResult(data);
            if (code == 0) {

            } else if (code == 1) {
                Log.e("GameDetailsActivity", "pay succ");
                showToast("支付成功");

                //update playtime.
                requestTimeLeft(gameId);
            } else {
                Log.e("GameDetailsActivity", "pay error");

                showToast("支付失败，请重试！");
                //update playtime.

                requestTimeLeft(gameId);
            }

        } else if (resultCode == UiConstants.Flags.STYLE_SEVEN) {
            // Outside the "jiangsu" channel this result opens the buy page for the same game under
            // request code 2; in that channel nothing happens.
            if (!"jiangsu".equals(AppUtils.getMetaDataString(CApplication.appContext, "channel"))) {
                Intent intent = new Intent(GameDetailsActivity.this, BuyGameActivity.class);
                intent.putExtra("gameid", gameId);
                GameDetailsActivity.this.startActivityForResult(intent, 2);
            }

        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A successful request 1 stores the returned "payResult" and refreshes the time left.
            payResult = data.getStringExtra("payResult");
            Log.d("test", "payResult is " + payResult);
            requestTimeLeft(gameId);
        } else if (requestCode == 2 && data != null) {
            // A page closed without a result (no data) changes nothing. order 1 pre-orders the
            // returned order id on a worker thread, and order 0 shows the error code.
            final int order = data.getExtras().getInt("order");
            final int orderid = data.getExtras().getInt("orderid");
            String errorcode = data.getExtras().getString("errorcode");
            if (order == 1) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        if (payManager != null)
                            orderResult = payManager.preOrderById(orderid);
                    }
                };
                thread.start();
            } else if (order == 0) {
                showToast(errorcode + ":订购失败");
            }

        }
    }
}
