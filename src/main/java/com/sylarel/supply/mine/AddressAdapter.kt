/*
 * Shows AddressBean entries in a RecyclerView, one layout_address_item row each, and forwards row
 * taps to an AddressSelectImpl listener. New data comes in through addData, which appends and
 * redraws. onBindViewHolder fills each row's name, phone and address text and attaches the click
 * handlers, so setSelectImpl must be called before taps do anything.
 */
package com.sylarel.supply.mine

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.mallbase.utils.CenterAlignImageSpan
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.AddressBean

class AddressAdapter(context: Context) : RecyclerView.Adapter<AddressAdapter.AddressVH>() {
    var mDatas: MutableList<AddressBean> = ArrayList()
    var mInflater: LayoutInflater = LayoutInflater.from(context)
    var mContext: Context = context
    var mSelectImpl: AddressSelectImpl? = null

    fun addData(datas: List<AddressBean>) {
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Does not notify the RecyclerView, so old rows stay on screen until a following addData calls
     * notifyDataSetChanged.
     */
    fun clearData() {
        mDatas.clear()
    }

    fun setSelectImpl(impl: AddressSelectImpl) {
        mSelectImpl = impl
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressVH {
        val view = mInflater.inflate(R.layout.layout_address_item, parent, false)
        return AddressVH(view)
    }

    override fun getItemCount(): Int = mDatas.size

    override fun onBindViewHolder(holder: AddressVH, position: Int) {
        val data = mDatas[position]
        // Names over 15 characters are cut to their first 14 plus "...", so a 20-character name
        // shows as 17 characters while a 15-character one is shown whole; a null name throws here.
        holder.tv_name.text =
            if (data.name!!.length > 15) data.name!!.substring(0, 14) + "..." else data.name
        holder.tv_phone.text = data.phone
        // Status 1 marks the default address, the only case that gets an icon prefix.
        if (data.status == 1) {
            // the leading "0" is replaced by the default-address icon
            val string = SpannableString("0" + data.addressDetail)
            val span = CenterAlignImageSpan(mContext, R.drawable.ic_default_address)
            string.setSpan(span, 0, 1, 1)
            holder.tv_address.text = string
        } else {
            holder.tv_address.text = data.addressDetail
        }
        // Both handlers capture this row's data and are replaced on each rebind; with no listener
        // set, taps are ignored.
        holder.tv_edit.setOnClickListener {
            mSelectImpl?.edit(data)
        }
        holder.cl_content.setOnClickListener {
            mSelectImpl?.select(data)
        }
    }

    class AddressVH(view: View) : RecyclerView.ViewHolder(view) {
        var tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        var tv_phone = itemView.findViewById<TextView>(R.id.tv_phone)
        var tv_address = itemView.findViewById<TextView>(R.id.tv_address)
        var tv_edit = itemView.findViewById<TextView>(R.id.tv_edit)
        var cl_content = itemView.findViewById<ConstraintLayout>(R.id.cl_content)
    }

    interface AddressSelectImpl {
        fun select(address: AddressBean)
        fun edit(address: AddressBean?)
    }
}
