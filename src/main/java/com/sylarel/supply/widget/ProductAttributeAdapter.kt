/*
 * Shows a list of product properties as name/value rows in a RecyclerView. setAttributes replaces
 * the backing list and redraws every row. onCreateViewHolder inflates one row layout per holder,
 * and onBindViewHolder copies the name and value of the entry at that position into the holder's
 * two text views.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean

class ProductAttributeAdapter(val context: Context) : RecyclerView.Adapter<ProductAttributeAdapter.PAHolder>() {

    private val mDatas: MutableList<ProductBean.PropertyVo>

    init {
        mDatas = ArrayList()
    }

    /**
     * Clears before adding, so each call replaces the rows rather than appending; an empty list
     * leaves zero rows.
     */
    fun setAttributes(datas: List<ProductBean.PropertyVo>) {
        mDatas.clear()
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PAHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_product_attribute_item, parent, false)
        return PAHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: PAHolder, position: Int) {
        val vo = mDatas[position]
        holder.tv_attr_name.text = vo.name
        holder.tv_attr_value.text = vo.value
    }

    class PAHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_attr_name: TextView = view.findViewById(R.id.tv_attr_name)
        val tv_attr_value: TextView = view.findViewById(R.id.tv_attr_value)
    }
}
