/*
 * Stand-in for OPPO's HeytapPushManager (not served): vendor push initialisation. No OPPO push
 * service runs here; init keeps the context and the log switch.
 */
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {
    private static Context context;
    private static boolean needLog;

    public static void init(Context context, boolean needLog) {
        HeytapPushManager.context = context.getApplicationContext();
        HeytapPushManager.needLog = needLog;
    }
}
