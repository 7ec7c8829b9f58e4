/*
 * Pager title that keeps the color transition of ColorTransitionPagerTitleView and enlarges the
 * selected tab's text to 17 while other tabs use 16, in TextView's default scaled-pixel unit.
 */
package com.sylarel.supply.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class SelectBigPagerTitleView extends ColorTransitionPagerTitleView {

    public SelectBigPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        this.setTextSize(17);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        this.setTextSize(16);
    }
}
