package com.sylarel.mallbase.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * ScrollView that tells its listener about every scroll change and about touches going down and
 * up.
 */
class MyScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.scrollViewStyle
) : ScrollView(context, attrs, defStyleAttr) {

    interface OnScrollListener {
        fun onScrollchanged(l: Int, t: Int, oldl: Int, oldt: Int)

        fun onTouchDown()

        fun onTouchUp()
    }

    private var onScrollListener: OnScrollListener? = null

    fun setOnScrollListener(listener: OnScrollListener) {
        onScrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollListener?.onScrollchanged(l, t, oldl, oldt)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> onScrollListener?.onTouchDown()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onScrollListener?.onTouchUp()
        }
        return super.dispatchTouchEvent(ev)
    }
}
