/*
 * Stand-in for a Tencent Bugly crash-report helper (com.tencent.bugly.crashreport.a_2), which no
 * registry serves. The player hands it the game server's address as user data for reports; it
 * records nothing and sends nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class a_2 {

    public static void a(Context context, String userData) {
    }
}
