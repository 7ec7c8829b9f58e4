/*
 * A popup of the given width whose height wraps its content, listing three shop states. A tap
 * reports 0, 1 or 2 to the callback, using the codes described on ChooseCallback. The popup is
 * focusable, accepts touches outside itself and has an empty ColorDrawable background, so touches
 * outside close it.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.sylarel.supply.R

class FollowShopStatePop(context: Context, width: Int) :
    PopupWindow(context) {
    private lateinit var tv_all: TextView
    private lateinit var tv_open: TextView
    private lateinit var tv_close: TextView
    /**
     * Null until setCallBack is called; a tap before then does nothing.
     */
    private var mCallback: ChooseCallback? = null

    init {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.layout_follow_shop_state, null)
        setWidth(width)
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable())
        isFocusable = true
        isOutsideTouchable = true
        update()
        setContentView(contentView)
        tv_all = contentView.findViewById<TextView>(R.id.tv_all)
        tv_open = contentView.findViewById<TextView>(R.id.tv_open)
        tv_close = contentView.findViewById<TextView>(R.id.tv_close)
        // Each listener reads mCallback at tap time, so setCallBack may be called after the popup
        // is built or shown.
        tv_all.setOnClickListener({
            if(mCallback!= null){
                mCallback?.onChoose(0)
            }
        })
        tv_open.setOnClickListener({
            if(mCallback!= null){
                mCallback?.onChoose(1)
            }
        })
        tv_close.setOnClickListener({
            if(mCallback!= null){
                mCallback?.onChoose(2)
            }
        })
    }

    fun setCallBack(callback: ChooseCallback) {
        mCallback = callback
    }

    interface ChooseCallback {
        /**
         * 0-全部 1-营业中 2-已关闭
         */
        fun onChoose(state: Int)
    }
}
