/*
 * Shows the home screen's category icons, one for each category after the first, as circle-cropped
 * images whose width the caller sets. Taps report the icon's own position through HCImpl, and the
 * caller adds 1 to reach the category index. setCategorys copies the list and refreshes the view.
 */
package com.sylarel.supply.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CategoryResp.CategoryBean
import com.netease.nim.uikit.common.ui.imageview.HeadImageView

class HomeCategoryAdapter(var context: Context) : RecyclerView.Adapter<HomeCategoryAdapter.HCHolder>() {

    private val mInflater = LayoutInflater.from(context)

    private val mDatas = ArrayList<CategoryBean>()

    /**
     * Optional listener; with none set, taps do nothing.
     */
    private var mHCImpl: HCImpl? = null

    /**
     * Side of each square icon in pixels. It stays 0 until setImageWidth is called, which must
     * happen before binding.
     */
    private var mImageWidth = 0

    fun setHCImpl(hcImpl: HCImpl) {
        mHCImpl = hcImpl
    }

    /**
     * An empty list here, like no list yet, shows no icons.
     */
    fun setCategorys(list: List<CategoryBean>) {
        mDatas.clear()
        mDatas.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HCHolder {
        val view = mInflater.inflate(R.layout.layout_home_category_icon_item, parent, false)
        return HCHolder(view)
    }

    fun setImageWidth(imgWidth: Int) {
       mImageWidth = imgWidth
    }

    // The first category is not shown in this list
    override fun getItemCount(): Int {
        // Six categories give five icons, and the empty check keeps the count from going to -1.
        return if (mDatas.isEmpty()) 0 else mDatas.size - 1
    }

    override fun onBindViewHolder(holder: HCHolder, position: Int) {
        holder.iv_icon.layoutParams.width = mImageWidth
        holder.iv_icon.layoutParams.height = mImageWidth

        // Reading position + 1 skips the first category, so icon 0 shows the second entry.
        val iconName = mDatas[position + 1].name
        holder.tv_icon_name.text = iconName
        val options: RequestOptions = RequestOptions.circleCropTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .placeholder(R.drawable.ic_defalut_head)
        Glide.with(context).load(mDatas[position + 1].icon).apply(options).into(holder.iv_icon)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reports the icon position, not the index in mDatas, which is one higher.
                mHCImpl?.itemClick(position)
            }
        })
    }

    interface HCImpl {
        fun itemClick(position: Int)
    }

    class HCHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_icon: HeadImageView = view.findViewById(R.id.iv_icon)
        var tv_icon_name: TextView = view.findViewById(R.id.tv_icon_name)
    }
}
