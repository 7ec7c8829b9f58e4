/*
 * Stand-in for the NetEase IM UI kit's PinYin (the kit is not served): the pinyin helper of the kit's
 * contact search, which this stand-in does not have; init marks it set up and validate tells whether
 * it is.
 */
package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;

public class PinYin {
    private static Context context;

    public static void init(Context context) {
        PinYin.context = context.getApplicationContext();
    }

    public static boolean validate() {
        return context != null;
    }
}
