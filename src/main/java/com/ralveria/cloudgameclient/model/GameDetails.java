package com.ralveria.cloudgameclient.model;

import android.util.Log;

import java.util.ArrayList;

/**
 * Game detail record filled through setters; some fields, such as title, rating and language, have
 * no getter.
 */
public class GameDetails {
    public String title;
    public String developer;
    public String summary;  //简介
    public String publisher;  //发行者
    public String releaseDate;  //年份
    public String thumbnail; //游戏icon
    public String price;
    public String videoUrl;
    /**
     * Stored as a count, not as an average score.
     */
    public int rating; //好评数
    public String screenshot; //截图
    public int playerCount; //玩游戏数
    public String language;

    /**
     * Play time is kept as a plain int; its unit is not fixed by this class.
     */
    public int playTime;//游戏时间
    /**
     * May stay null until setTags is called.
     */
    public ArrayList<GameTag> tags;//标签
    public String getSummary() {
        return summary;
    }

    /**
     * Logs each new play time.
     */
    public void setPlayTime(int playTime) {
        this.playTime = playTime;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getScreenshot() {
        return screenshot;
    }


    public void setLanguage(String language) {
        this.language = language;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
