/*
 * Base Handler that turns messages posted by ServerRequester into onSuccess or onError calls on
 * the handler's own thread. handleMessage decodes the outcome from what, the JSON body from obj,
 * and the request kind from arg1 into the requestType field that subclasses can read in their
 * callbacks.
 */
package com.ralveria.cloudgameclient.util;

import android.os.Handler;
import android.os.Message;

import com.ralveria.cloudgameclient.main.CApplication;
import com.ralveria.cloudgameclientAs.R;

import org.json.JSONObject;

public abstract class ResponseHandler extends Handler {
	protected ServerRequester.RequestType requestType;

	/**
	 * Codes not listed fall back to the generic unknown-error text.
	 */
	private String getErrorMessage(int errorCode) {
		switch (errorCode) {
		case 300: {
			return "令牌过期或未登录";
		}
		case 310: {
			return "310";
		}
		case 400: {
			return "400";
		}
		case 401: {
			return "重复请求";
		}
		case 402: {
			return "排队中";
		}
		case 403: {
			return "账户冻结";
		}
		case 404: {
			return "内容不存在";
		}
		case 405: {
			return "下线了";
		}
		case 500: {
			return "未订购或订购过期";
		}
		default:
			return "未知错误";
		}
	}

	// 成功或者失败
	public abstract void onSuccess(JSONObject jsonObj);

	public abstract void onError(JSONObject jsonObj, String err);

	@Override
	public void handleMessage(Message msgFetch) {
		super.handleMessage(msgFetch);
		// Both indexes assume what and arg1 came from ServerRequester.
		ServerRequester.ResultCode resultCode = ServerRequester.ResultCode.values()[msgFetch.what];
		requestType = ServerRequester.RequestType.values()[msgFetch.arg1];
		JSONObject jsonobj = (JSONObject) msgFetch.obj;
		switch (resultCode) {
		case CLOUD_OK:
			// Missing fields default to state 0 and status -1, so {"state":200} and {"status":0}
			// both succeed, {"state":300} fails with the message for 300, and a GET_NOTE reply
			// always succeeds, even with a null body.
			int state = JsonUtil.getIntOrDefault(jsonobj, "state", 0);
			int status = JsonUtil.getIntOrDefault(jsonobj, "status", -1);
			if (state != 200 && status != 0 && !(requestType == ServerRequester.RequestType.GET_NOTE)) {
				if (jsonobj.has("state") && !jsonobj.isNull("state")) {
					onError(jsonobj, getErrorMessage(JsonUtil.getIntOrDefault(jsonobj, "state", 0)));
				} else {
					onError(jsonobj, "未知服务器错误");
				}
			} else {
				onSuccess(jsonobj);
			}
			break;
		case DISCONNECT_SERVER:
			// This outcome arrives with no body, so onError receives null JSON here.
			onError(jsonobj, CApplication.getInstance().getString(R.string.str_error_disconnect_server));
			break;
		case SERVER_ERROR:
			if (jsonobj.has("state") && !jsonobj.isNull("state")) {
				onError(jsonobj, getErrorMessage(JsonUtil.getIntOrDefault(jsonobj, "state", 0)));
			} else {
				onError(jsonobj, "未知服务器错误");
			}
			break;
		case NO_NETWORK:
			onError(jsonobj, "无网络连接");
			break;
		default:
			onError(jsonobj, CApplication.getInstance().getString(R.string.str_error_unknow_ser));
			break;
		}

	}
}
