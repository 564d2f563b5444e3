/*
 * Runs the home screen of a remote-and-gamepad driven game client: six fixed promotion tiles, a
 * top bar of three buttons, and a two-row horizontal game grid that takes the tiles' place as a
 * second page. onCreate runs setup in a fixed order (border animator, view lookup, grid wiring)
 * and then starts a background socket service and sends three server requests. Their callbacks
 * fill the tile click data, the notice marquee with an optional popup banner, and the game list.
 * Tile images come from six AsyncTask loaders that share fetchDrawable and differ only in the tile
 * they paint. Key codes are compared after KeyMapper.normalizeKeyCode, and two back presses within
 * two seconds end the process.
 */
package com.ralveria.cloudgameclient.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralveria.client.storage.LocalStorage;
import com.ralveria.cloudgameclient.adapter.GameAdapter;
import com.ralveria.cloudgameclient.joystick.SocketService;
import com.ralveria.cloudgameclient.callback.Callback;
import com.ralveria.cloudgameclient.main.CApplication;
import com.ralveria.cloudgameclient.main.base.BaseActivity;
import com.ralveria.cloudgameclient.model.GameItem;
import com.ralveria.cloudgameclient.model.ItemInfo;
import com.ralveria.cloudgameclient.model.QueueInfo;
import com.ralveria.cloudgameclient.manager.UpdateManager;
import com.ralveria.cloudgameclient.util.DebugLog;
import com.ralveria.cloudgameclient.util.GamepadEventDispatcher;
import com.ralveria.cloudgameclient.util.JsonUtil;
import com.ralveria.cloudgameclient.util.ResponseHandler;
import com.ralveria.cloudgameclient.util.ServerRequester;
import com.ralveria.cloudgameclient.util.TextUtil;
import com.ralveria.cloudgameclient.widget.CustomRecyclerView;
import com.ralveria.cloudgameclient.widget.MarqueeTextView;
import com.ralveria.cloudgameclient.widget.metro.DrawingOrderRelativeLayout;
import com.ralveria.cloudgameclient.widget.metro.MetroAnimator;
import com.ralveria.cloudgameclient.widget.metro.MetroItemFrameLayout;
import com.ralveria.cloudgameclient.widget.metro.MetroTransition;
import com.ralveria.cloudgameclient.widget.xbanner.BannerLoader;
import com.ralveria.cloudgameclient.widget.xbanner.XBanner;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.core.common.TaskExecutor;
import com.ralveria.c.update.app.AppUpdateManager;
import com.ralveria.util.AppUtils;
import com.ralveria.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to this activity in bindViews.
	 */
	private Context appContext;
	private RelativeLayout rootLayout;
	private MarqueeTextView noticeText;
	private ImageButton helperButton;
	private ImageButton helpButton;
	private ImageButton settingButton;
	private ImageView helpSelect;
	private ImageView settingSelect;
	private ImageView helperSelect;
	private CustomRecyclerView gameRecycler;
	private GameAdapter gameAdapter;
	private ImageButton arrowRight;
	private ImageButton arrowLeft;
	private ImageButton arrowLeftRecycle;
	private StaggeredGridLayoutManager layoutManager;
	private List<GameItem> gameItems;
	private List<ItemInfo> popupList;
	private List<ItemInfo> popupNotices;
	private DrawingOrderRelativeLayout listLayout;
	private RelativeLayout recycleContainer;
	private MetroItemFrameLayout mainView0;
	private MetroItemFrameLayout mainView1;
	private MetroItemFrameLayout mainView2;
	private MetroItemFrameLayout mainView3;
	private MetroItemFrameLayout mainView4;
	private MetroItemFrameLayout mainView5;
	/**
	 * Pixel width read from R.dimen.total_width in setupRecycler; each arrow action scrolls the
	 * grid horizontally by exactly this many pixels.
	 */
	private int totalWidth;
	/**
	 * One marquee entry per notice message, each with a trailing tab; parseNotices appends to it
	 * on every response and never clears it.
	 */
	private ArrayList<String> noticeTexts = new ArrayList<String>();
	/**
	 * Assigned in onCreate; parseNotices appends every notice message to it.
	 */
	private StringBuilder noticeBuilder;
	/**
	 * Click targets for the tiles, where lobbyPmNNInfo pairs with mainView(NN-1). setupRecycler
	 * creates them empty, parseLobbyEntries fills them, and the tile key listeners read type and
	 * id from them.
	 */
	private QueueInfo lobbyPm01Info;
	private QueueInfo lobbyPm02Info;
	private QueueInfo lobbyPm03Info;
	private QueueInfo lobbyPm04Info;
	private QueueInfo lobbyPm05Info;
	private QueueInfo lobbyPm06Info;
	/**
	 * Page indicators. Their backgrounds are swapped between page_now and page_next whenever the
	 * visible page changes between the tiles and the grid.
	 */
	private ImageView pageNowView, pageNextView;
	/**
	 * Kept in a field so the popup's dismiss listener and onDestroy can stop its autoplay; each
	 * showPopupBanner call replaces it.
	 */
	private XBanner banner;
	private UpdateManager updateManager;
	public int pageIndex = 0;

	private TextView uuidText;
	private TextView buyText;
	/**
	 * Supplies "uid" once in bindViews and "hasBuy" in bindViews and again on every onResume.
	 */
	private LocalStorage userStore;
	private String uid = null;
	/**
	 * Only the exact string "1" changes the purchase label; any other stored value, including
	 * null, leaves the layout's text.
	 */
	private String hasBuy = "0";
	/**
	 * Static, so it is shared by every instance in the process. The first back press sets it, and
	 * it is cleared by the timer task 2000 ms later or by onDestroy.
	 */
	private  static  Boolean exitPressed = false;
	// 底层socket服务
	Intent socketIntent;

	/** 第一个加载的 imageview **/
	private class LobbyPm01Loader extends AsyncTask<String, Void, Drawable> {

		/**
		 * Runs on a worker thread, so the blocking network read in fetchDrawable stays off the UI
		 * thread.
		 */
		@Override
		protected Drawable doInBackground(String... params) {
			return loadImage(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// Runs on the UI thread. A failed download arrives as null, and
			// setBackgroundDrawable(null) leaves the tile with no background.
			applyBackground(result);
		}

		protected Drawable loadImage(String... params) {
			// Only the first argument is read; every execute call in parseLobbyEntries passes
			// exactly one URL.
			return fetchDrawable(params[0]);
		}

		protected void applyBackground(Drawable bg) {
			// The only thing that differs between the six loaders is the tile painted here, in
			// this case mainView0.
			mainView0.setBackgroundDrawable(bg);
		}
	}

	/** 第二个加载的 imageview **/
	private class LobbyPm02Loader extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			return loadImage(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			applyBackground(result);
		}

		protected Drawable loadImage(String... params) {
			return fetchDrawable(params[0]);
		}

		protected void applyBackground(Drawable bg) {
			// Same flow as the first loader, with the result applied to mainView1.
			mainView1.setBackgroundDrawable(bg);
		}
	}

	/** 第三个加载的loaders **/
	private class LobbyPm03Loader extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			return loadImage(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			applyBackground(result);
		}

		protected Drawable loadImage(String... params) {
			return fetchDrawable(params[0]);
		}

		protected void applyBackground(Drawable bg) {
			// Same flow, applied to mainView2.
			mainView2.setBackgroundDrawable(bg);
		}
	}

	/** 第四个图像加载 */
	private class LobbyPm04Loader extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			return loadImage(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			applyBackground(result);
		}

		protected Drawable loadImage(String... params) {
			return fetchDrawable(params[0]);
		}

		protected void applyBackground(Drawable bg) {
			// Same flow, applied to mainView3.
			mainView3.setBackgroundDrawable(bg);
		}
	}

	/** 第五个图像加载 */
	private class LobbyPm05Loader extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			return loadImage(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			applyBackground(result);
		}

		protected Drawable loadImage(String... params) {
			return fetchDrawable(params[0]);
		}

		protected void applyBackground(Drawable bg) {
			// Same flow, applied to mainView4.
			mainView4.setBackgroundDrawable(bg);
		}
	}

	/** 第六个图像加载 **/
	private class LobbyPm06Loader extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			return loadImage(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			applyBackground(result);
		}

		protected Drawable loadImage(String... params) {
			return fetchDrawable(params[0]);
		}

		protected void applyBackground(Drawable bg) {
			// Same flow, applied to mainView5.
			mainView5.setBackgroundDrawable(bg);
		}
	}

	/**
	 * Opens the URL, decodes the stream into a Drawable, and returns it. It returns null when the
	 * URL is malformed (MalformedURLException is an IOException), when the read fails, or when the
	 * bytes do not decode as an image. It blocks, so it must only be called from a worker thread,
	 * as the loaders do.
	 */
	private Drawable fetchDrawable(String url) {
		Drawable drawable = null;
		try {
			InputStream in = new URL(url).openStream();
			drawable = Drawable.createFromStream(in, null);
			in.close();
		} catch (IOException e) {
			// String.valueOf turns a null exception message into the text "null", because Log.d
			// rejects a null message.
			Log.d("MainActivity", String.valueOf(e.getMessage()));
		}

		if (drawable == null) {
			Log.d("MainActivity", "null drawable");
		} else {
			Log.d("MainActivity", "not null drawable");
		}

		return drawable;
	}

	/**
	 * Creates the tile models, the notice and popup lists, and the game list and adapter, then
	 * wires the grid. It must run after bindViews, which looks up gameRecycler and the arrows used
	 * here. It must also run before the server requests in onCreate, whose callbacks append to
	 * these lists.
	 */
	private void setupRecycler() {
		totalWidth = this.getResources().getDimensionPixelSize(R.dimen.total_width);
		// 进入大厅的焦点内容
		lobbyPm01Info = new QueueInfo();
		// Each tile gets a fresh, empty model here. Pressing center before parseLobbyEntries fills
		// it falls through to whatever branch the model's defaults select.
		lobbyPm02Info = new QueueInfo();
		lobbyPm03Info = new QueueInfo();
		lobbyPm04Info = new QueueInfo();
		lobbyPm05Info = new QueueInfo();
		lobbyPm06Info = new QueueInfo();

		popupNotices = new ArrayList<ItemInfo>();
		popupList = new ArrayList<ItemInfo>();
		gameItems = new ArrayList<GameItem>();
		// The adapter gets the same list object that parseGameList appends to, so refreshData is
		// enough to show new items without handing over a new list.
		gameAdapter = new GameAdapter(this, gameItems);

		gameRecycler.setItemAnimator(new DefaultItemAnimator());
		// Two rows scrolling horizontally. Items stack in columns of two, and this matches the
		// span count 2 that updateRightArrow passes to isLastVisible.
		layoutManager = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.HORIZONTAL);
		layoutManager.setAutoMeasureEnabled(true);
		gameRecycler.setLayoutManager(layoutManager);
		gameRecycler.setAdapter(gameAdapter);
		gameAdapter.setOnItemClickListener(new ItemClickHandler());
		gameRecycler.setOnScrollListener(new ScrollHandler());
		// Moving left out of the grid lands on arr_left_recycle, whose focus listener switches
		// back to the tile page.
		gameRecycler.setNextFocusLeftId(R.id.arr_left_recycle);
		// Returns false for every key, so the grid's own key handling and focus movement always
		// proceed.
		gameRecycler.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				switch (keyCode) {
					default:
						break;
				}
				return false;
			}
		});
		// focusListener is a field initialised when the activity is constructed, so it already
		// exists when setupRecycler runs.
		gameRecycler.setListener(focusListener);

	}

	/**
	 * Called back by CustomRecyclerView. When the grid reports that its first items are visible,
	 * focus moves to the left arrow, and that arrow's focus listener returns the screen to the
	 * tile page.
	 */
	Callback focusListener = new Callback() {

		@Override
		public void onFinish() {
			LogUtils.info("MainActivity", "setviewFocus====");
			if (gameRecycler.isFirstVisible()) {
				arrowLeftRecycle.setFocusable(true);
				arrowLeftRecycle.setFocusableInTouchMode(true);
				arrowLeftRecycle.requestFocus();
				updateRightArrow();
			}
		}
	};

	// 判断左箭头是否不可见
	private void updateLeftArrow() {
		if (gameRecycler.isFirstVisible()) {
			DebugLog.logInfo("fist can visit");
			arrowLeft.setVisibility(View.GONE);
		}else {
			arrowLeft.setVisibility(View.GONE);
		}
	}

	// 判断右箭头是否不可见
	private void updateRightArrow() {
		// Hides the right arrow only while the grid page is shown and its last items (span 2 over
		// gameItems.size()) are on screen. On the tile page the arrow stays visible because
		// focusing it is how the grid page is reached.
		if (gameRecycler.isLastVisible(2, gameItems.size()) && recycleContainer.getVisibility() == View.VISIBLE) {
			DebugLog.logInfo("last can visit");
			arrowRight.setVisibility(View.INVISIBLE);
		} else {
			arrowRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the focus-border animator around a throwaway FrameLayout and attaches it to
	 * main_list, the tile container. The container's plain tag tracks the newly focused view. Its
	 * tag keyed by the container id remembers the view that last lent out its child tagged "top".
	 * The animator listener moves that child between the focused item and the container.
	 */
	private void setupMetroAnimation() {
		FrameLayout frame = new FrameLayout(this);
		// Lets the border be drawn beyond the frame's own bounds.
		frame.setClipChildren(false);
		MetroAnimator<FrameLayout> metroAnimator = new MetroAnimator<FrameLayout>(
				frame);
		metroAnimator.setBorderDrawable(R.drawable.border_color);
		metroAnimator.setContainer((ViewGroup) findViewById(R.id.main_list));
		metroAnimator.getTransition().setTagSetListener(new MetroTransition.TagSetListener() {
			@Override
			public void onTagSet(View oldView, View newView) {
				// Records the newly focused view; onAnimationEnd reads it back through getTag().
				metroAnimator.getContainer().setTag(newView);
			}
		});
		metroAnimator.getTransition().addAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// At the start of a move, any "top" child found under the container is detached
				// and returned to the view stored under the container-id tag.
				View v = metroAnimator.getContainer().findViewWithTag("top");
				if (v != null) {
					((ViewGroup) v.getParent()).removeView(v);
					((ViewGroup) metroAnimator.getContainer().getTag(
							metroAnimator.getContainer().getId())).addView(v);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At the end of a move, the "top" child of the newly focused view is lifted into
				// the container itself. The container then draws that child, and the focused view
				// is remembered as its home for the next transition.
				View inView = (View) metroAnimator.getContainer().getTag();
				if (inView != null) {
					View v = inView.findViewWithTag("top");
					if (v != null) {
						((ViewGroup) v.getParent()).removeView(v);
						((ViewGroup) metroAnimator.getContainer()).addView(v);
						metroAnimator.getContainer().setTag(
								metroAnimator.getContainer().getId(), inView);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});

	}

	/**
	 * Looks up every view, shows the stored uid and purchase state, and installs the key and focus
	 * listeners. gameRecycler is looked up near the end, but the arrow listeners that read it only
	 * fire on later focus changes, by which time it is set.
	 */
	private void bindViews() {
		appContext = this;
		rootLayout = (RelativeLayout) findViewById(R.id.main_root);
		noticeText = (MarqueeTextView) findViewById(R.id.main_top_notice);
		pageNowView = (ImageView) findViewById(R.id.page_now);
		pageNextView = (ImageView) findViewById(R.id.page_next);
		uuidText = (TextView) findViewById(R.id.uuid);

		userStore = new LocalStorage(this);
		uid = userStore.getString("uid");
		// The uid is shown exactly as stored, prefixed with "UID:".
		uuidText.setText("UID:" + uid);

		buyText = (TextView) findViewById(R.id.buy_game);
		hasBuy = userStore.getString("hasBuy");
		// Calling equals on the literal also handles a null read from storage without throwing.
		if ("1".equals(hasBuy)) {
			buyText.setText("您已经订购游戏");
		}

		// 进入大厅的焦点内容
		mainView0 = (MetroItemFrameLayout) findViewById(R.id.main_view0);
		// The six tiles are placed by the layout. Only their backgrounds and click data are set at
		// runtime.
		mainView1 = (MetroItemFrameLayout) findViewById(R.id.main_view1);
		mainView2 = (MetroItemFrameLayout) findViewById(R.id.main_view2);
		mainView3 = (MetroItemFrameLayout) findViewById(R.id.main_view3);
		mainView4 = (MetroItemFrameLayout) findViewById(R.id.main_view4);
		mainView5 = (MetroItemFrameLayout) findViewById(R.id.main_view5);

		// On center key-down: type 1 with an integer id opens game details with the id as an int,
		// and type 5 opens the package list with the id as a string. Anything else shows a toast.
		// On this tile only the two recognised types mark the event handled.
		mainView0.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, final int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Switches on the KeyMapper-normalised code rather than the raw keyCode
					// argument, so any key that maps to DPAD_CENTER triggers the action.
					int normalizedCode = KeyMapper.normalizeKeyCode(event);
					switch (normalizedCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
							Intent intent;
							// isInteger guards Integer.valueOf against a NumberFormatException.
							// For example, id "42" with type 1 opens details for game 42, while id
							// "abc" with type 1 fails both branches and shows the toast.
							if (lobbyPm01Info != null && lobbyPm01Info.getType() == 1 && TextUtil.isInteger(lobbyPm01Info.getId())) {
								intent = new Intent(MainActivity.this, GameDetailsActivity.class);
								intent.putExtra("gameid", Integer.valueOf(lobbyPm01Info.getId()));
								startActivity(intent);
								handled = true;
							} else if (lobbyPm01Info != null && lobbyPm01Info.getType() == 5) {
								intent = new Intent(MainActivity.this, PackageListActivity.class);
								intent.putExtra("packageid", lobbyPm01Info.getId());
								startActivity(intent);
								handled = true;
							} else {
								showToast("不能识别的类型");
							}
						break;
						default:
							break;
					}
				}
				return handled;
			}
		});

		// Same dispatch as tile 0 for lobbyPm02Info, except that the toast branch also consumes
		// the center press.
		mainView1.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int normalizedCode = KeyMapper.normalizeKeyCode(event);
					switch (normalizedCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
							Intent intent;
							if (lobbyPm02Info != null && lobbyPm02Info.getType() == 1 && TextUtil.isInteger(lobbyPm02Info.getId())) {
								intent = new Intent(MainActivity.this, GameDetailsActivity.class);
								intent.putExtra("gameid", Integer.valueOf(lobbyPm02Info.getId()));
								startActivity(intent);
								handled = true;
							} else if (lobbyPm02Info != null && lobbyPm02Info.getType() == 5) {
								intent = new Intent(MainActivity.this, PackageListActivity.class);
								intent.putExtra("packageid", lobbyPm02Info.getId());
								startActivity(intent);
								handled = true;
							} else {
								showToast("不能识别的类型");
								handled = true;
							}
							break;
						default:
							break;
					}
				}
				return handled;
			}
		});
		// Same dispatch for lobbyPm03Info.
		mainView2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int normalizedCode = KeyMapper.normalizeKeyCode(event);
					switch (normalizedCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
							Intent intent;
							if (lobbyPm03Info != null && lobbyPm03Info.getType() == 1 && TextUtil.isInteger(lobbyPm03Info.getId())) {
								intent = new Intent(MainActivity.this, GameDetailsActivity.class);
								intent.putExtra("gameid", Integer.valueOf(lobbyPm03Info.getId()));
								startActivity(intent);
								handled = true;
							} else if (lobbyPm03Info != null && lobbyPm03Info.getType() == 5) {
								intent = new Intent(MainActivity.this, PackageListActivity.class);
								intent.putExtra("packageid", lobbyPm03Info.getId());
								startActivity(intent);
								handled = true;
							} else {
								showToast("不能识别的类型");
								handled = true;
							}
							break;
						default:
							break;
					}
				}
				return handled;
			}
		});

		// Same dispatch for lobbyPm04Info.
		mainView3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int normalizedCode = KeyMapper.normalizeKeyCode(event);
					switch (normalizedCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
							Intent intent;
							if (lobbyPm04Info != null && lobbyPm04Info.getType() == 1 && TextUtil.isInteger(lobbyPm04Info.getId())) {
								intent = new Intent(MainActivity.this, GameDetailsActivity.class);
								intent.putExtra("gameid", Integer.valueOf(lobbyPm04Info.getId()));
								startActivity(intent);
								handled = true;
							} else if (lobbyPm04Info != null && lobbyPm04Info.getType() == 5) {
								intent = new Intent(MainActivity.this, PackageListActivity.class);
								intent.putExtra("packageid", lobbyPm04Info.getId());
								startActivity(intent);
								handled = true;
							} else {
								showToast("不能识别的类型");
								handled = true;
							}
							break;
						default:
							break;
					}
				}
				return handled;
			}
		});

		// Same dispatch for lobbyPm05Info.
		mainView4.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int normalizedCode = KeyMapper.normalizeKeyCode(event);
					switch (normalizedCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
							Intent intent;
							if (lobbyPm05Info != null && lobbyPm05Info.getType() == 1 && TextUtil.isInteger(lobbyPm05Info.getId())) {
								intent = new Intent(MainActivity.this, GameDetailsActivity.class);
								intent.putExtra("gameid", Integer.valueOf(lobbyPm05Info.getId()));
								startActivity(intent);
								handled = true;
							} else if (lobbyPm05Info != null && lobbyPm05Info.getType() == 5) {
								intent = new Intent(MainActivity.this, PackageListActivity.class);
								intent.putExtra("packageid", lobbyPm05Info.getId());
								startActivity(intent);
								handled = true;
							} else {
								showToast("不能识别的类型");
								handled = true;
							}
							break;
						default:
							break;
					}
				}
				return handled;
			}
		});

		// Same dispatch for lobbyPm06Info.
		mainView5.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int normalizedCode = KeyMapper.normalizeKeyCode(event);
					switch (normalizedCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
							Intent intent;
							if (lobbyPm06Info != null && lobbyPm06Info.getType() == 1 && TextUtil.isInteger(lobbyPm06Info.getId())) {
								intent = new Intent(MainActivity.this, GameDetailsActivity.class);
								intent.putExtra("gameid", Integer.valueOf(lobbyPm06Info.getId()));
								startActivity(intent);
								handled = true;
							} else if (lobbyPm06Info != null && lobbyPm06Info.getType() == 5) {
								intent = new Intent(MainActivity.this, PackageListActivity.class);
								intent.putExtra("packageid", lobbyPm06Info.getId());
								startActivity(intent);
								handled = true;
							} else {
								showToast("不能识别的类型");
								handled = true;
							}
							break;
						default:
							break;
					}
				}
				return handled;
			}
		});

		helperButton = (ImageButton) findViewById(R.id.main_top_helper);
		helpButton = (ImageButton) findViewById(R.id.main_top_help);
		settingButton = (ImageButton) findViewById(R.id.main_top_setting);

		helpSelect = (ImageView) findViewById(R.id.main_top_help_select);
		settingSelect = (ImageView) findViewById(R.id.main_top_setting_select);
		helperSelect = (ImageView) findViewById(R.id.main_top_helper_select);

		listLayout = (DrawingOrderRelativeLayout) findViewById(R.id.main_list);
		arrowRight = (ImageButton) findViewById(R.id.arr_right);
		arrowLeft = (ImageButton) findViewById(R.id.arr_left);
		arrowLeftRecycle = (ImageButton) findViewById(R.id.arr_left_recycle);
		recycleContainer = (RelativeLayout) findViewById(R.id.recycle_container);

		// Center opens the phone helper screen. Every other key returns false, so directional
		// focus movement off the button still works.
		helperButton.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {  //只监听键盘按下的事件，抬起时不拦截
					int normalizedCode = KeyMapper.normalizeKeyCode(event);
					switch (normalizedCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
							Intent intent = new Intent(MainActivity.this, PhoneHelperActivity.class);
							startActivity(intent);
							handled = true;
							break;
						default:
							break;
					}
				}
				return handled;
			}
		});

		// Center opens the help screen; other keys pass through.
		helpButton.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {  //只监听键盘按下的事件，抬起时不拦截
					int normalizedCode = KeyMapper.normalizeKeyCode(event);
					switch (normalizedCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
							Intent intent = new Intent(MainActivity.this, HelpActivity.class);
							startActivity(intent);
							handled = true;
							break;
						default:
							break;
					}
				}
				return handled;
			}
		});


		// Center opens the settings screen; other keys pass through.
		settingButton.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {  //只监听键盘按下的事件，抬起时不拦截
					int normalizedCode = KeyMapper.normalizeKeyCode(event);
					switch (normalizedCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
							Intent intent = new Intent(MainActivity.this, SettingActivity.class);
							startActivity(intent);
							handled = true;
							break;
						default:
							break;
					}
				}
				return handled;
			}
		});

		// Each top button shows its highlight image only while it holds focus; losing focus hides
		// the image but keeps its layout space.
		helperButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					helperSelect.setVisibility(View.VISIBLE);
				} else {
					helperSelect.setVisibility(View.INVISIBLE);
				}
			}
		});

		helpButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					helpSelect.setVisibility(View.VISIBLE);
				} else {
					helpSelect.setVisibility(View.INVISIBLE);
				}
			}
		});

		settingButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					settingSelect.setVisibility(View.VISIBLE);
				} else {
					settingSelect.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Gaining focus acts like a press. On the grid page with the grid idle, it scrolls right
		// by totalWidth. On the tile page, it shows the grid page, swaps the page dots, and hands
		// focus to the grid. While the grid is still scrolling, nothing happens.
		arrowRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (gameRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && recycleContainer.getVisibility() == View.VISIBLE) {
						gameRecycler.smoothScrollBy(totalWidth, 0);
					} else if (recycleContainer.getVisibility() == View.INVISIBLE) {
						recycleContainer.setVisibility(View.VISIBLE);
						listLayout.setVisibility(View.INVISIBLE);
						pageNextView.setBackgroundResource(R.drawable.page_now);
						pageNowView.setBackgroundResource(R.drawable.page_next);
						gameRecycler.requestFocus();
						gameRecycler.setNextFocusLeftId(R.id.arr_left_recycle);
						updateRightArrow();
					}
				}
			}
		});

		// This listener runs on both gaining and losing focus. When the grid page is visible and
		// idle, or the tile list is hidden, it shows the tile page, gives focus to mainView4, and
		// restores the page dots.
		arrowLeftRecycle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (gameRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && recycleContainer.getVisibility() == View.VISIBLE) {
					recycleContainer.setVisibility(View.INVISIBLE);
					listLayout.setVisibility(View.VISIBLE);

					mainView4.setFocusable(true);
					mainView4.setFocusableInTouchMode(true);
					mainView4.requestFocus();

					pageNowView.setBackgroundResource(R.drawable.page_now);
					pageNextView.setBackgroundResource(R.drawable.page_next);

				} else if (listLayout.getVisibility() == View.INVISIBLE) {
					recycleContainer.setVisibility(View.INVISIBLE);
					listLayout.setVisibility(View.VISIBLE);

					mainView4.setFocusable(true);
					mainView4.setFocusableInTouchMode(true);
					mainView4.requestFocus();

					pageNowView.setBackgroundResource(R.drawable.page_now);
					pageNextView.setBackgroundResource(R.drawable.page_next);
				}
			}
		});

		// Assigned after the arrow listeners above; setupRecycler, which runs next in onCreate,
		// depends on this being set.
		gameRecycler = (CustomRecyclerView) findViewById(R.id.all_game_recycler_view);

		// Clicks on these two arrows go to onClick.
		arrowRight.setOnClickListener(this);
		arrowLeftRecycle.setOnClickListener(this);

		helperButton.setFocusable(true);
		helperButton.setFocusableInTouchMode(true);
		// Initial focus goes to the helper button; focusFirstItem later moves it to the first
		// tile.
		helperButton.requestFocus();
	}

	/**
	 * pos indexes the adapter's data. An item whose id is not an integer opens nothing.
	 */
	private class ItemClickHandler implements CustomRecyclerView.BaseAdapter.ItemClickListener {
		@Override
		public void onItemClick(View v, int pos) {
			// Only ids that are integers open details, so the empty-string id that parseGameList
			// stores for a missing "id" is ignored here.
			if (!TextUtil.isInteger(gameAdapter.getItem(pos).getId())) {
				return;
			}
			Intent intent = new Intent(MainActivity.this, GameDetailsActivity.class);
			intent.putExtra("gameid", Integer.valueOf(gameAdapter.getItem(pos).getId()));
			startActivity(intent);
		}

		@Override
		public void onItemSelected(View v, int pos) {

		}

		/**
		 * A long press on one of the first two items sends focus to the left arrow, which switches
		 * back to the tile page.
		 */
		@Override
		public void onItemLongClick(View v, int pos) {
			if (pos == 0 || pos == 1) {
				arrowLeftRecycle.requestFocus();
			}
		}

		@Override
		public void onEdgeReached(View v, int pos) {

		}

	}

	private class ScrollHandler extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Both arrows are re-evaluated on every scroll step, not only when scrolling stops.
			updateLeftArrow();
			updateRightArrow();
		}
	}

	// 加载游戏的JSON数据
	private void loadGameList() {
		// Errors are ignored here, so a failed request just leaves the grid empty.
		ServerRequester serverRequester = new ServerRequester(new ResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				parseGameList(response);
			}

			@Override
			public void onError(JSONObject response, String code) {
			}
		});
		serverRequester.requestAllGames(0, 1, 1000);
	}

	// 解析所有游戏
	private void parseGameList(JSONObject object) {
		try {
			// Items are appended to gameItems and never cleared, so a second successful response
			// would add duplicates. If an exception is thrown partway through the array, the items
			// added so far stay in the list but refreshData is skipped.
			if (object != null && object.has("list") && !object.isNull("list")) {
				JSONArray array = object.getJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						GameItem gameItem = new GameItem();
						// Missing fields fall back to empty strings. An item with an empty id
						// opens nothing when it is clicked.
						gameItem.setId(JsonUtil.getStringOrDefault(item, "id", ""));
						gameItem.setName(JsonUtil.getStringOrDefault(item, "title", ""));
						gameItem.setIconUrl(JsonUtil.getStringOrDefault(item, "img", ""));
						gameItems.add(gameItem);
					}
				}
				if (gameAdapter != null) {
					// gameAdapter is already set by setupRecycler before the request is made; the
					// null check only matters if that order changes.
					gameAdapter.refreshData();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取公告列表
	private void requestNotices() {
		ServerRequester serverRequester = new ServerRequester(new ResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				parseNotices(response);
			}

			@Override
			public void onError(JSONObject response, String code) {
				// The error code itself is shown to the user as the toast text.
				showToast(code);
			}
		});
		// The channel comes from the application's manifest meta-data; for example, channel "abc"
		// becomes "smart-abc".
		String channelName = "smart-" + AppUtils.getMetaDataString(CApplication.appContext, "channel");
		serverRequester.requestNote(channelName);
	}

	// 解析公告列表
	private void parseNotices(JSONObject object) {
		if (object != null) {
			try {
				if (object.has("notice") && !object.isNull("notice")) {
					JSONArray array = object.getJSONArray("notice");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							ItemInfo noticeInfo = new ItemInfo();
							// A missing "ts" becomes 0 and missing strings become empty, so a
							// notice without "msg" still adds an entry holding just a tab.
							noticeInfo.setCount(JsonUtil.getIntOrDefault(item, "ts", 0));
							noticeInfo.setImage(JsonUtil.getStringOrDefault(item, "img", ""));
							noticeInfo.setMessage(JsonUtil.getStringOrDefault(item, "msg", ""));

							noticeBuilder.append(noticeInfo.getMessage());
							// The tab spaces consecutive entries apart in the marquee.
							noticeTexts.add(noticeInfo.getMessage() + "\t");

							popupNotices.add(noticeInfo);
						}
						if (noticeTexts != null && noticeTexts.size() == 1) {// 仅一条数据时
							noticeTexts.add(noticeTexts.get(0)); //多添加一条数据,另为跑马灯滚动用
						}
						// Worked case: a single notice "A" makes noticeTexts ["A\t", "A\t"] after
						// the duplication above, and that list goes to setContentList.
						if (noticeTexts != null && noticeTexts.size() == 1) {
							noticeText.setSingleText(noticeTexts.get(0));
						} else {  //多条数据
							noticeText.setContentList(noticeTexts);
						}
					}
				}
				// Popup entries are parsed the same way as notices but feed the banner instead of
				// the marquee.
				if (object.has("popup") && !object.isNull("popup")) {
					JSONArray array = object.getJSONArray("popup");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							ItemInfo popupInfo = new ItemInfo();
							popupInfo.setCount(JsonUtil.getIntOrDefault(item, "ts", 0));
							popupInfo.setImage(JsonUtil.getStringOrDefault(item, "img", ""));
							popupInfo.setMessage(JsonUtil.getStringOrDefault(item, "msg", ""));

							popupList.add(popupInfo);
						}
						if (popupList != null && popupList.size() > 0 ) {
							// Each response that carries popups opens a new popup window.
							showPopupBanner(popupList);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 获取banner焦点的图片
	private void requestLobbyEntries() {
		ServerRequester serverRequester = new ServerRequester(new ResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				parseLobbyEntries(response);
			}

			@Override
			public void onError(JSONObject response, String code) {
				showToast(code);
			}
		});
		// A single request names all six slots as a comma-separated list; the response keys each
		// slot by the same name.
		serverRequester.requestPromotion("lobbypm01,lobbypm02,lobbypm03,lobbypm04,lobbypm05,lobbypm06");
	}

	// 解析焦点的json数据
	private void parseLobbyEntries(JSONObject object) {
		try {
			if (object != null && object.has("list") && !object.isNull("list")) {
				// Here "list" is an object keyed by slot name, not an array as in the game list
				// response.
				JSONObject jsonObject = object.getJSONObject("list");
				if (jsonObject != null) {
					// lobbpm01
					JSONObject itemInfo = jsonObject.optJSONObject("lobbypm01");
					if (itemInfo != null) {
						if (lobbyPm01Info == null) {
							lobbyPm01Info = new QueueInfo();
						}

						lobbyPm01Info.setId(JsonUtil.getStringOrDefault(itemInfo, "id", ""));
						// A missing "type" defaults to 1, so a slot with an integer id and no type
						// opens game details.
						lobbyPm01Info.setType(JsonUtil.getIntOrDefault(itemInfo, "type", 1));
						lobbyPm01Info.setImage(JsonUtil.getStringOrDefault(itemInfo, "img", ""));
						lobbyPm01Info.setTitle(JsonUtil.getStringOrDefault(itemInfo, "title", ""));

						// The image is fetched in the background, and the tile's background is
						// replaced when the download finishes; the click data is already updated
						// at this point.
						new LobbyPm01Loader().execute(lobbyPm01Info.getImage());
					}

					// lobbypm02
					JSONObject itemInfo02 = jsonObject.optJSONObject("lobbypm02");
					if (itemInfo02 != null) {
						if (lobbyPm02Info == null) {
							lobbyPm02Info = new QueueInfo();
						}

						lobbyPm02Info.setId(JsonUtil.getStringOrDefault(itemInfo02, "id", ""));
						lobbyPm02Info.setType(JsonUtil.getIntOrDefault(itemInfo02, "type", 1));
						lobbyPm02Info.setImage(JsonUtil.getStringOrDefault(itemInfo02, "img", ""));
						lobbyPm02Info.setTitle(JsonUtil.getStringOrDefault(itemInfo02, "title", ""));
						new LobbyPm02Loader().execute(lobbyPm02Info.getImage());
					}

					// lobbypm03
					JSONObject itemInfo03 = jsonObject.optJSONObject("lobbypm03");
					if (itemInfo03 != null) {
						if (lobbyPm03Info == null) {
							lobbyPm03Info = new QueueInfo();
						}

						lobbyPm03Info.setId(JsonUtil.getStringOrDefault(itemInfo03, "id", ""));
						lobbyPm03Info.setType(JsonUtil.getIntOrDefault(itemInfo03, "type", 1));
						lobbyPm03Info.setImage(JsonUtil.getStringOrDefault(itemInfo03, "img", ""));
						lobbyPm03Info.setTitle(JsonUtil.getStringOrDefault(itemInfo03, "title", ""));

						new LobbyPm03Loader().execute(lobbyPm03Info.getImage());
					}

					// lobbypm04
					JSONObject itemInfo04 = jsonObject.optJSONObject("lobbypm04");
					if (itemInfo04 != null) {
						if (lobbyPm04Info == null) {
							lobbyPm04Info = new QueueInfo();
						}

						lobbyPm04Info.setId(JsonUtil.getStringOrDefault(itemInfo04, "id", ""));
						lobbyPm04Info.setType(JsonUtil.getIntOrDefault(itemInfo04, "type", 1));
						lobbyPm04Info.setImage(JsonUtil.getStringOrDefault(itemInfo04, "img", ""));
						lobbyPm04Info.setTitle(JsonUtil.getStringOrDefault(itemInfo04, "title", ""));

						new LobbyPm04Loader().execute(lobbyPm04Info.getImage());
					}

					// lobbypm05
					JSONObject itemInfo05 = jsonObject.optJSONObject("lobbypm05");
					if (itemInfo05 != null) {
						if (lobbyPm05Info == null) {
							lobbyPm05Info = new QueueInfo();
						}

						lobbyPm05Info.setId(JsonUtil.getStringOrDefault(itemInfo05, "id", ""));
						lobbyPm05Info.setType(JsonUtil.getIntOrDefault(itemInfo05, "type", 1));
						lobbyPm05Info.setImage(JsonUtil.getStringOrDefault(itemInfo05, "img", ""));
						lobbyPm05Info.setTitle(JsonUtil.getStringOrDefault(itemInfo05, "title", ""));

						new LobbyPm05Loader().execute(lobbyPm05Info.getImage());
					}

					// lobbypm06
					JSONObject itemInfo06 = jsonObject.optJSONObject("lobbypm06");
					if (itemInfo06 != null) {
						if (lobbyPm06Info == null) {
							lobbyPm06Info = new QueueInfo();
						}

						lobbyPm06Info.setId(JsonUtil.getStringOrDefault(itemInfo06, "id", ""));
						lobbyPm06Info.setType(JsonUtil.getIntOrDefault(itemInfo06, "type", 1));
						lobbyPm06Info.setImage(JsonUtil.getStringOrDefault(itemInfo06, "img", ""));
						lobbyPm06Info.setTitle(JsonUtil.getStringOrDefault(itemInfo06, "title", ""));
						new LobbyPm06Loader().execute(lobbyPm06Info.getImage());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void focusFirstItem() {
		if (mainView0 != null && listLayout != null) {
			// Runs 200 ms after posting, which is after bindViews gave focus to helperButton, so
			// the first tile ends up focused once the window has laid out.
			mainView0.postDelayed(new Runnable() {
				@Override
				public void run() {
					mainView0.setFocusable(true);
					mainView0.setFocusableInTouchMode(true);
					mainView0.requestFocus();
					mainView0.requestFocusFromTouch();
				}
			}, 200);
		}
	}

	/**
	 * Each entry's getImage() holds the image URL (see parseNotices). Empty titles are added one
	 * per image, so tips and images stay the same length.
	 */
	private void showPopupBanner(List<ItemInfo> popupList) {
		// Inflated without a parent, and the popup wraps its content.
		View view = getLayoutInflater().inflate(R.layout.popupwindow,null);
		banner = (XBanner)view.findViewById(R.id.banner);
		PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (banner != null) {
					DebugLog.logInfo("popwindow dismiss");
					banner.stopAutoPlay();
				}
			}
		});
		List<String> images = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();
		if (popupList != null && popupList.size() > 0) {
			for (int i = 0; i < popupList.size(); i++) {
				// The banner shows the popup images only; each popup's message is not displayed.
				images.add(popupList.get(i).getImage());
				titles.add("");
			}
		}

		banner
				.setScaleType(ImageView.ScaleType.FIT_XY)
				.setData(images)
				.setLoader(new BannerLoader() {
					@Override
					public void load(Context context, String url, ImageView imageView) {
						// Glide fetches and caches each slide's URL and sets it on the slide's
						// ImageView.
						Glide.with(context)
								.load(url)
								.into(imageView);
					}

					@Override
					public void loadGif(String url, pl.droidsonroids.gif.GifDrawable drawable, ImageView.ScaleType scaleType) {

					}
				})
				.setIndicatorMode(1)//设置点样式
				.setStartPosition(0)
				.setTips(titles)
				.setAutoPlayDuration(5 * 1000)//设置自动轮播时间
				.setPadding(0, 0)//设置banner内边距
				.setIndicatorMargin(20, 20)
				.setAutoPlay(true)
				.start();

		// A non-null background together with focusable and outside-touchable lets a touch outside
		// the popup or the back key dismiss it, and dismissal stops autoplay.
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		// Centred over the whole home screen.
		popWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);

	}

	/**
	 * Runs on a pool thread. checkUpgrade runs off the UI thread, and its result is passed to
	 * applyUpdateInfo.
	 */
	private void checkUpdate() {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// getBaseContext is used here rather than the activity reference.
				new AppUpdateManager(getBaseContext()).applyUpdateInfo(updateManager.checkUpgrade());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that no view has handled, so it never reaches the default Activity
		// handling.
		return true;
	}

	/**
	 * Receives direction callbacks from GamepadEventDispatcher but takes no action on them.
	 */
	GamepadEventDispatcher.DirectionListener motionListener = new GamepadEventDispatcher.DirectionListener() {
		@Override
		public void onDirection(int direction) {

		}
	};

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// Gamepad motion is offered to the dispatcher first, and normal dispatch then continues,
		// so views still receive the event.
		GamepadEventDispatcher.getInstance(this).dispatchMotion(ev, motionListener);
		return super.dispatchGenericMotionEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Starts as true, so a back key-down is always consumed here. Every other event, including
		// the back key-up, goes through super.
		boolean handled = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyMapper.normalizeKeyCode(event) == KeyEvent.KEYCODE_BACK) {
			/**连按两次back键退出APP**/
			if (exitPressed == false) {
				// Worked case: a back press at t=0 sets the flag and shows the toast. A second
				// press before t=2000 ms exits. After 2000 ms the timer clears the flag, and the
				// next press only shows the toast again.
				exitPressed = true;
				Toast.makeText(getBaseContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						exitPressed = false;
					}
				};
				// The reset runs on the Timer's own thread, not the UI thread.
				timer.schedule(task, 2000);
			} else {
				finish();
				// finish alone would leave the process running; System.exit, followed by
				// killProcess, ends it immediately.
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * One Timer, and so one background thread, per activity instance; onDestroy cancels it.
	 */
	private Timer timer = new Timer();


	@Override
	public void onClick(View v) {
		// All three cases take the same action: scroll right by totalWidth when the grid page is
		// showing and idle, or switch to the grid page when it is hidden.
		switch (v.getId()) {
			/**点击常见游戏**/
			case R.id.arr_left:
				if (gameRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && recycleContainer.getVisibility() == View.VISIBLE) {
					gameRecycler.smoothScrollBy(totalWidth, 0);
				} else if (recycleContainer.getVisibility() == View.INVISIBLE) {
					recycleContainer.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.arr_right:
				if (gameRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && recycleContainer.getVisibility() == View.VISIBLE) {
					gameRecycler.smoothScrollBy(totalWidth, 0);
				} else if (recycleContainer.getVisibility() == View.INVISIBLE) {
					recycleContainer.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.arr_left_recycle:
				if (gameRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && recycleContainer.getVisibility() == View.VISIBLE) {
					gameRecycler.smoothScrollBy(totalWidth, 0);
				} else if (recycleContainer.getVisibility() == View.INVISIBLE) {
					recycleContainer.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from the com.ralveria.R resources, not from the R class imported for
		// ids.
		setContentView(com.ralveria.R.layout.activity_main);
		try {
			// Any failure while tagging the crash helper is swallowed so it cannot stop the screen
			// from opening.
			AppRegistry.getCrashHelper().setSceneTag(this, 6);
		} catch (Exception e) {
		}
		// Needs only main_list, so it can run before bindViews; the call order after it matters,
		// as bindViews must precede setupRecycler.
		setupMetroAnimation();
		bindViews();
		setupRecycler();
		// The service starts before any server request is sent.
		startSocketService();
		// The three requests run independently, and their callbacks may arrive in any order.
		requestLobbyEntries();
		noticeBuilder = new StringBuilder();
		// updateManager is read on a pool thread in checkUpdate, so it must be assigned before
		// checkUpdate is called.
		updateManager = new UpdateManager(this);
		requestNotices();
		loadGameList();
		// Focus is requested after the grid is wired but runs on a delay.
		focusFirstItem();
		checkUpdate();
	}

	private void startSocketService() {
		// The intent is created only once and reused, so repeated calls deliver another start
		// request to the same service rather than creating a second intent.
		if(socketIntent == null){
			socketIntent = new Intent(this, SocketService.class);
		}
		// 启动socket服务
		startService(socketIntent);
	}

	private void stopSocketService() {
		if(socketIntent != null) {
			stopService(socketIntent);
			// Cleared so that a later startSocketService builds a new intent.
			socketIntent = null;
		}

	}

	/**
	 * The socket service and the exit Timer's thread are stopped along with this activity; the
	 * process-wide exitPressed flag that a cancelled Timer task would reset is reset here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopSocketService();
		// Cancelling discards any pending flag reset, which is why the flag is cleared by hand on
		// the next line.
		timer.cancel();
		exitPressed = false;
		if (banner != null) {
			// Stops the banner from a popup that may still be scheduled to advance.
			banner.stopAutoPlay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on every return to this screen, so a purchase made elsewhere updates the label.
		// A value other than "1" does not restore the original text.
		hasBuy = userStore.getString("hasBuy");
		if ("1".equals(hasBuy)) {
			buyText.setText("您已经订购游戏");
		}
	}

}
