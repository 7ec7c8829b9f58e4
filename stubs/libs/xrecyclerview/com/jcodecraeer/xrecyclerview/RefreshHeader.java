/*
 * Part of the stand-in for the XRecyclerView library (not served): the pull-to-refresh header row
 * XRecyclerView keeps at adapter position 0. It is zero high until pulled; it grows with the pull,
 * and a release past its full height starts a refresh.
 */
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class RefreshHeader extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;
    static final int STATE_DONE = 3;

    private final LinearLayout mContent;
    private final ProgressBar mProgress;
    private final TextView mStatus;
    private final int mFullHeight;
    private int mState = STATE_NORMAL;
    private ValueAnimator mAnimator;

    RefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        mFullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        mContent = new LinearLayout(context);
        mContent.setOrientation(HORIZONTAL);
        mContent.setGravity(Gravity.CENTER);
        int size = mFullHeight / 2;
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        mContent.addView(mProgress, new LinearLayout.LayoutParams(size, size));
        mStatus = new TextView(context);
        mStatus.setTextColor(Color.GRAY);
        mStatus.setTextSize(14);
        mStatus.setPadding(size / 3, 0, 0, 0);
        mContent.addView(mStatus, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFullHeight));

        setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    int getState() {
        return mState;
    }

    void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                mProgress.setVisibility(GONE);
                mStatus.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                mProgress.setVisibility(VISIBLE);
                mStatus.setText("正在刷新...");
                break;
            case STATE_DONE:
                mProgress.setVisibility(GONE);
                mStatus.setText("刷新完成");
                break;
            default:
                mProgress.setVisibility(GONE);
                mStatus.setText("下拉刷新");
                break;
        }
    }

    int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : Math.max(lp.height, 0);
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(height, 0);
        setLayoutParams(lp);
    }

    /** Follows a pull of delta pixels; shrinking is allowed while something is showing. */
    void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            cancelAnimation();
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mFullHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** Ends a pull: returns true when it starts a refresh. */
    boolean releaseAction() {
        boolean start = false;
        if (getVisibleHeight() > mFullHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            start = true;
        }
        animateTo(mState == STATE_REFRESHING ? mFullHeight : 0);
        return start;
    }

    void refreshComplete() {
        if (mState != STATE_REFRESHING) {
            return;
        }
        setState(STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0);
            }
        }, 200);
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateTo(final int target) {
        cancelAnimation();
        mAnimator = ValueAnimator.ofInt(getVisibleHeight(), target);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
                if (target == 0 && getVisibleHeight() == 0 && mState == STATE_DONE) {
                    setState(STATE_NORMAL);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
        if (mState != STATE_REFRESHING) {
            setVisibleHeight(0);
            setState(STATE_NORMAL);
        }
    }
}
