/*
 * Inflates a single label item into this LinearLayout, and setHoner fills the label from an
 * integer type code.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.sylarel.supply.R

class ShopDetailHonerView(context: Context) : LinearLayout(context) {

    private val tv_name: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_shop_detail_honer_item, this)

        tv_name = view.findViewById(R.id.tv_name)
    }

    /**
     * Codes 1 to 4 each set a fixed label text; any other value leaves the current text unchanged.
     */
    fun setHoner(type: Int) {
        when (type) {
            1 -> {
                tv_name.text = "工厂直供"
            }

            2 -> {
                tv_name.text = "一件代发"
            }
            3 -> {
                tv_name.text = "交易保障"
            }
            4 -> {
                tv_name.text = "七天无理由退换"
            }
        }
    }
}
