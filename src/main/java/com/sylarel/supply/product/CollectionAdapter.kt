/*
 * Shows collected products in a RecyclerView, with an edit mode that shows a checkbox on each row.
 * The selection lives in mSelectData, keyed by row position; setSelectAll, the checkbox click
 * handler and deleteSelect all change it. Pages of data are appended by addCollectionDatas and
 * emptied by clearData. After each checkbox toggle, the registered CollectionSelectAllImpl is told
 * whether every row is now selected.
 */
package com.sylarel.supply.product

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CollectResp

class CollectionAdapter(var context: Context) : RecyclerView.Adapter<CollectionAdapter.CHolder>() {
    private val mInflater: LayoutInflater
    /**
     * Backing list in display order; its indices are the keys used in mSelectData.
     */
    private var mDatas: ArrayList<CollectResp>
    private var mSelectAll: Boolean = false
    private var mEditMode: Boolean = false

    /**
     * Maps row position to that row's item; a key being present is what marks a row as checked.
     */
    private var mSelectData: SparseArray<CollectResp> = SparseArray()

    private var mImpl: CollectionSelectAllImpl? = null

    /**
     * Returns the live map rather than a copy, so callers see later selection changes.
     */
    val selectData: SparseArray<CollectResp>
        get() = mSelectData

    init {
        mInflater = LayoutInflater.from(context)
        mDatas = ArrayList()
    }

    /**
     * Empties the selection too, because its position keys would otherwise point at rows of the
     * next data set.
     */
    fun clearData() {
        mDatas.clear()
        mSelectData.clear()
        notifyDataSetChanged()
    }

    /**
     * Removes every item whose id equals the id of any selected item, checking each item against
     * each selection. The selection is then cleared, since removals shift positions and the old
     * keys no longer match rows. Example: items with ids 5, 7 and 9 with row 1 selected lose id 7,
     * leaving 5 and 9 at positions 0 and 1.
     */
    fun deleteSelect() {
        val it = mDatas.iterator()
        while (it.hasNext()) {
            val bean = it.next()
            for (i in 0 until mSelectData.size()) {
                val selected = mSelectData.valueAt(i)
                if (bean.id == selected.id) {
                    it.remove()
                    break
                }
            }
        }
        mSelectData.clear()
        notifyDataSetChanged()
    }

    fun addCollectionDatas(datas: List<CollectResp>) {
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    fun setSelectAllImpl(impl: CollectionSelectAllImpl) {
        mImpl = impl
    }

    /**
     * True selects every current row under its index; false only empties the selection. Rows
     * appended later by addCollectionDatas start unselected.
     */
    fun setSelectAll(all: Boolean) {
        mSelectAll = all
        mSelectData.clear()
        if (mSelectAll) {
            for (i in mDatas.indices) {
                mSelectData.put(i, mDatas[i])
            }
        }
        notifyDataSetChanged()
    }


    fun setEditMode(editMode: Boolean) {
        mEditMode = editMode
        notifyDataSetChanged()
    }

    interface CollectionSelectAllImpl {
        fun selectAll(all: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CHolder {
        val v = mInflater.inflate(R.layout.layout_collection_item, parent, false)
        return CHolder(v)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Checkbox visibility follows edit mode; its image follows whether this position is a key in
     * mSelectData.
     */
    override fun onBindViewHolder(holder: CHolder, position: Int) {
        holder.iv_select.visibility = if (mEditMode) View.VISIBLE else View.GONE
        if (mSelectData.indexOfKey(position) >= 0) {
            holder.iv_select.setImageResource(R.drawable.ic_checkbox_select)
        } else {
            holder.iv_select.setImageResource(R.drawable.ic_checkbox_unselect)
        }
        // Toggles this row's key and image in place without a full redraw, then reports the
        // all-selected state to mImpl if one is set.
        holder.iv_select.setOnClickListener {
            if (mSelectData.indexOfKey(position) >= 0) {
                mSelectData.remove(position)
                holder.iv_select.setImageResource(R.drawable.ic_checkbox_unselect)
            } else {
                mSelectData.put(position, mDatas[position])
                holder.iv_select.setImageResource(R.drawable.ic_checkbox_select)
            }
            mImpl?.selectAll(isSelectAll)
        }
        val bean = mDatas[position]
        Glide.with(context)
                .load(bean.productCover)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(context, 4f)))
                        .placeholder(R.drawable.img_default))
                .centerCrop()
                .into(holder.iv_cover)
        holder.tv_title.text = bean.name
        // retailPrice is held in hundredths and must be non-null here; 1999 becomes 19.99 before
        // CommonUtil formats it.
        holder.tv_price.text = CommonUtil.getFormatString(bean.retailPrice!! / 100.0f)
        // A missing sellCounts is shown as 0.
        holder.tv_num.text = context.getString(R.string.product_sell_month, bean.sellCounts ?: 0L)
        // Only status 1 hides iv_had_down and lets a row tap open ProductDetailActivity with the
        // item's vpId under "beanId".
        holder.iv_had_down.visibility = if (bean.status == 1) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            if (bean.status == 1) {
                val intent = Intent(context, ProductDetailActivity::class.java)
                intent.putExtra("beanId", bean.vpId)
                context.startActivity(intent)
            }
        }
    }

    //判断是否全选
    private val isSelectAll: Boolean
        get() {
            // Starts true and turns false at any index missing from mSelectData, so an empty list
            // counts as fully selected.
            var isSelectAll = true
            for (i in mDatas.indices) {
                if (mSelectData.indexOfKey(i) < 0) {
                    isSelectAll = false
                }
            }
            return isSelectAll
        }

    /**
     * Finds each child view once when the holder is created, so binding reuses the references.
     */
    class CHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_select: ImageView
        var iv_cover: ImageView
        var iv_had_down: ImageView
        var tv_title: TextView
        var iv_factory_type: ImageView
        var iv_one_type: ImageView
        var tv_price: TextView
        var tv_num: TextView
        var ll_content: LinearLayout

        init {
            iv_select = view.findViewById(R.id.iv_select)
            iv_cover = view.findViewById(R.id.iv_cover)
            iv_had_down = view.findViewById(R.id.iv_had_down)
            tv_title = view.findViewById(R.id.tv_title)
            iv_factory_type = view.findViewById(R.id.iv_factory_type)
            iv_one_type = view.findViewById(R.id.iv_one_type)
            tv_price = view.findViewById(R.id.tv_price)
            tv_num = view.findViewById(R.id.tv_num)
            ll_content = view.findViewById(R.id.ll_content)
        }
    }
}
