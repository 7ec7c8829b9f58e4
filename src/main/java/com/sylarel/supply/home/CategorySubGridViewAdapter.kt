/*
 * Shows third-level categories as square image tiles with captions inside a parent row's grid, and
 * passes taps back through ItemClickImpl. The parent sets the tile width and the click listener,
 * then the data. setSubCategorys refreshes the grid itself.
 */
package com.sylarel.supply.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CategoryResp.CategoryBean

class CategorySubGridViewAdapter(var context: Context) : RecyclerView.Adapter<CategorySubGridViewAdapter.CSGHolder>() {

    private val mInflater = LayoutInflater.from(context)

    private val mDatas = ArrayList<CategoryBean>()

    /**
     * Side of each square image in pixels. It stays 0, which collapses the image, until
     * setItemWidth is called.
     */
    private var mItemWidth = 0

    /**
     * Optional; with none set, taps are ignored.
     */
    private var mItemClickImpl :ItemClickImpl? = null

    fun setSubCategorys(datas: List<CategoryBean>) {
        mDatas.clear()
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    fun setItemWidth(width: Int) {
        mItemWidth = width
    }

    fun setItemClickImpl(impl : ItemClickImpl){
        mItemClickImpl = impl
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CSGHolder {
        val view = mInflater.inflate(R.layout.layout_category_sub_gridview_item, parent, false)
        return CSGHolder(view)
    }

    override fun getItemCount() = mDatas.size

    override fun onBindViewHolder(holder: CSGHolder, position: Int) {
        // Width and height both come from mItemWidth, so every tile is square and the grid's
        // columns line up.
        holder.iv_category.layoutParams.width = mItemWidth
        holder.iv_category.layoutParams.height = mItemWidth

        holder.tv_sub_category.text = mDatas[position].name
        // Corners are rounded by dip2px of 6. Results are cached on disk but not in memory, and
        // img_default shows while loading.
        val options: RequestOptions = RequestOptions.bitmapTransform(
            RoundedCorners(
                CommonUtil.dip2px(
                    context,
                    6f
                )
            )
        )
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .placeholder(R.drawable.img_default)
        Glide.with(context).load(mDatas[position].icon).apply(options).into(holder.iv_category)
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Passes the bound item's name and its id as a string, the form the parent puts
                // into the search Intent.
                mItemClickImpl?.let { it.click(mDatas[position].name,mDatas[position].id.toString()) }
            }
        })
    }

    interface ItemClickImpl{
        fun click(name:String,id:String)
    }


    class CSGHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ll_content: LinearLayout = itemView.findViewById(R.id.ll_content)
        var iv_category: ImageView = itemView.findViewById(R.id.iv_category)
        var tv_sub_category: TextView = itemView.findViewById(R.id.tv_sub_category)
    }
}
