package com.ralveria.cloudgameclient.model;

/**
 * One promotion entry of the home screen: its id, an image URL, a title and a type.
 */
public class QueueInfo {
    public String id;
    public String image;
    public String title;
    /**
     * Defaults to 0 until setType is called.
     */
    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
