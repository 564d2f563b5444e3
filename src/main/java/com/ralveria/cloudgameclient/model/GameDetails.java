/*
 * Holds the data for one game's detail screen: text, media URLs, counts and a list of GameTag
 * pictures. Every field is public, so callers can also write to it directly and bypass the
 * setters. Only setPlayTime does more than assign, as it also logs the new value. Nothing is
 * validated, so any field may stay null or 0 until set.
 */
package com.ralveria.cloudgameclient.model;

import android.util.Log;

import java.util.ArrayList;

/**
 * Game detail record filled through setters; some fields, such as image, rating and info, have no
 * getter.
 */
public class GameDetails {
    /**
     * Public, so a direct write skips the setters.
     */
    public String image;
    public String poster;
    public String summary;  //简介
    public String title;
    public String type;  //分类标签
    /**
     * Holds a URL or path string; nothing here loads it.
     */
    public String thumbnail; //游戏icon
    public String price;
    public String videoUrl;
    public int rating; //好评数
    public String description;
    public int playerCount; //玩游戏数
    public String info;

    /**
     * Play time as an int; the unit is not stated here.
     */
    public int playTime;//游戏时间
    /**
     * The list passed to setTags is stored as given.
     */
    public ArrayList<GameTag> tags;//标签
    public String getSummary() {
        return summary;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
        // Logs on every call, tagged "GameDetails".
        Log.i("GameDetails", "this.time=" + this.playTime);
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTags(ArrayList<GameTag> tags) {
        this.tags = tags;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPrice() {
        return price;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }


    public void setInfo(String info) {
        this.info = info;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
