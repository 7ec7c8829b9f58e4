package com.sylarel.ywcommonview.widget.banner;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Horizontal layout of the pages of a BannerPager.
 */
public class BannerLayoutManager extends LinearLayoutManager {

    public BannerLayoutManager(Context context) {
        // Not reversed: the first page sits at the left.
        super(context, HORIZONTAL, false);
    }
}
