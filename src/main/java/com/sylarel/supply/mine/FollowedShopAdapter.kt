/*
 * Shows the user's followed shops in a RecyclerView, with an edit mode for picking shops to
 * delete. The host appends pages with addShops, turns on edit mode, reads the chosen shops through
 * getSelectData and then calls deleteSelect. The selection is a SparseArray keyed by adapter
 * position that holds each chosen shop. Row taps, the contact button and the go-shop button all
 * report to the FSImpl set by the host. In edit mode a row tap toggles its checkbox and reports
 * whether every row is now chosen.
 */
package com.sylarel.supply.mine

import android.content.Context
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
import com.sylarel.supply.http.bean.ShopInfoResp

class FollowedShopAdapter(var context: Context) : RecyclerView.Adapter<FollowedShopAdapter.FSHolder>() {

    /**
     * Built once from the constructor context and reused for every row in onCreateViewHolder.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * When true, rows show a checkbox and a row tap toggles selection instead of opening the shop.
     */
    private var mEditMode = false
    /**
     * Only setSelectAll writes this; single row taps do not update it and report through
     * checkSelectAll instead.
     */
    private var mSelectAll = false //是否全选
    /**
     * A key here means the row at that position is checked; tapping row 2 stores key 2 with that
     * row's shop.
     */
    private var mSelect = SparseArray<ShopInfoResp>()
    /**
     * Backing list in display order; every position in this adapter indexes into it.
     */
    private var mShopDatas = ArrayList<ShopInfoResp>()
    /**
     * May be null, in which case taps still change the selection but nothing is reported or
     * opened.
     */
    private var mFSImpl: FSImpl? = null

    /**
     * Redraws every row so checkboxes appear or disappear; the current selection is kept across
     * toggles.
     */
    fun setEditMode(editMode: Boolean) {
        mEditMode = editMode
        notifyDataSetChanged()
    }

    fun setFSImpl(impl: FSImpl) {
        this.mFSImpl = impl
    }

    /**
     * Appends after the existing shops and redraws the whole list.
     */
    fun addShops(shops: List<ShopInfoResp>) {
        mShopDatas.addAll(shops)
        notifyDataSetChanged()
    }

    /**
     * Empties the selection and the list but sends no notification, so the view only refreshes on
     * a later call that notifies, such as addShops.
     */
    fun clearData(){
        mSelect.clear()
        mShopDatas.clear()
    }

    /**
     * Rebuilds the selection from scratch: with true every current shop is put at its own index,
     * so 3 shops give keys 0, 1 and 2; with false it stays empty.
     */
    fun setSelectAll(selectAll: Boolean) {
        mSelectAll = selectAll

        mSelect.clear()
        //需要选中所有
        if (mSelectAll) {
            mShopDatas.forEachIndexed { index, shopInfoResp ->
                mSelect.put(index, shopInfoResp)
            }
        }

        notifyDataSetChanged()
    }

    //删除选中数据
    fun deleteSelect() {
        // Each shop is compared by id against every selected shop, so all list entries sharing a
        // selected id are removed. The selection is then cleared because its position keys no
        // longer fit the shortened list.
        val iterator = mShopDatas.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            for (i in 0 until mSelect.size()) {
                val select = mSelect.valueAt(i)
                if (next.id == select.id) {
                    iterator.remove()
                }
            }
        }

        mSelect.clear()
        notifyDataSetChanged()
    }

    //获取选中数据
    fun getSelectData(): SparseArray<ShopInfoResp> {
        return mSelect
    }

    /**
     * All rows use one layout; viewType is not read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FSHolder {
        val view = mInflater.inflate(R.layout.layout_followed_shop_item, parent, false)
        return FSHolder(view)
    }

    override fun getItemCount(): Int {
        return mShopDatas.size
    }

    override fun onBindViewHolder(holder: FSHolder, position: Int) {
        val info = mShopDatas[position]

        // The checkbox is drawn only in edit mode, checked when this position is a key in mSelect.
        if (mEditMode) {
            holder.iv_select.visibility = View.VISIBLE
            if (mSelect.indexOfKey(position) >= 0) {
                holder.iv_select.setImageResource(R.drawable.ic_checkbox_select)
            } else {
                holder.iv_select.setImageResource(R.drawable.ic_checkbox_unselect)
            }
        } else {
            holder.iv_select.visibility = View.GONE
        }

        // The listener keeps this bind's position and info, which it uses when the row is tapped.
        holder.itemView.setOnClickListener {
            //编辑模式，执行选中操作
            if (mEditMode) {
                // Toggles the key and swaps the icon directly, without rebinding the row.
                if (mSelect.indexOfKey(position) >= 0) {
                    mSelect.remove(position)
                    holder.iv_select.setImageResource(R.drawable.ic_checkbox_unselect)
                } else {
                    mSelect.put(position, mShopDatas[position])
                    holder.iv_select.setImageResource(R.drawable.ic_checkbox_select)
                }

                // Reports true only when the selection count equals the list size, for example 3
                // of 3.
                mFSImpl?.checkSelectAll(if (mSelect.size() != mShopDatas.size) {
                    false
                } else {
                    true
                })
            }
            //否则，进入店铺
            else {
                // Only shops with status 1 open; any other status shows the closed banner, and a
                // tap does nothing.
                if (info.status == 1) {
                    mFSImpl?.goShopPage(info.id.toString())
                }
            }
        }

        // The contact button passes the seller's uid. The go-shop button passes the shop id and,
        // unlike a row tap, checks neither status nor edit mode.
        holder.tv_contact.setOnClickListener {
            mFSImpl?.chatSeller(info.uid.toString())
        }

        holder.tv_go_shop.setOnClickListener {
            mFSImpl?.goShopPage(info.id.toString())
        }

        holder.tv_shop_name.text = info.companyName
        // A null main-goods text or address is shown as an empty string inside the formatted text.
        holder.tv_main.text = context.getString(R.string.follow_main_goods, info.mainGoods ?: "")
        holder.tv_address.text = context.getString(R.string.follow_shop_address, info.shopAddress ?: "")


        // The logo gets corners rounded by 6dp, converted to pixels, and shows the default image
        // until it loads.
        Glide.with(context).load(info.logo)
                .apply(RequestOptions
                        .bitmapTransform(RoundedCorners(CommonUtil.dip2px(context, 6f)))
                        .placeholder(R.drawable.img_default))
                .into(holder.iv_shop_img)

        if (info.status == 1) {
            holder.ll_close.visibility = View.GONE
        } else {
            holder.ll_close.visibility = View.VISIBLE
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding does no searches.
     */
    class FSHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_select: ImageView = view.findViewById(R.id.iv_select)
        val iv_shop_img: ImageView = view.findViewById(R.id.iv_shop_img)
        val tv_shop_name: TextView = view.findViewById(R.id.tv_shop_name)
        val tv_main: TextView = view.findViewById(R.id.tv_main)
        val tv_address: TextView = view.findViewById(R.id.tv_address)
        val tv_contact: TextView = view.findViewById(R.id.tv_contact)
        val tv_go_shop: TextView = view.findViewById(R.id.tv_go_shop)
        val ll_close: LinearLayout = view.findViewById(R.id.ll_close)
    }

    /**
     * Host callbacks; shop and seller ids are passed as strings.
     */
    interface FSImpl {
        fun checkSelectAll(all: Boolean)

        fun chatSeller(sellerId: String)

        fun goShopPage(shopId: String)
    }
}
