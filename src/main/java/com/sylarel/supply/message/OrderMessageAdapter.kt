/*
 * Holds the trade messages and binds each one to a row showing time, title and text. addDatas runs
 * decodeMessageItem on every bean before storing it. Binding then reads messageItemBean from the
 * stored bean. Tapping a row opens that message's order detail.
 */
package com.sylarel.supply.message

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylarel.supply.R
import com.sylarel.supply.http.bean.MessageResp
import com.sylarel.supply.order.OrderDetailActivity
import com.netease.nim.uikit.common.util.sys.TimeUtil

import java.util.ArrayList

class OrderMessageAdapter(var context: Context) : RecyclerView.Adapter<OrderMessageAdapter.OrderMessageHolder>(){
    private var mInflater: LayoutInflater
    /**
     * Grows only through addDatas and empties only through clearData, and getItemCount reports its
     * size.
     */
    private var mDatas: ArrayList<MessageResp.MessageBean> = ArrayList()

    init {
        mInflater = LayoutInflater.from(context)
    }

    fun addDatas(list: List<MessageResp.MessageBean>) {
        list.forEach { it.decodeMessageItem() }
        mDatas.addAll(list)
        // A full refresh is signalled even though only new items were appended.
        notifyDataSetChanged()
    }

    fun clearData() {
        val count = mDatas.size
        mDatas.clear()
        // The count is taken before clearing, because clear() sets the size to 0.
        this.notifyItemRangeRemoved(1, count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderMessageHolder {
        val view = mInflater.inflate(R.layout.layout_order_message_item, parent, false)
        return OrderMessageHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Both createTime and messageItemBean must be non-null here, or the `!!` operators throw a
     * NullPointerException.
     */
    override fun onBindViewHolder(holder: OrderMessageHolder, position: Int) {
        val bean = mDatas[position]

        holder.tv_time.visibility = View.VISIBLE
        // The time row is set visible on every bind, so a recycled row never keeps an earlier
        // hidden state.
        holder.tv_time.text = TimeUtil.getTimeShowString(context, bean.createTime!!, true)

        holder.tv_msg_content.text = bean.messageItemBean!!.text
        holder.tv_msg_title.text = bean.messageItemBean!!.title

        holder.itemView.setOnClickListener {
            val intent = Intent(context, OrderDetailActivity::class.java)
            // The bean's orderId is passed under the "orderNo" key for OrderDetailActivity to
            // read.
            intent.putExtra("orderNo", bean.orderId)
            context.startActivity(intent)
        }
    }

    class OrderMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val tv_msg_title: TextView = view.findViewById(R.id.tv_msg_title)
        val tv_msg_content: TextView = view.findViewById(R.id.tv_msg_content)
    }
}
