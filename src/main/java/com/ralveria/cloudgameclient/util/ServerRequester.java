/*
 * Builds request URLs for the cloud game server and fetches their JSON on background threads,
 * reporting each outcome to the Handler given at construction. Each request method first records
 * its RequestType in a shared field and builds its parameter object with a channel value and
 * usually the login token. It then appends an endpoint to ServerUrls.baseUrl, logs the URL without
 * its query, and calls fetchJson. fetchJson copies the type's ordinal into a Message on the
 * calling thread; a new thread then downloads the JSON, sets what to a ResultCode ordinal and
 * sends it for ResponseHandler to decode. getPlayUrl only returns its URL and fetches nothing.
 */
package com.ralveria.cloudgameclient.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralveria.client.http.HttpUtil;
import com.ralveria.cloudgameclient.main.CApplication;
import com.ralveria.cloudgameclient.request.AccountModelParams;
import com.ralveria.cloudgameclient.request.ActionParams;
import com.ralveria.cloudgameclient.request.GameIdParams;
import com.ralveria.cloudgameclient.request.ItemIdParams;
import com.ralveria.cloudgameclient.request.ItemPageParams;
import com.ralveria.cloudgameclient.request.OperationParams;
import com.ralveria.cloudgameclient.request.ProductIdParams;
import com.ralveria.cloudgameclient.request.ProductPageParams;
import com.ralveria.cloudgameclient.request.StreamParams;
import com.ralveria.cloudgameclient.request.TagsParams;
import com.ralveria.cloudgameclient.server.ServerUrls;
import com.ralveria.util.AppUtils;

import org.json.JSONObject;

public class ServerRequester {

	/**
	 * Only ordinals cross the Handler in Message.what, and ResponseHandler maps them back with
	 * values(), so both sides must use this enum.
	 */
	public static enum ResultCode {
		CLOUD_OK, DISCONNECT_SERVER, SERVER_ERROR, OTHER_ERROR, LOGIN_CONFLICT, NO_NETWORK
	}

	/**
	 * Carried as an ordinal in Message.arg1; GET_NOTE is special-cased in both fetchJson and
	 * ResponseHandler so its replies always count as success.
	 */
	public static enum RequestType {
		GET_LOGIN, GET_ALL_GAME, GET_GAME_DETAIL, GET_GAME_PLAY, GET_GAME_START, GET_GAME_SERVER, GET_GAME_PROMOTION, GET_GAME_BUY, GET_NOTE, GET_AUTH, GET_GAME_PACKAGE, UPDATE, CONFIRM, CYCLE, PACKAGE_ITEM, PACKAGE_INFO, GAME_AUTH, ORDER_STATUS
	}

	private Handler handler = null;

	/**
	 * Shared by all request methods and read by fetchJson, so it must be set before fetchJson
	 * runs; calling fetchJson directly reuses whatever type was set last.
	 */
	RequestType requestType = null;

	public ServerRequester(Handler handler) {
		this.handler = handler;
	}

	// 日志中去掉参数部分，避免输出令牌
	private static String stripQuery(String url) {
		if (url == null) {
			return null;
		}
		int q = url.indexOf('?');
		return q < 0 ? url : url.substring(0, q);
	}

	// 获取视频推流地址
	public String getPlayUrl(int gameId, String src, int bitrate) {
		// The type is recorded even though no fetch follows, so a later direct fetchJson call
		// would be tagged GET_GAME_PLAY.
		requestType = RequestType.GET_GAME_PLAY;
		StreamParams params = new StreamParams(CApplication.getInstance().getToken(), gameId, src, bitrate);
		params.setAC(AppUtils.getMetaDataString(CApplication.appContext, "channel"));
		String str_url = ServerUrls.baseUrl + "play";
		str_url = HttpUtil.buildUrl(str_url, params.getParams());
		Log.d("cloudserver", "httpRequest play url=" + stripQuery(str_url));
		return str_url;
	}

