package com.ralveria.cloudgameclient.model;

/**
 * Notice or popup entry with an image URL, a message and a count; count has no getter.
 */
public class ItemInfo {
    public int count;
    public String image;
    public String message;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
