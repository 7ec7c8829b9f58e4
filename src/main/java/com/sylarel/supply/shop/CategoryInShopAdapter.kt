/*
 * Shows a shop's categories in a vertical list, each with its product count. The first row carries
 * a top spacer, and the inner rows are separated by dividers. setShopCategoryInfo loads a head
 * entry followed by the given list. A click on a row's content hands that row's bean to the
 * listener set through setClickImpl.
 */
package com.sylarel.supply.shop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ShopCategoryResp

class CategoryInShopAdapter(context: Context) :
    RecyclerView.Adapter<CategoryInShopAdapter.CISHolder>() {

    var context = context
    private val mInflater = LayoutInflater.from(context)

    private val mDatas = ArrayList<ShopCategoryResp>()

    interface CISClickImpl {
        fun clickCategory(data: ShopCategoryResp)
    }

    private var mImpl: CISClickImpl? = null
    fun setClickImpl(impl: CISClickImpl) {
        this.mImpl = impl
    }

    /**
     * Appends without clearing, so each call adds another head entry and list after any rows
     * already held.
     */
    fun setShopCategoryInfo(all: ShopCategoryResp, list: List<ShopCategoryResp>) {
        mDatas.add(all)
        mDatas.addAll(list)
        notifyDataSetChanged()
    }

    class CISHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ll_content = view.findViewById<LinearLayout>(R.id.ll_content)
        val tv_category_name = view.findViewById<TextView>(R.id.tv_category_name)
        val tv_category_cnt = view.findViewById<TextView>(R.id.tv_category_cnt)
        val view_line = view.findViewById<View>(R.id.view_line)
        val view_top = view.findViewById<View>(R.id.view_top)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CISHolder {
        val view = mInflater.inflate(R.layout.layout_category_in_shop_item, parent, false)
        return CISHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: CISHolder, position: Int) {
        // Dividers go on rows 1 to itemCount - 2. With four rows, rows 1 and 2 get one, row 3 is
        // last and has none, and row 0 shows the top spacer instead.
        if (position == 0) {
            holder.view_top.visibility = View.VISIBLE
            holder.view_line.visibility = View.GONE
        } else {
            holder.view_top.visibility = View.GONE
            holder.view_line.visibility = if (position != itemCount - 1) View.VISIBLE else View.GONE
        }
        val bean = mDatas[position]
        holder.tv_category_name.text = bean.shopCategoryName
        // Fills the shop_category_cnt string with the bean's product count.
        holder.tv_category_cnt.text =
            context.getString(R.string.shop_category_cnt, bean.productCounts)
        holder.ll_content.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mImpl != null) {
                    mImpl!!.clickCategory(bean)
                }
            }
        })
    }

}
