/*
 * Builds a panel that inflates its own layout and lists product properties through a
 * ProductAttributeAdapter. Callers pass rows with setAttributeInfo and register an
 * AttributeDismissImpl with setAttributeDismiss. The panel calls dismiss() on that listener when
 * the bottom text is clicked or a press lands above the content area. Every constructor runs
 * initUI, which creates the adapter, so setAttributeInfo works right after construction.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean

class ProductAttributeView : ConstraintLayout {

    private lateinit var mContext: Context

    private lateinit var mAdapter: ProductAttributeAdapter

    /**
     * Null until setAttributeDismiss is called; before that, the safe calls make dismiss taps do
     * nothing.
     */
    private var mImpl: AttributeDismissImpl? = null

    constructor(context: Context) : super(context) {
        mContext = context
        initUI()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        mContext = context
        initUI()
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        mContext = context
        initUI()
    }

    private fun initUI() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_product_attribute, this)
        // A press above the content area dismisses the view
        setOnTouchListener { _, motionEvent ->
            val y = motionEvent.y
            val layout = findViewById<ConstraintLayout>(R.id.cl_content)
            // Both values are measured from this view's top, since cl_content's y is relative to
            // its parent.
            if (y < layout.y && motionEvent.action == MotionEvent.ACTION_DOWN) {
                mImpl?.dismiss()
            }
            // Returning false leaves the event unconsumed, so it is still handled normally.
            false
        }
        findViewById<TextView>(R.id.tv_bottom).setOnClickListener { mImpl?.dismiss() }

        mAdapter = ProductAttributeAdapter(mContext)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
    }

    fun setAttributeInfo(datas: List<ProductBean.PropertyVo>) {
        mAdapter.setAttributes(datas)
    }

    fun setAttributeDismiss(impl: AttributeDismissImpl) {
        mImpl = impl
    }

    interface AttributeDismissImpl {
        fun dismiss()
    }
}
