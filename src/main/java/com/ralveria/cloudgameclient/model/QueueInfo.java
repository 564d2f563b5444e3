package com.ralveria.cloudgameclient.model;

/**
 * Queue state for one entry: its name, a status, a message and a position.
 */
public class QueueInfo {
    public String name;
    public String status;
    public String message;
    /**
     * Defaults to 0 until setPosition is called.
     */
    public int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
