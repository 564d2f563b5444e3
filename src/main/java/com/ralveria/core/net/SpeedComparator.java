/*
 * Orders UpdateInfo entries by ascending forceFlag, which ServerPicker fills with the measured
 * delay, so the fastest server sorts first.
 */
package com.ralveria.core.net;

import com.ralveria.c.data.UpdateModels;

import java.util.Comparator;

public class SpeedComparator implements Comparator {
    public String tag;

    public SpeedComparator(){
        tag = "qpz*MyComparator";

    }

    @Override
    public int compare(Object a, Object b) {
        UpdateModels.UpdateInfo info1 = (UpdateModels.UpdateInfo) a;
        UpdateModels.UpdateInfo info2 = (UpdateModels.UpdateInfo) b;
        return info1.forceFlag.compareTo(info2.forceFlag);
    }
}
