/*
 * Shows the main category list and keeps exactly one row marked as selected through the index
 * mCurrent. onBindViewHolder reads mCurrent to choose the divider visibility, the background
 * colour and the text colour of each row. A row click moves mCurrent, rebinds the old and new
 * rows, and then passes the position to the registered MainCategoryChangeImpl. setMainCategoryList
 * replaces the data and returns the selection to the first row.
 */
package com.sylarel.supply.home

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CategoryResp

class CategoryMainAdapter(mContext: Context) : RecyclerView.Adapter<CategoryMainAdapter.MCHolder>() {
    private var mChangeImpl: MainCategoryChangeImpl? = null
    /**
     * Index of the selected row; it starts at 0, so the first row is highlighted until the user
     * clicks another row.
     */
    private var mCurrent = 0
    var mContext: Context = mContext
    private val mInflater: LayoutInflater = LayoutInflater.from(this.mContext)
    private val mDatas = ArrayList<CategoryResp.CategoryBean>()

    fun setMainCategoryList(datas: List<CategoryResp.CategoryBean>) {
        mDatas.clear()
        // A new list always reopens on row 0, even if the old selection was further down.
        mCurrent = 0
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    fun setCategoryChange(impl: MainCategoryChangeImpl) {
        mChangeImpl = impl
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MCHolder {
        val view = mInflater.inflate(R.layout.layout_main_category_item, parent, false)
        return MCHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: MCHolder, position: Int) {
        // The divider is made INVISIBLE rather than GONE, so it still keeps its space in the
        // layout.
        holder.view_div.visibility = if (mCurrent == position) View.VISIBLE else View.INVISIBLE
        holder.tv_main_category.text = mDatas[position].name
        // 设置选择项的背景色和文字颜色
        holder.ll_content.setBackgroundColor(
            if (mCurrent == position)
                ContextCompat.getColor(mContext, R.color.white)
            else Color.parseColor("#F8F8F8")
        )
        holder.tv_main_category.setTextColor(
            if (mCurrent == position)
                ContextCompat.getColor(mContext, R.color.text_color_red)
            else Color.parseColor("#535353")
        )

        // The click uses the position captured at bind time. For example, with row 2 selected,
        // clicking row 5 sets i=2 and mCurrent=5, rebinds rows 2 and 5, and reports 5.
        holder.ll_content.setOnClickListener { _ ->
            val i = mCurrent
            mCurrent = position
            notifyItemChanged(i)
            notifyItemChanged(mCurrent)
            // With no listener set, a click still moves the highlight but notifies no one.
            if (mChangeImpl != null) {
                mChangeImpl!!.categoryChange(position)
            }
        }
    }

    interface MainCategoryChangeImpl {
        fun categoryChange(position: Int)
    }

    class MCHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view_div = itemView.findViewById<View>(R.id.view_div)
        val tv_main_category = itemView.findViewById<TextView>(R.id.tv_main_category)
        val ll_content = itemView.findViewById<ConstraintLayout>(R.id.ll_content)
    }
}
