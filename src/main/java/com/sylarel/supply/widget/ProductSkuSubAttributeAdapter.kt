/*
 * Shows a list of ProductBean.PfwnVo entries as tappable SKU attribute chips in a RecyclerView,
 * each with its property text and, in image mode, a thumbnail with rounded corners. setPfwnVos
 * replaces the data and decides image mode once for the whole list, so every row uses the same
 * layout style. onBindViewHolder styles each row in one of two modes: the frame background goes on
 * ll_content when images are shown, and on the padded text otherwise. A tap stores the row as the
 * single selected position, reports it to the listener set by setSkuSubItemSelectImpl, and then
 * redraws every row.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean

class ProductSkuSubAttributeAdapter(var context: Context) : RecyclerView.Adapter<ProductSkuSubAttributeAdapter.AttrSkuHolder>() {

    private var mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mDatas: ArrayList<ProductBean.PfwnVo> = arrayListOf()
    /**
     * True when at least one entry has a non-empty imgUrl; it then applies to every row, including
     * rows with no image of their own.
     */
    private var mHasImage: Boolean = false
    /**
     * Horizontal text padding in pixels for text-only mode, computed once from 15 by
     * CommonUtil.dip2px.
     */
    private var padding: Int = CommonUtil.dip2px(context, 15f)

    private var mSkuSubImpl: SKUSubItemSelect? = null

    /**
     * -1 matches no row, so all rows draw unselected until a tap; setPfwnVos does not reset it, so
     * a stored index carries over to the same position in a new list.
     */
    private var mSelelctPosition = -1

    /**
     * Callback that receives the tapped adapter position together with the entry stored at that
     * position.
     */
    interface SKUSubItemSelect {
        fun itemPositionSelect(position: Int, pfwnVo: ProductBean.PfwnVo)
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * are not shown until this is called again.
     */
    fun setPfwnVos(vos: List<ProductBean.PfwnVo>) {
        mDatas.clear()
        mDatas.addAll(vos)

        // Reset before the scan so that a new list without images switches back to text-only mode;
        // for example, imgUrl values "" and "a.jpg" give true.
        mHasImage = false
        mDatas.forEach {
            if (it.imgUrl.isNotEmpty()) {
                mHasImage = true
            }
        }

        // A full refresh is needed because both the rows and the shared mode may have changed.
        notifyDataSetChanged()
    }

    fun setSkuSubItemSelectImpl(impl: SKUSubItemSelect) {
        mSkuSubImpl = impl

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttrSkuHolder {
        val view = mInflater.inflate(R.layout.layout_detail_sku_attrubute_item, parent, false)
        return AttrSkuHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: AttrSkuHolder, position: Int) {
        holder.itemView.setOnClickListener {
            mSelelctPosition = position
            mSkuSubImpl?.itemPositionSelect(position, mDatas[position])
            // Redraws every row so the row selected before loses its red text and selected
            // background.
            notifyDataSetChanged()
        }
        holder.tv_sku_item.text = mDatas[position].property
        if (mHasImage) {
            holder.iv_sku_img.visibility = View.VISIBLE
            Glide.with(context)
                .load(mDatas[position].imgUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(context, 2f)))
                    .placeholder(R.drawable.img_default)).into(holder.iv_sku_img)

            // Holders are recycled across both modes, so padding and background left over from
            // text-only mode are cleared here.
            holder.tv_sku_item.setPadding(0, 0, 0, 0)
            holder.tv_sku_item.setBackgroundResource(0)
            if (mSelelctPosition == position) {
                holder.tv_sku_item.setTextColor(ContextCompat.getColor(context, R.color.text_color_red))
                holder.ll_content.setBackgroundResource(R.drawable.bg_detail_sku_with_img_attr_select)
            } else {
                holder.tv_sku_item.setTextColor(ContextCompat.getColor(context, R.color.text_color_333))
                holder.ll_content.setBackgroundResource(R.drawable.bg_detail_sku_with_img_attr_un_select)
            }
        } else {
            holder.iv_sku_img.visibility = View.GONE
            // Clears any image-mode frame on the container that a recycled holder may still carry.
            holder.ll_content.setBackgroundColor(Color.TRANSPARENT)
            holder.tv_sku_item.setPadding(padding, 0, padding, 0)
            if (mSelelctPosition == position) {
                holder.tv_sku_item.setTextColor(ContextCompat.getColor(context, R.color.text_color_red))
                holder.tv_sku_item.setBackgroundResource(R.drawable.bg_detail_sku_attr_select)
            } else {
                holder.tv_sku_item.setTextColor(ContextCompat.getColor(context, R.color.text_color_333))
                holder.tv_sku_item.setBackgroundResource(R.drawable.bg_detail_sku_attr_un_select)
            }
        }
    }

    /**
     * Holds the three views of the item layout, found once when the holder is created.
     */
    class AttrSkuHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ll_content: LinearLayout = view.findViewById(R.id.ll_content)
        var iv_sku_img: ImageView = view.findViewById(R.id.iv_sku_img)
        var tv_sku_item: TextView = view.findViewById(R.id.tv_sku_item)
    }
}
