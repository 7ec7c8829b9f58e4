/*
 * Shows category beans as tappable labels and lets the user pick at most three of them.
 * setCategorys replaces the shown list and redraws it. setSelect seeds the picked set, and select
 * exposes that live picked list. Picked state is matched to shown rows by id, not by object
 * identity.
 */
package com.sylarel.supply.settlein

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CategoryResp.CategoryBean

class SettleInCategoryAdapter(var mContext: Context) : RecyclerView.Adapter<SettleInCategoryAdapter.SICHolder>() {

    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var mDatas: ArrayList<CategoryBean> = ArrayList()
    private var mSelect: ArrayList<CategoryBean> = ArrayList()

    /**
     * Nothing is notified here, so rows already on screen keep their old highlight until rebound.
     * Calling this before setCategorys avoids that.
     */
    fun setSelect(list: List<CategoryBean>) {
        mSelect.clear()
        mSelect.addAll(list)
    }

    fun setCategorys(list: List<CategoryBean>) {
        mDatas.clear()
        mDatas.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the same list that clicks modify, not a copy, so callers see later picks and can
     * change it.
     */
    val select: ArrayList<CategoryBean> get() {
        return mSelect
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettleInCategoryAdapter.SICHolder {
        val view = mInflater.inflate(R.layout.layout_settle_in_category_item, parent, false)
        return SICHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Because this compares ids, a bean passed to setSelect counts as picked even when it is a
     * different object from the one in mDatas.
     */
    private fun checkSelect(bean: CategoryBean) = mSelect.any { it.id == bean.id }

    /**
     * Removes only the first entry with a matching id. Breaking right after remove means iteration
     * over the modified list never continues.
     */
    private fun removeSelect(bean: CategoryBean) {
        loop@ for (b in mSelect) {
            if (b.id == bean.id) {
                mSelect.remove(b)
                break@loop
            }
        }
    }


    override fun onBindViewHolder(holder: SICHolder, position: Int) {
        val bean = mDatas[position]
        if (checkSelect(bean)) {
            holder.tv_settle_in_category.text = bean.name
            holder.tv_settle_in_category.setBackgroundResource(R.drawable.bg_settle_in_category_select)
            holder.tv_settle_in_category.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red))
        } else {
            holder.tv_settle_in_category.text = bean.name
            holder.tv_settle_in_category.setBackgroundResource(R.drawable.bg_settle_in_category_unselect)
            holder.tv_settle_in_category.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_333))
        }
        // The listener captures this bind's bean and position. Each click toggles the bean's
        // membership by id and redraws only that row.
        holder.itemView.setOnClickListener {
            if (!checkSelect(bean)) {
                // at most three categories can be selected
                if (mSelect.size >= 3) {
                    // With three already picked, tapping a fourth only shows this message and
                    // changes nothing. Tapping a picked row still removes it.
                    CommonUtil.showToast(mContext, R.string.settle_in_category_max_3)
                } else {
                    mSelect.add(bean)
                    notifyItemChanged(position)
                }
            } else {
                removeSelect(bean)
                notifyItemChanged(position)
            }
        }
    }

    class SICHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_settle_in_category = view.findViewById<TextView>(R.id.tv_settle_in_category)
    }


}
