/*
 * A mutable holder for a game's channel, id, extra text and app keys, filled by
 * GameManager.loadAppInfo.
 */
package com.ralveria.cloudgameclient.manager;

public class GameInfo {

    public String channel;
    public int gameId;
    public String extraInfo;
    public String appKey;
    public String appCode;
    public String dangbeiAppKey;
}