	// 获取单个游戏详情
	public void requestGameDetail(int gameId) {
		requestType = RequestType.GET_GAME_DETAIL;
		OperationParams params = new OperationParams(gameId, 1);
		params.setToken(CApplication.getInstance().getToken());
		params.setAC(AppUtils.getMetaDataString(CApplication.appContext, "channel"));
		String str_url = ServerUrls.baseUrl + "game";
		str_url = HttpUtil.buildUrl(str_url, params.getParams());
		Log.d("cloudserver", "httpRequest getGameDetails url=" + stripQuery(str_url));
		fetchJson(str_url);
	}

	// 获取游戏列表
	public void requestAllGames(int id, int page, int count) {
		requestType = RequestType.GET_ALL_GAME;
		// No token is added for the game list, unlike the detail, server and package calls.
		ItemPageParams itemPageParams = new ItemPageParams(id, page, count);
		itemPageParams.setAC(AppUtils.getMetaDataString(CApplication.appContext, "channel"));
		String str_url = ServerUrls.baseUrl + "game_list";
		str_url = HttpUtil.buildUrl(str_url, itemPageParams.getParams());
		Log.d("cloudserver", "httpRequest  getAllGames url=" + stripQuery(str_url));
		fetchJson(str_url);
	}

	// 游戏服务器列表
	public void requestServer(int gameId, Context context) {
		requestType = RequestType.GET_GAME_SERVER;
		GameIdParams gameIdParams = new GameIdParams(gameId);
		gameIdParams.setToken(CApplication.getInstance().getToken());
		gameIdParams.setAC(AppUtils.getMetaDataString(CApplication.appContext, "channel"));
		String str_url = ServerUrls.baseUrl + "server";
		str_url = HttpUtil.buildUrl(str_url, gameIdParams.getParams());
		Log.d("cloudserver", "httpRequest selectServer url=" + stripQuery(str_url));
		fetchJson(str_url);
	}

	// 获取游戏内所有商品信息
	public void requestPackageList(int gameId, String channel) {
		requestType = RequestType.GET_GAME_PACKAGE;
		ItemIdParams params = new ItemIdParams(gameId);
		params.setToken(CApplication.getInstance().getToken());
		// The channel comes from the caller here instead of the app metadata used by the other
		// requests.
		params.setAC(channel);
		String str_url = ServerUrls.baseUrl + "package_list";
		str_url = HttpUtil.buildUrl(str_url, params.getParams());
		Log.d("cloudserver", "httpRequest BuyPackage url=" + stripQuery(str_url));
		fetchJson(str_url);
	}
 
	
	// 获取json
	public void fetchJson(final String str_url) {
		final Message msgFetch = new Message();
		// Read synchronously, so the type is fixed for this request even if another request method
		// changes the field before the thread runs.
		msgFetch.arg1 = requestType.ordinal();
		Runnable r = new Runnable() {
			JSONObject jsonobj = null;

			@Override
			public void run() {
				Log.i("cloudserver", "OkHttpGet str_url =" + stripQuery(str_url));
				// Each call starts its own thread, so replies to concurrent requests can reach the
				// Handler in any order.
				jsonobj = HttpUtil.getJson(str_url, 0, 5000);
				// Classification order: state 200 wins, then status 0; otherwise a GET_NOTE
				// request still reports CLOUD_OK, possibly with a null body, a null reply means
				// DISCONNECT_SERVER, and any other reply is SERVER_ERROR with its body attached.
				if (null != jsonobj && jsonobj.has("state") && !jsonobj.isNull("state") && JsonUtil.getIntOrDefault(jsonobj, "state", 0) == 200) {
					msgFetch.what = ResultCode.CLOUD_OK.ordinal();
					msgFetch.obj = jsonobj;
					handler.sendMessage(msgFetch);
				} else if (null != jsonobj && jsonobj.has("status") && !jsonobj.isNull("status") && JsonUtil.getIntOrDefault(jsonobj, "status", 0) == 0) {
					msgFetch.what = ResultCode.CLOUD_OK.ordinal();
					msgFetch.obj = jsonobj;
					handler.sendMessage(msgFetch);
				} else {
					if (msgFetch.arg1 == RequestType.GET_NOTE.ordinal()) {
						msgFetch.what = ResultCode.CLOUD_OK.ordinal();
						msgFetch.obj = jsonobj;
						handler.sendMessage(msgFetch);
					} else if (null == jsonobj) {
						// No reply at all: the server could not be reached or did not answer in time.
						msgFetch.what = ResultCode.DISCONNECT_SERVER.ordinal();
						handler.sendMessage(msgFetch);
					} else {
						System.out.println("server error:" + jsonobj.toString());
						msgFetch.what = ResultCode.SERVER_ERROR.ordinal();
						msgFetch.obj = jsonobj;
						handler.sendMessage(msgFetch);
					}

				}
			}
		};
		new Thread(r).start();
	}

