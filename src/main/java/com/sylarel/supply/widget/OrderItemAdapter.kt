/*
 * Binds a list of strings into fixed-width cells and highlights the one at mSelelctItem. Taps are
 * only reported to the OrderItemImpl with the tapped position; the adapter never moves the
 * highlight on its own, so the owner must call setSelectItem or setData. Both setters rebind every
 * cell through notifyDataSetChanged.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylarel.supply.R

class OrderItemAdapter(context: Context, width: Int) :
    RecyclerView.Adapter<OrderItemAdapter.OrderItemHolder>() {
    private var mInflater: LayoutInflater? = null
    private var mDatas: List<String>? = null
    private var mSelelctItem: Int = 0
    private var mImpl: OrderItemView.OrderItemImpl? = null
    private var mWidth: Int = 0

    init {
        // -1 matches no position, so nothing is highlighted until a selection is set.
        mSelelctItem = -1
        mInflater = LayoutInflater.from(context)
        mWidth = width
    }

    fun setData(datas: List<String>?, position: Int) {
        this.mDatas = datas
        mSelelctItem = position
        notifyDataSetChanged()
    }

    fun setSelectItem(position: Int) {
        mSelelctItem = position
        notifyDataSetChanged()
    }

    fun setItemClick(impl: OrderItemView.OrderItemImpl?) {
        mImpl = impl
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderItemHolder {
        val view = mInflater!!.inflate(R.layout.layout_order_history_item, parent, false)
        return OrderItemHolder(view)
    }

    override fun onBindViewHolder(holder: OrderItemHolder, position: Int) {
        holder.tv_detail_item.text = mDatas!![position]
        // Every cell is forced to the width passed in, so the grid columns come out equal whatever
        // the text length.
        holder.ll_content.layoutParams.width = mWidth

        // Both branches set colour and background because a recycled holder keeps whatever its
        // previous bind set.
        if (mSelelctItem == position) {
            holder.tv_detail_item.setTextColor(Color.parseColor("#FA3E3D"))
            holder.ll_content.setBackgroundResource(R.drawable.bg_order_select_item)
        } else {
            holder.tv_detail_item.setTextColor(Color.parseColor("#535353"))
            holder.ll_content.setBackgroundResource(R.drawable.bg_input_ll)
        }

        holder.tv_detail_item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The captured position is the one bound here; the full rebinds from the setters
                // keep it current.
                if (null != mImpl) mImpl!!.select(position)
            }
        })
    }

    override fun getItemCount(): Int {
        // A null list shows no items.
        return if (null == mDatas) 0 else mDatas!!.size
    }

    class OrderItemHolder
    (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_detail_item: TextView
        var ll_content: LinearLayout

        init {
            ll_content = itemView.findViewById(R.id.ll_content)
            tv_detail_item = itemView.findViewById(R.id.tv_detail_item)
        }
    }
}
