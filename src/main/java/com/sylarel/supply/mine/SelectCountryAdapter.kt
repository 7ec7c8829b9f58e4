/*
 * Shows a list of countries under letter headers and passes the tapped row's district to a
 * listener. setCountryDatas replaces the whole list and redraws every row. Each bind fills the
 * row's texts and shows the header only when isFirstShow finds no earlier item with the same
 * uppercased shortHand. A tap made while no listener is set does nothing.
 */
package com.sylarel.supply.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CountryResp

class SelectCountryAdapter(context: Context) : RecyclerView.Adapter<SelectCountryAdapter.CountryHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mData: List<CountryResp> = arrayListOf()
    private var mSelect: SelectCountry? = null
    fun setCountryDatas(datas: List<CountryResp>) {
        mData = datas
        notifyDataSetChanged()
    }

    fun setSelectImpl(select: SelectCountry?) {
        mSelect = select
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryHolder {
        val view: View = mInflater.inflate(R.layout.layout_country_item, parent, false)
        return CountryHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: CountryHolder, position: Int) {
        val resp = mData[position]
        // Visibility is set in both branches because holders are recycled and may still carry a
        // header from an earlier row.
        if (isFirstShow(position)) {
            holder.tv_letter.visibility = View.VISIBLE
        } else {
            holder.tv_letter.visibility = View.GONE
        }
        holder.tv_name.text = resp.country
        holder.tv_letter.text = resp.shortHand!!.toUpperCase()
        holder.tv_code.text = resp.district
        // district is read when the row is tapped, so a null district only throws on a tap, not
        // during bind.
        holder.content.setOnClickListener { mSelect?.selectCountry(resp.district!!) }
    }

    // The letter header is shown only for the first item with a given initial
    private fun isFirstShow(position: Int): Boolean {
        if (position < 1) {
            return true;
        }
        val str = mData[position].shortHand
        // All earlier items are scanned, so the list need not be sorted. For shortHand values [b,
        // A, a], headers show at rows 0 and 1 but not at row 2. Each bind costs time in proportion
        // to its position.
        for (j in 0 until position) {
            val curStr = mData[j].shortHand!!.toUpperCase()
            if (str!!.toUpperCase() == curStr) {
                return false;
            }
        }
        return true
    }

    class CountryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_letter:TextView = itemView.findViewById(R.id.tv_letter)
        val tv_name:TextView = itemView.findViewById(R.id.tv_name)
        val tv_code:TextView = itemView.findViewById(R.id.tv_code)
        val view_line:View = itemView.findViewById(R.id.view_line)
        val content:LinearLayout = itemView.findViewById(R.id.content)
    }

    fun getItem(position: Int) : CountryResp? {
        // Any index outside 0 to size-1, such as -1 or size, gives null instead of throwing.
        return if (position >=0 && position <= mData.size-1) {
            mData[position]
        } else {
            null
        }
    }

    interface SelectCountry {
        fun selectCountry(countryCode: String)
    }

}
