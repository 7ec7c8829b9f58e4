/*
 * Lists the selected categories in a RecyclerView and, while their count is not exactly three,
 * adds a trailing add row. Data enters through setCategorys, which replaces the list and refreshes
 * every row, and categorys exposes that same list. Every row, category or add row, reports a click
 * by calling editCategory on the listener set through setCategoryImpl, so that handler decides
 * what editing means.
 */
package com.sylarel.supply.settlein

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CategoryResp

class SettleInSelectCategoryAdapter(mContext: Context) :
    RecyclerView.Adapter<SettleInSelectCategoryAdapter.SISCHolder>() {

    var mContext = mContext
    private var mImpl: SettleCategoryImpl? = null

    private val mInflater = LayoutInflater.from(mContext)
    private val mDatas = ArrayList<CategoryResp.CategoryBean>()

    fun setCategoryImpl(impl: SettleCategoryImpl) {
        this.mImpl = impl
    }

    fun setCategorys(list: List<CategoryResp.CategoryBean>) {
        mDatas.clear()
        mDatas.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own backing list rather than a copy, so changes made through it show
     * only after a later refresh; passing it back into setCategorys empties it, because the clear
     * runs before the copy.
     */
    val categorys: ArrayList<CategoryResp.CategoryBean> get() {
        return mDatas
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SISCHolder {
        val view = mInflater.inflate(R.layout.layout_settle_in_select_category_item, parent, false)
        return SISCHolder(view)
    }


    // An extra "add" item follows the categories until three are selected
    override fun getItemCount(): Int {
        // For example, one category gives two rows, the category and the add row, while exactly
        // three categories give three rows and no add row.
        return if (mDatas.size != 3) {
            mDatas.size + 1
        } else {
            3
        }
    }

    override fun onBindViewHolder(holder: SISCHolder, position: Int) {
        // With three categories every position maps straight to a category, so the add notice
        // stays hidden.
        if (mDatas.size == 3) {
            holder.tv_add_notice.visibility = View.GONE
            holder.tv_name.text = mDatas[position].name
        } else {
            if (position < mDatas.size) {
                holder.tv_add_notice.visibility = View.GONE
                holder.tv_name.text = mDatas[position].name
            } else {
                holder.tv_add_notice.visibility = View.VISIBLE
                holder.tv_name.text = "添加"
            }
        }
        // A click with no listener set does nothing.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mImpl != null) {
                    mImpl!!.editCategory()
                }
            }
        })
    }

    interface SettleCategoryImpl {
        fun editCategory()
    }

    class SISCHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tv_add_notice = view.findViewById<TextView>(R.id.tv_add_notice)
        val tv_name = view.findViewById<TextView>(R.id.tv_name)
    }

}