	// 获取商品列表
	public void requestPackageItem(String packageId, int page, int count) {
		requestType = RequestType.PACKAGE_ITEM;
		ProductPageParams params = new ProductPageParams(packageId, page, count);
		params.setToken(CApplication.getInstance().getToken());
		params.setAC(AppUtils.getMetaDataString(CApplication.appContext, "channel"));
		String str_url = ServerUrls.baseUrl + "package_item";
		str_url = HttpUtil.buildUrl(str_url, params.getParams());
		Log.d("cloudserver", "httpRequest packageitem url=" + stripQuery(str_url));
		fetchJson(str_url);
	}

	// 账户信息验证
	public void requestAuth(String deviceId, String model) {
		requestType = RequestType.GET_AUTH;
		// Device id and model are sent without a token.
		AccountModelParams params = new AccountModelParams(deviceId, model);
		params.setAC(AppUtils.getMetaDataString(CApplication.appContext, "channel"));
		String str_url = ServerUrls.baseUrl + "auth";
		str_url = HttpUtil.buildUrl(str_url, params.getParams());
		Log.d("cloudserver", "httpRequest Auth url=" + stripQuery(str_url));
		fetchJson(str_url);
	}

	// 获取游戏标签
	public void requestPromotion(String tags) {
		requestType = RequestType.GET_GAME_PROMOTION;
		TagsParams params = new TagsParams(tags);
		params.setAC(AppUtils.getMetaDataString(CApplication.appContext, "channel"));
		String str_url = ServerUrls.baseUrl + "promotion";
		str_url = HttpUtil.buildUrl(str_url, params.getParams());
		Log.d("cloudserver", "httpRequest getPromotion url=" + stripQuery(str_url));
		fetchJson(str_url);
	}

	// 获取游戏公告
	public void requestNote(String channel) {
		requestType = RequestType.GET_NOTE;
		// The caller's channel is passed to ActionParams, and no setAC call is made for notices.
		ActionParams actionParams = new ActionParams(channel);
		actionParams.setToken(CApplication.getInstance().getToken());
		String str_url = ServerUrls.baseUrl + "msg";
		str_url = HttpUtil.buildUrl(str_url, actionParams.getParams());
		Log.d("cloudserver", "httpRequest getnote url=" + stripQuery(str_url));
		fetchJson(str_url);
	}
	
	// 获取商品信息
	public void requestPackageInfo(String packageId) {
		requestType = RequestType.PACKAGE_INFO;
		ProductIdParams productIdParams = new ProductIdParams(packageId);
		productIdParams.setToken(CApplication.getInstance().getToken());
		productIdParams.setAC(AppUtils.getMetaDataString(CApplication.appContext, "channel"));
		String str_url = ServerUrls.baseUrl + "package";
		str_url = HttpUtil.buildUrl(str_url, productIdParams.getParams());
		Log.d("cloudserver", "httpRequest packageInfo url=" + stripQuery(str_url));
		fetchJson(str_url);
	}
	
}
