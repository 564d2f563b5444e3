/*
 * Measures a URL's latency off the calling thread through AppInitializer.submitTask. It reports
 * the result, with a caller-chosen int tag, to an optional listener.
 */
package com.ralveria.core.common;

import com.ralveria.init.AppInitializer;
import com.ralveria.util.AppUtils;
import com.ralveria.util.LogUtils;

public class DelayServer {
    private DelayListener listener;
    private String tag = "xlh*NetDelayServer";

    public DelayServer setListener(DelayListener listener) {
        this.listener = listener;
        return this;
    }

    public interface DelayListener {
        void onDelay(int tag, long delay);
    }

    /**
     * The int parameter tag shadows the log-tag field, so the log call uses this.tag. The listener
     * is read only when the task runs, so one set after this call still receives the result.
     */
    public void startDelay(int tag, String delayUrl) {
        LogUtils.info(this.tag, "startDelay tag=" + tag + "/delayUrl=" + delayUrl);

        AppInitializer.submitTask(new Runnable() {
            @Override
            public void run() {
                long delay = AppUtils.getUrlLatency(delayUrl);
                if (listener != null) {
                    listener.onDelay(tag, delay);
                }
            }
        });
    }
}
