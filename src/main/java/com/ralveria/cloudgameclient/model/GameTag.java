package com.ralveria.cloudgameclient.model;

/**
 * Picture attached to a game, holding its type, a thumbnail and a URL.
 */
public class GameTag {
    public String type;
    public String url;
    public String thumb;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
