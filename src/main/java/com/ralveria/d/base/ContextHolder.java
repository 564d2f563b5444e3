/*
 * Keeps the Context and Activity given to attach, an optional Marker listener and a text string as
 * shared state for subclasses.
 */
package com.ralveria.d.base;

import android.app.Activity;
import android.content.Context;

/**
 * class that hold the java Context & Activity
 */
public abstract class ContextHolder {

    public Context context;
    public Activity activity;

    /**
     * Both references are simply stored; nothing here checks them for null.
     */
    public void attach(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public interface LoadCallback {
        public void onLoad(int result, String message);
    }

    public static interface Marker {
    }

    protected Marker listener = null;

    public void setListener(Marker listener) {
        this.listener = listener;
    }

    public String text = "";

}
