/*
 * A LinearLayout that inflates a placeholder layout into itself and switches its icon, message and
 * action text between preset states: not logged in, item missing, no data, no text and no search
 * results. Each constructor runs initUI, which binds the three child views; every setter
 * afterwards reaches them through !!, so the inflated layout must contain those ids. Setters
 * change only the properties they name, so visibility, text or a listener set by an earlier call
 * stays in place.
 */
package com.sylarel.mallbase.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sylarel.mallbase.R

/**
 * 用户状态框
 */

class EmptyView : LinearLayout {

    private var mIvEmptyIcon: ImageView? = null
    private var mTvEmpty: TextView? = null
    private var mTvLogin: TextView? = null

    constructor(context: Context) : super(context) {
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initUI()
    }

    private fun initUI() {
        // Passing this with attachToRoot true adds the inflated views as children of this layout,
        // which is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this, true)
        mIvEmptyIcon = findViewById(R.id.iv_empty)
        mTvEmpty = findViewById(R.id.tv_empty_text)
        mTvLogin = findViewById(R.id.tv_login_text)
    }

    fun setUnLoginView(tips: String, onClickListener: OnClickListener) {
        mIvEmptyIcon!!.setImageResource(R.drawable.ic_empty_default)
        mTvEmpty!!.visibility = View.VISIBLE
        mTvEmpty!!.text = tips
        mTvLogin!!.visibility = View.VISIBLE
        mTvLogin!!.setOnClickListener(onClickListener)
    }

    fun setEmptyView(tips: String, onClickListener: OnClickListener) {
        mIvEmptyIcon!!.setImageResource(R.drawable.ic_empty_default)
        // The message is fixed here, and tips goes to the action text instead.
        mTvEmpty!!.text = "没有该商品或商品已下架"
        mTvLogin!!.text = tips
        mTvLogin!!.visibility = View.VISIBLE
        mTvLogin!!.setOnClickListener(onClickListener)
    }

    /**
     * 显示空提示
     *
     * @param type 空提示类型：0 暂无数据，1 无提示文字，2 搜索无结果
     */
    fun setEmptyView(type: Int) {
        // Types other than 0, 1 and 2 change nothing. Case 2 shows the action view but sets no
        // text or listener, so it keeps whatever an earlier call gave it.
        when (type) {
            0 -> {
                mIvEmptyIcon!!.setImageResource(R.drawable.ic_empty_default)
                mTvEmpty!!.text = "暂无数据"
                mTvLogin!!.visibility = View.GONE
            }
            1 -> {
                mIvEmptyIcon!!.setImageResource(R.drawable.ic_empty_default)
                mTvEmpty!!.text = ""
                mTvLogin!!.visibility = View.GONE
            }
            2 -> {
                mIvEmptyIcon!!.setImageResource(R.drawable.ic_empty_default)
                mTvEmpty!!.text = "暂无数据，换个关键词试试"
                mTvLogin!!.visibility = View.VISIBLE
            }
        }
    }

    fun setEmptyTips(tips: String) {
        mTvEmpty!!.text = tips
    }
}
