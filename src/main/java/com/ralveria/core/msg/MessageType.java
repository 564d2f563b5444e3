package com.ralveria.core.msg;

/**
 * The constants serve as registration keys, so a listener only receives messages whose sender is
 * that same constant.
 */
public enum MessageType {
    MSG_STATE_WEBVIEW,
    MSG_MANAGER_UDP,
    MSG_MANAGER_SOCKET,

    APP_STATE,//app状态变化
    NETWORK_STATE_UPDATE, //网络状态更新
    NETWORK_STATE_CHANGED,//网络状态变化
    WLAN_NETWORK_AVAILABLE, //Wi-Fi 网络可用
}
