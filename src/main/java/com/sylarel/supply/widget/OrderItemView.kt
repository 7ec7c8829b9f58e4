/*
 * Lays out a four-column grid of choices through OrderItemAdapter and forwards taps to an
 * OrderItemImpl callback. Every constructor stores the context and runs initUI, which computes the
 * cell width, inflates the layout and wires the grid and the two dismiss areas. setData installs
 * the callback and list, and setSelectPosition moves the highlight, which the view does not do by
 * itself when an item is tapped.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R

class OrderItemView : ConstraintLayout {

    private var mContext: Context? = null
    private var mImpl: OrderItemImpl? = null
    private var mAdapter: OrderItemAdapter? = null
    private var mWidth: Int = 0

    constructor(context: Context) : super(context) {
        mContext = context
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        initUI()
    }

    private fun initUI() {
        val itemMargin = CommonUtil.dip2px(mContext, 7.5f)
        val itemLeft = CommonUtil.dip2px(mContext, 15.5f)

        // four columns share the window width minus the fixed side spacing
        mWidth = ((CommonUtil.getWindowWidth(mContext) - CommonUtil.dip2px(mContext, 75f)) / 4.0).toInt()

        // Inflated into this view as its parent, so the findViewById calls below find the
        // RecyclerView and both tap areas.
        LayoutInflater.from(mContext).inflate(R.layout.layout_order_item_type, this)
        // Cell width example: with a 1080-pixel window and 225 pixels of spacing, (1080 - 225) /
        // 4.0 = 213.75, truncated to 213.
        mAdapter = OrderItemAdapter(mContext!!, mWidth)
        findViewById<RecyclerView>(R.id.rv_item).run {
            layoutManager = GridLayoutManager(mContext, 4)
            adapter = mAdapter
        }
        findViewById<RecyclerView>(R.id.rv_item).addItemDecoration(SpacesOrderItemDecoration(itemLeft, itemMargin))
        // Taps on view_div or view_top only ask the callback to dismiss; without a callback they
        // do nothing.
        findViewById<View>(R.id.view_div).setOnClickListener {
            if (null != mImpl) mImpl!!.dismiss()
        }
        findViewById<View>(R.id.view_top).setOnClickListener {
            if (null != mImpl) mImpl!!.dismiss()
        }
    }

    fun setData(datas: List<String>?, position: Int, impl: OrderItemImpl?) {
        mImpl = impl
        mAdapter!!.run {
            setItemClick(mImpl)
            setData(datas, position)
        }
    }

    fun setSelectPosition(position: Int) {
        mAdapter!!.setSelectItem(position)
    }

    interface OrderItemImpl {
        fun dismiss()
        fun select(position: Int)
    }
}
