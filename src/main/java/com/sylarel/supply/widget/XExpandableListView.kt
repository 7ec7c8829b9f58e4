/*
 * Pull state lives in the header row's layout height. Touch moves grow or shrink it, and a release
 * either parks it at the 60dp threshold while refreshing or collapses it to zero. mRefreshing and
 * mLoadingMore stop onRefresh and onLoadMore from firing again until stopRefresh clears them, and
 * a load-more never starts during a refresh. The footer is a tappable text whose visibility
 * follows setPullLoadEnable. The view listens to its own scrolling so it can ask for more when the
 * end comes into view.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView

import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R

/**
 * ExpandableListView with pull-to-refresh: dragging down at the top opens a header, and releasing
 * it past its full height starts a refresh until stopRefresh. With load-more enabled, reaching the
 * last row shows the footer and asks for more; stopRefresh also ends that.
 */
class XExpandableListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.expandableListViewStyle
) : ExpandableListView(context, attrs, defStyleAttr), AbsListView.OnScrollListener {

    /**
     * Receives onRefresh and onLoadMore. When it is unset, no request goes out, but the refreshing
     * and loading flags still change.
     */
    private var mListener: IXListViewListener? = null
    private val mHeaderContent: LinearLayout = LinearLayout(context)
    private val mHeaderText: TextView = TextView(context)
    private val mFooterText: TextView = TextView(context)
    /**
     * Threshold in pixels. A release with the header taller than this starts a refresh, and a
     * running refresh keeps the header at this height.
     */
    private val mHeaderHeight = CommonUtil.dip2px(context, 60f)
    /**
     * -1 marks that no gesture is in progress; onTouchEvent then takes the current rawY as the
     * starting point.
     */
    private var mLastY = -1f
    private var mRefreshing = false
    private var mPullLoadEnable = false
    private var mLoadingMore = false

    init {
        mHeaderText.gravity = Gravity.CENTER
        mHeaderText.setText(R.string.xlistview_header_hint_normal)
        mHeaderContent.gravity = Gravity.CENTER
        mHeaderContent.addView(mHeaderText, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The header starts at height 0 and takes no space until the user drags.
        mHeaderContent.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        // Added as a non-selectable header, so it is row 0, and firstVisiblePosition 0 means the
        // top of the list is showing.
        addHeaderView(mHeaderContent, null, false)

        mFooterText.gravity = Gravity.CENTER
        mFooterText.height = CommonUtil.dip2px(context, 50f)
        mFooterText.setText(R.string.xlistview_footer_hint_normal)
        mFooterText.visibility = GONE
        addFooterView(mFooterText, null, false)
        // Tapping the footer asks for more through the same guarded path that scrolling uses.
        mFooterText.setOnClickListener { startLoadMore() }

        // Registers with super so the list's own scroll events reach this view's onScroll.
        super.setOnScrollListener(this)
    }

    fun setXListViewListener(listener: IXListViewListener) {
        mListener = listener
    }

    fun setPullLoadEnable(enable: Boolean) {
        mPullLoadEnable = enable
        // Drops any load in progress, so a footer showing the loading text goes back to the normal
        // hint.
        mLoadingMore = false
        mFooterText.setText(R.string.xlistview_footer_hint_normal)
        mFooterText.visibility = if (enable) VISIBLE else GONE
    }

    fun stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false
            mHeaderText.setText(R.string.xlistview_header_hint_normal)
            // Collapses the header fully. A refreshing header stays at mHeaderHeight until this
            // call.
            setHeaderHeight(0)
        }
        if (mLoadingMore) {
            mLoadingMore = false
            mFooterText.setText(R.string.xlistview_footer_hint_normal)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // When the previous gesture has ended, the first event of a new one sets the reference
        // point, so its first delta is zero.
        if (mLastY == -1f) {
            mLastY = ev.rawY
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> mLastY = ev.rawY
            MotionEvent.ACTION_MOVE -> {
                val deltaY = ev.rawY - mLastY
                mLastY = ev.rawY
                val current = mHeaderContent.layoutParams.height
                // Works only at the top of the list. An open header follows the finger both ways;
                // a closed one opens only on a downward move. Example: a 90px drag adds 90 / 1.8 =
                // 50px of header height.
                if (firstVisiblePosition == 0 && (current > 0 || deltaY > 0)) {
                    // Dragging is damped so the header opens slower than the finger moves
                    setHeaderHeight((current + deltaY / 1.8f).toInt())
                    // Keeps the list on its first row while the header grows, instead of scrolling
                    // the content.
                    setSelection(0)
                    if (!mRefreshing) {
                        mHeaderText.setText(if (mHeaderContent.layoutParams.height > mHeaderHeight)
                            R.string.xlistview_header_hint_ready else R.string.xlistview_header_hint_normal)
                    }
                    // Consumes the move so the list does not scroll by it as well.
                    return true
                }
            }
            else -> {
                // Any action other than down or move, such as up or cancel, ends the gesture.
                mLastY = -1f
                if (firstVisiblePosition == 0) {
                    val current = mHeaderContent.layoutParams.height
                    // A release past the threshold starts one refresh. Releases while already
                    // refreshing only reposition the header.
                    if (!mRefreshing && current > mHeaderHeight) {
                        mRefreshing = true
                        mHeaderText.setText(R.string.xlistview_header_hint_loading)
                        mListener?.onRefresh()
                    }
                    // While refreshing, an open header snaps to mHeaderHeight; otherwise it
                    // closes. A header already at 0 stays closed even while refreshing.
                    setHeaderHeight(if (mRefreshing && current > 0) mHeaderHeight else 0)
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    private fun setHeaderHeight(height: Int) {
        val params = mHeaderContent.layoutParams
        // Negative heights from upward drags are clamped to 0.
        params.height = if (height < 0) 0 else height
        // Assigning the params again makes the header lay out with its new height.
        mHeaderContent.layoutParams = params
    }

    private fun startLoadMore() {
        // onScroll calls this on every scroll event near the end, so these flags ensure only one
        // request goes out until stopRefresh.
        if (mPullLoadEnable && !mLoadingMore && !mRefreshing) {
            mLoadingMore = true
            mFooterText.setText(R.string.xlistview_footer_hint_loading)
            mListener?.onLoadMore()
        }
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // The footer is the last row, so seeing it means the list was scrolled to the end
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Example: 20 rows, header and footer included, with 15 visible from row 5 gives 5 +
            // 15 >= 20, so a load is requested.
            startLoadMore()
        }
    }

    /**
     * The owner must call stopRefresh when a refresh or load finishes; until then, no further
     * request of that kind fires.
     */
    interface IXListViewListener {
        fun onRefresh()

        fun onLoadMore()
    }
}
