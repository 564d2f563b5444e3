package com.ralveria.cloudgameclient.model;

/**
 * Tag attached to a game, holding a name, a display label and a value.
 */
public class GameTag {
    public String name;
    public String label;
    public String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
