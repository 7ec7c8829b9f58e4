/*
 * Shows a list of integer honor codes in a RecyclerView, one row per code. setHonerData stores the
 * list and refreshes it, each row inflates a layout holding one TextView, and binding turns codes
 * 1 to 4 into fixed label text.
 */
package com.sylarel.supply.shop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylarel.supply.R

class ShopExtendInfoHonerAdapter constructor(var context: Context) : RecyclerView.Adapter<ShopExtendInfoHonerAdapter.SEIHHolder>() {

    private var mInflater : LayoutInflater = LayoutInflater.from(context)

    /**
     * Stays unset until setHonerData runs, so that call must come before the RecyclerView asks for
     * the item count.
     */
    private lateinit var mDatas: List<Int>

    /**
     * Replaces the whole list and redraws every row, since no per-item change is worked out.
     */
    fun setHonerData(datas: List<Int>) {
        mDatas = datas
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SEIHHolder {
        return SEIHHolder(mInflater.inflate(R.layout.layout_shop_extend_info_honer_item,parent,false))
    }

    override fun getItemCount(): Int {
      return mDatas.size
    }

    override fun onBindViewHolder(holder: SEIHHolder, position: Int) {
        val honer = mDatas.get(position)
        // Codes 1 to 4 each pick one label; any other value sets no text on that row.
        when(honer){
            1-> holder.tv_name.setText("工厂直供")
            2-> holder.tv_name.setText("一件代发")
            3-> holder.tv_name.setText("交易保障")
            4-> holder.tv_name.setText("七天无理由退换")
        }

    }

    class SEIHHolder(view: View) : RecyclerView.ViewHolder(view){

       val tv_name : TextView = view.findViewById(R.id.tv_name)
    }

}
