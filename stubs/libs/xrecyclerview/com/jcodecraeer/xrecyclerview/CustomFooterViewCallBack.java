/*
 * Stands in for com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack of the XRecyclerView library
 * (not served): the hooks a custom load-more footer receives from XRecyclerView.
 */
package com.jcodecraeer.xrecyclerview;

import android.view.View;

public interface CustomFooterViewCallBack {

    void onLoadingMore(View yourFooterView);

    void onLoadMoreComplete(View yourFooterView);

    void onSetNoMore(View yourFooterView, boolean noMore);
}
