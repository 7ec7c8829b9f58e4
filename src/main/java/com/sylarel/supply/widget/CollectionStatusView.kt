/*
 * A LinearLayout that inflates a three-option status layout into itself and reports taps on its
 * options as positions 0, 1 and 2 to a listener set by the caller. Each constructor stores the
 * context before calling initUI, because inflation reads mContext.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.sylarel.supply.R

class CollectionStatusView : LinearLayout {
    private lateinit var mContext: Context
    /**
     * Null until setStatusImpl is called; until then the safe calls make taps do nothing.
     */
    private var mImpl: StatusItemImpl? = null

    interface StatusItemImpl {
        fun select(position: Int)
    }

    constructor(context: Context) :super(context) {
        mContext = context
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?) :super(context, attrs) {
        mContext = context
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext = context
        initUI()
    }

    fun setStatusImpl(impl: StatusItemImpl) {
        mImpl = impl
    }

    /**
     * The click lambdas read mImpl when a tap happens, not when they are set up, so setStatusImpl
     * can be called any time after construction.
     */
    private fun initUI() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_collection_status_pop,this)
        findViewById<TextView>(R.id.tv_all).setOnClickListener({
            mImpl?.select(0)
        })
        findViewById<TextView>(R.id.tv_up).setOnClickListener({
            mImpl?.select(1)
        })
        findViewById<TextView>(R.id.tv_down).setOnClickListener({
            mImpl?.select(2)
        })
    }
}
