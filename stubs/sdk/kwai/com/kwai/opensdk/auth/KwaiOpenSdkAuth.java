/*
 * Stand-in for the Kwai (Kuaishou) open SDK's KwaiOpenSdkAuth (not served): sign-in/share set-up.
 * No Kwai app is reachable here; init keeps the application context.
 */
package com.kwai.opensdk.auth;

import android.content.Context;

public class KwaiOpenSdkAuth {
    private static Context context;

    public static void init(Context context) {
        KwaiOpenSdkAuth.context = context.getApplicationContext();
    }
}
