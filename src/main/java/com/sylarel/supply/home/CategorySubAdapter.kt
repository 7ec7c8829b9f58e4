/*
 * Lists second-level categories under a chosen main category, each row holding a title and a
 * three-column grid of its third-level categories. The caller supplies the main category, the
 * second-level list and a map from second-level id string to third-level list. Each bind builds a
 * fresh CategorySubGridViewAdapter for its row. Tapping a title or a grid cell opens
 * SearchResultActivity with type 1 and the ids of that level and the levels above it.
 */
package com.sylarel.supply.home

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CategoryResp.CategoryBean
import com.sylarel.supply.search.SearchResultActivity
import com.sylarel.supply.widget.CategoryItemDecoration

class CategorySubAdapter(var mContext: Context) : RecyclerView.Adapter<CategorySubAdapter.SCHolder>() {

    private val mInflater = LayoutInflater.from(mContext)

    private val mDatas = ArrayList<CategoryBean>()

    /**
     * Width of one third-level cell: the window width less dip2px of 140, split three ways. A
     * width of 1080 and a margin of 420 give 220. It is computed once, at construction.
     */
    private val mSubWidth = ((CommonUtil.getWindowWidth(mContext) - CommonUtil.dip2px(mContext, 140f))/3.0).toInt()

    private val mItem = CommonUtil.dip2px(mContext, 5f)

    /**
     * setThirdCategorys stores the passed map itself, so later changes to that map show at the
     * next bind.
     */
    private var mSubDatas = HashMap<String, List<CategoryBean>>()

    /**
     * Must be set before any title or cell is tapped, because both click handlers read its id;
     * reading it unset throws.
     */
    lateinit var mMainCategory: CategoryBean



    fun setMainCategory(main: CategoryBean){
        mMainCategory = main
    }

    /**
     * Replaces the list without notifying, so rows change on screen only after the adapter is told
     * of the change.
     */
    fun addSubCategorys(categorys: List<CategoryBean>) {
        mDatas.clear()
        mDatas.addAll(categorys)
    }

    fun setThirdCategorys(map: HashMap<String, List<CategoryBean>>) {
        mSubDatas = map
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SCHolder {
        val view = mInflater.inflate(R.layout.layout_category_sub_item, parent, false)
        return SCHolder(view)
    }

    override fun getItemCount() = mDatas.size

    override fun onBindViewHolder(holder: SCHolder, position: Int) {
        val adapter = CategorySubGridViewAdapter(mContext)
        holder.tv_sub_title.text = mDatas[position].name
        adapter.setItemWidth(mSubWidth)
        holder.tv_sub_title.setOnClickListener (object :View.OnClickListener{
            override fun onClick(view: View?) {
                mContext.startActivity(Intent(mContext,SearchResultActivity::class.java).apply {
                    putExtra("type", 1)
                    putExtra("data",mDatas[position].name)
                    putExtra("cateLev1Id",mMainCategory.id.toString())
                    putExtra("cateLev2Id",mDatas[position].id.toString())
                })
            }
        })
        adapter.setItemClickImpl(object : CategorySubGridViewAdapter.ItemClickImpl{
            override fun click(name: String, id:String) {
                mContext.startActivity(Intent(mContext,SearchResultActivity::class.java).apply {
                    putExtra("type", 1)
                    putExtra("data",name)
                    putExtra("cateLev1Id",mMainCategory.id.toString())
                    putExtra("cateLev2Id",mDatas[position].id.toString())
                    putExtra("cateLev3Id",id)
                })
            }

        })
        holder.gv_sub.setLayoutManager(GridLayoutManager(mContext,3))
        holder.gv_sub.adapter = adapter

        // A second-level id missing from the map gives an empty grid, so a recycled row does not
        // keep its old cells.
        if (mSubDatas[mDatas[position].id.toString()] != null) {
            adapter.setSubCategorys(mSubDatas[mDatas[position].id.toString()]!!)
        } else {
            adapter.setSubCategorys(ArrayList())
        }
        // A recycled holder still carries the decoration from its last bind; removing it first
        // keeps the spacing from stacking.
        if (holder.gv_sub.itemDecorationCount == 1) {
            holder.gv_sub.removeItemDecorationAt(0)
        }

        holder.gv_sub.addItemDecoration(CategoryItemDecoration(mItem))
        holder.gv_sub.isNestedScrollingEnabled = false
        holder.gv_sub.isFocusableInTouchMode = false
        holder.gv_sub.requestFocus()
    }

    class SCHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val gv_sub: RecyclerView = itemView.findViewById(R.id.gv_sub)
        val tv_sub_title: TextView = itemView.findViewById(R.id.tv_sub_title)
    }
}
