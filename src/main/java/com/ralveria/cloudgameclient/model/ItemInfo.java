package com.ralveria.cloudgameclient.model;

/**
 * Entry with a title, an icon and a count; count has no getter.
 */
public class ItemInfo {
    public int count;
    public String title;
    public String icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
