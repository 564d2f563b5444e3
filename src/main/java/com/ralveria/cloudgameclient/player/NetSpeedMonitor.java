/*
 * Reports download speed once a second as text such as "2.1 kb/s". start records a baseline count
 * of received kilobytes and the time, and a Timer thread then runs sample. sample divides the
 * kilobytes gained by the milliseconds passed, stores the new baseline and hands the string to the
 * listener. Listener calls arrive on the timer thread, not the UI thread.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedMonitor {
    private Context context;
    private SpeedListener listener;
    private long lastRxKb = 0;
    private long lastSampleTime = 0;
    private Timer timer;
    TimerTask sampleTask = new TimerTask() {

        @Override
        public void run() {
            sample();
        }
        
    };

    public NetSpeedMonitor(Context _context, SpeedListener _listener) {
        context = _context;
        listener = _listener;
    }

    // Returns 0 when per-uid traffic stats are unsupported on this device
    private long readRxKb() {
        int uid = context.getApplicationInfo().uid;
        long rx = TrafficStats.getUidRxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        rx = TrafficStats.getTotalRxBytes();
        return (rx / 1024);
    }

    private void sample() {
        long newRxKb = readRxKb();
        long nowSampleTime = System.currentTimeMillis();
        // Whole kilobytes per second, scaled up from per-millisecond: 3 KB over 1400 ms gives 3000
        // / 1400 = 2.
        long speedKb = (newRxKb - lastRxKb) *1000 / (nowSampleTime - lastSampleTime);
        // The remainder in tenths: 3 KB over 1400 ms gives 2 and 1, shown as "2.1 kb/s".
        long speedKbFlt = (newRxKb - lastRxKb) *1000 % (nowSampleTime - lastSampleTime) * 10 / (nowSampleTime - lastSampleTime);
        lastSampleTime = nowSampleTime;
        lastRxKb = newRxKb;
        // With a null listener the baselines still advance.
        if (listener != null) {
            listener.onSpeed(String.valueOf(speedKb) + "." + String.valueOf(speedKbFlt) + " kb/s");
        }
    }

    public void start() {
        lastRxKb = readRxKb();
        lastSampleTime = System.currentTimeMillis();
        timer = new Timer();
        // The first sample runs one second after start, then one runs every second.
        timer.schedule(sampleTask,1000,1000);
    }

    public void stop() {
        timer.cancel();
    }

    public static interface SpeedListener {
        void onSpeed(String speed);
    }
}
