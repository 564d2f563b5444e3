/*
 * Measures the delay to each server in a list and hands back the list sorted by that delay.
 * startTest starts one DelayServer per entry, tagged with the entry's index. Each result stores
 * its delay in that entry's forceFlag and counts as one completion. When the count reaches the
 * list size, the list is sorted in place with SpeedComparator and passed to the listener, so the
 * listener must be set before the last result arrives.
 */
package com.ralveria.core.net;

import com.ralveria.core.common.DelayServer;
import com.ralveria.c.data.UpdateModels;
import com.ralveria.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ServerPicker {

    private String tag = "qpz*NetDelayServers";
    private ArrayList<UpdateModels.UpdateInfo> servers;

    private ServerCallback resultListener;
    private int completedCount = 0;

    public ServerPicker setResultListener(ServerCallback listener){
        this.resultListener =listener;
        return this;
    }

    public void startTest(ArrayList<UpdateModels.UpdateInfo> servers){
        this.servers = servers;
        completedCount = 0;
        if(this.servers != null && this.servers.size() > 0){
            for(int i = 0;i<servers.size();i++){
                new DelayServer().setListener(delayCallback).startDelay(i,servers.get(i).filePath);
            }
        }
    }

    /**
     * One listener instance is shared by every DelayServer started here, so synchronized on
     * onDelay keeps calls arriving on different threads from interleaving their updates to
     * completedCount and the list.
     */
    private DelayServer.DelayListener delayCallback = new DelayServer.DelayListener() {
        @Override
        public synchronized void onDelay(int tag, long delay) {
            LogUtils.info(ServerPicker.this.tag,"onDelaySpeed tag="+tag+"/delay="+delay);
            // A result whose tag is outside the list is ignored and does not count toward
            // completion.
            if (tag < servers.size()) {
                // The long delay is narrowed to int before it is stored.
                servers.get(tag).forceFlag = (int) delay;
                completedCount++;
            }
            // 全部测速完成后按结果排序并回调
            if(completedCount == servers.size()){
                SpeedComparator sc = new SpeedComparator();
                Collections.sort(servers,sc);
                if(resultListener != null){
                    resultListener.onSorted(servers);
                }
            }
        }
    };

    public interface ServerCallback{
        void onSorted(ArrayList<UpdateModels.UpdateInfo> servers);
    }

}
