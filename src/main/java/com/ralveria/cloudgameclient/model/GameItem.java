/*
 * Holds the id, name and icon URL of one game, which the game and pack list adapters read when
 * binding cells.
 */
package com.ralveria.cloudgameclient.model;

public class GameItem {
    public String id;
    public String name;
    public String iconUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
