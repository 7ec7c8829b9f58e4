/*
 * Acts as the footer for XRecyclerView through its custom footer callback, switching between a
 * loading row and a no-more row. The list calls onLoadingMore, onLoadMoreComplete and onSetNoMore.
 * Each of these shows at most one of the two rows, and onLoadMoreComplete hides both.
 * setNoMoreText replaces the message in the no-more row.
 */
package com.sylarel.supply.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.sylarel.supply.R;

public class MallFootView extends LinearLayout implements CustomFooterViewCallBack {
    private Context mContext;
    private LinearLayout mLlLoading;
    private LinearLayout mLlNoMore;
    private TextView mTvNoMore;

    public MallFootView(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public MallFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public MallFootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initUI();
    }

    private void initUI() {
        setGravity(Gravity.CENTER);
        // RecyclerView.LayoutParams are used because the footer is added to the list as an item:
        // it spans the full width and wraps its height.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        // Passing this as the root attaches the inflated rows as children of this view, so
        // findViewById below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.layout_mall_footview,this);
        mLlLoading = findViewById(R.id.ll_loading);
        mLlNoMore = findViewById(R.id.ll_nomore);
        mTvNoMore = findViewById(R.id.tv_nomore);
    }

    public void setNoMoreText(String hint) {
        mTvNoMore.setText(hint);
    }

    @Override
    public void onLoadingMore(View view) {
        mLlLoading.setVisibility(VISIBLE);
        mLlNoMore.setVisibility(GONE);
    }

    @Override
    public void onLoadMoreComplete(View view) {
        // Both rows are hidden, so the footer takes up no visible content until the next load or
        // no-more call.
        mLlLoading.setVisibility(GONE);
        mLlNoMore.setVisibility(GONE);
    }

    @Override
    public void onSetNoMore(View view, boolean noMore) {
        // The noMore argument is not read: the no-more row is shown for either value.
        mLlLoading.setVisibility(GONE);
        mLlNoMore.setVisibility(VISIBLE);
    }
}
