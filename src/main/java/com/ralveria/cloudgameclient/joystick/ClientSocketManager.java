/*
 * Keeps a single shared registry of client sockets and their worker threads, keyed by string, with
 * a use count per key. putSocket replaces any existing entry for the key and, once both maps hold
 * maxClients entries and evictOldest is set, first removes the key with the lowest use count.
 * removeSocket closes the socket, interrupts its thread and drops the key. storeSocket and
 * removeEntry both update all three maps, so their key sets stay the same. recordUse raises the
 * count that findLeastUsedKey ranks on.
 */
package com.ralveria.cloudgameclient.joystick;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import com.ralveria.cloudgameclient.util.DebugLog;

public class ClientSocketManager {
    private String logTag="app*ClientSocketManager";
    private static ClientSocketManager instance;
    private Map<String,Socket> sockets=new HashMap<>();
    private Map<String,Thread> threads=new HashMap<>();
    private Map<String,Integer> useCounts=new HashMap<>();
    private boolean evictOldest=false;
    private int maxClients=5;
    private ClientSocketManager(){}
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ClientSocketManager getInstance(){
        if (instance==null)
            instance=new ClientSocketManager();
        return instance;
    }

    private void storeSocket(String key,Socket socket,Thread thread){
        sockets.put(key,socket);
        threads.put(key,thread);
        useCounts.put(key,0);
    }

    private void removeEntry(String key){
            sockets.remove(key);
                threads.get(key).interrupt();
            threads.remove(key);
            useCounts.remove(key);

    }

    public void setMaxClients(int max){
        maxClients=max;
    }

    public void setEvictOldest(boolean doEvict){
        evictOldest=doEvict;
    }

    public boolean hasSocket(String key){
        return sockets.containsKey(key);
    }

    public boolean putSocket(String key,Socket socket,Thread thread){
        DebugLog.logTagged(logTag,"putSocket add client:"+key);
        boolean result=false;
            if (sockets!=null&&threads!=null){
                // Reusing a key closes the old socket and interrupts its thread; storeSocket then
                // resets the count to 0.
                if (sockets.get(key)!=null) {
                    removeSocket(key);
                }
                // With evictOldest false at the limit, nothing is removed and the entry is still
                // stored. Example: maxClients 5, five entries, flag false, so a sixth entry is
                // added.
                if (sockets.size()>=maxClients&&threads.size()>=maxClients)
                if(evictOldest){
                    // Despite the flag's name, the entry chosen is the one with the lowest use
                    // count, not the oldest.
                    removeSocket(findLeastUsedKey());
                }
                storeSocket(key,socket,thread);
                result=true;
            }
        return result;
    }

    /**
     * Returns the key with the smallest use count; an empty map yields "".
     */
    public String findLeastUsedKey(){
        int min=Integer.MAX_VALUE;
        String result="";
        for (Map.Entry<String,Integer> item:useCounts.entrySet()){
            // Strict less-than keeps the first key seen on a tie. Example: counts a=2, b=0, c=0
            // give whichever of b or c the HashMap yields first.
            if (item.getValue()<min){
                min=item.getValue();
                result=item.getKey();
            }
        }
        return result;
    }

    public boolean removeSocket(String key){
        DebugLog.logTagged(logTag, "removeSocket remove client:" + key);
        boolean result=false;

            if (sockets!=null&&threads!=null){
                try {
                    sockets.get(key).close();
                    threads.get(key).interrupt();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                removeEntry(key);
                result=true;
            }
        return result;
    }

    public void recordUse(String key){
        if (useCounts!=null){
            // Unboxing needs the key to be registered; storeSocket starts each count at 0.
            int count = useCounts.get(key);
            ++count;
            useCounts.put(key,count);
        }

    }
}
