/*
 * Shows a shopping cart as an expandable list where each group is a shop and each child is one
 * cart item, and keeps selection and quantities on the data beans themselves. setData loads the
 * shops, and getGroupView and getChildView bind them while reassigning click, focus and key
 * listeners on each bind, so a recycled row always acts on the item it currently shows. Those
 * listeners change selection flags and quantities on the beans, then report through CartActionImpl
 * so the host can recompute totals, save quantities and update its select-all control. The three
 * getSelect methods then read the same flags back to build delete and order lists.
 */
package com.sylarel.supply.home

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.home.bean.ShoppingCartDataBean
import com.sylarel.supply.http.bean.CartResp
import com.sylarel.supply.product.ProductDetailActivity
import com.sylarel.supply.shop.ShopDetailActivity
import com.sylarel.supply.utils.CLog

/**
 * The list holds the caller's beans without copying them, so changes made here through the row
 * controls are visible to whoever passed them to setData.
 */
class CartAdapter(context: Context) : BaseExpandableListAdapter() {
    private var mContext: Context
    private var mDatas: ArrayList<ShoppingCartDataBean.DataBean> = arrayListOf()
    /**
     * Stays null until setCartActionImpl is called; until then every callback is skipped by the
     * safe calls.
     */
    private var mCartActionImpl: CartActionImpl? = null
    /**
     * Set to the item whose quantity field has focus and reset to -1 when focus leaves or Enter is
     * pressed.
     */
    private var mGroupPosition = -1
    private var mChildPosition = -1

    init {
        this.mContext = context
    }

    /**
     * Callbacks the adapter makes after the user changes a quantity or a checkbox.
     */
    interface CartActionImpl {
        fun updateCartNum(resp: CartResp, quantity: Int)

        fun calculate()

        fun selectAll(isAll: Boolean)
    }

    fun setCartActionImpl(impl: CartActionImpl) {
        mCartActionImpl = impl
    }

    /**
     * Sets both the shop flag and every item flag, so later checks of shop flags and item flags
     * stay in step.
     */
    fun setSelectAll(all: Boolean) {
        for (i in mDatas.indices) {
            mDatas[i].isSelectShop = all
            for (j in mDatas[i].goods.indices) {
                mDatas[i].goods[j].isSelect = all
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Reports true only when every shop flag is set; an empty cart reports true because the loop
     * finds nothing unselected.
     */
    private fun checkIsSelectAll() {
        var isSelectAll = true
        for (index in mDatas.indices) {
            if (!mDatas[index].isSelectShop) {
                isSelectAll = false
            }
        }
        mCartActionImpl?.selectAll(isSelectAll)
    }

    /**
     * Only selected items with pStatus 1 are returned, so items that are off sale or out of stock
     * never reach checkout.
     */
    fun getSelectProducts(): ArrayList<CartResp> {
        val products = ArrayList<CartResp>()
        for (item in mDatas) {
            for (good in item.goods) {
                if (good.isSelect && good.pStatus == 1) {
                    products.add(good)
                }
            }
        }
        return products
    }

    /**
     * Unlike getSelectProducts, this keeps off-sale items too, so they can still be deleted.
     */
    fun getSelectProductsForDelete(): ArrayList<CartResp> {
        val products = ArrayList<CartResp>()
        for (item in mDatas) {
            for (good in item.goods) {
                if (good.isSelect) {
                    products.add(good)
                }
            }
        }
        return products
    }

    /**
     * Builds new shop beans holding only companyName, companyId and the selected on-sale items; a
     * shop whose items are all unselected or off sale is left out. For example, a shop with three
     * items, two selected but one of them at pStatus 0, yields a bean with one item.
     */
    fun getSelectProductForOrder(): ArrayList<ShoppingCartDataBean.DataBean> {
        val beans = arrayListOf<ShoppingCartDataBean.DataBean>()
        for (i in mDatas.indices) {
            val bean = ShoppingCartDataBean.DataBean()
            bean.companyName = getGroup(i).companyName
            bean.companyId = getGroup(i).companyId
            for (j in mDatas[i].goods.indices) {
                val good = getChild(i, j)
                if (good.isSelect && good.pStatus == 1) {
                    bean.goods.add(good)
                }
            }
            if (bean.goods.isNotEmpty()) {
                beans.add(bean)
            }
        }
        return beans
    }

    /**
     * Changes the passed beans in place, setting pStatus to 0 on any item with stock of 0 or less
     * so selection and ordering treat it as off sale. The adapter is not notified here, so the
     * caller must call notifyDataSetChanged afterwards.
     */
    fun setData(datas: List<ShoppingCartDataBean.DataBean>) {
        for (item in datas) {
            for (good in item.goods) {
                if (good.stockCount <= 0) {
                    good.pStatus = 0
                }
            }
        }
        mDatas.apply {
            clear()
            addAll(datas)
        }
    }

    override fun getGroup(groupPosition: Int): ShoppingCartDataBean.DataBean {
        return mDatas[groupPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Reuses the holder kept in the view's tag when the list hands back a recycled row, so
     * findViewById runs only once per inflated row.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder: ShopItemHolder
        val view: View
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.layout_cart_item, null)
            holder = ShopItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ShopItemHolder
        }
        val groupData = getGroup(groupPosition)
        holder.tv_shop_name.text = groupData.companyName
        holder.cb_select.setImageResource(if (groupData.isSelectShop) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect)
        // Toggling a shop copies its new state to every item in it, then asks the host to
        // recompute before the select-all state is checked and the list is redrawn.
        holder.cb_select.setOnClickListener {
            groupData.isSelectShop = !groupData.isSelectShop
            holder.cb_select.setImageResource(if (groupData.isSelectShop) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect)
            for (index in mDatas[groupPosition].goods.indices) {
                mDatas[groupPosition].goods[index].isSelect = groupData.isSelectShop
            }
            mCartActionImpl?.calculate()
            checkIsSelectAll()
            notifyDataSetChanged()
        }
        // The shop name opens the shop detail screen, passing companyId as "shopId".
        holder.tv_shop_name.setOnClickListener {
            val intent = Intent(mContext, ShopDetailActivity::class.java)
            intent.putExtra("shopId", groupData.companyId)
            mContext.startActivity(intent)
        }
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return if (mDatas[groupPosition].goods.isNotEmpty()) mDatas[groupPosition].goods.size else 0
    }

    /**
     * Positions index straight into the lists, so an index outside them throws.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): CartResp {
        return mDatas[groupPosition].goods[childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder: ProductItemHolder
        val view: View
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.layout_cart_sub_item, null)
            holder = ProductItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ProductItemHolder
        }
        val goodsBean = getChild(groupPosition, childPosition)
        val shopBean = getGroup(groupPosition)
        holder.tv_name.text = goodsBean.title
        holder.et_num.setText(goodsBean.quantity.toString())
        // price is read as a whole number of minor units and divided by 100, so 1999 shows as
        // 19.99; a null price throws here.
        holder.tv_price.text = mContext.getString(R.string.price_unit_with_price, CommonUtil.getFormatString(goodsBean.price!! / 100.0))
        //SKU信息
        val sb = StringBuilder()
        // Each entry adds the child property when it has one, otherwise the parent property, each
        // followed by a space; entries with neither add nothing.
        for (fpvoname in goodsBean.fpvonames) {
            if (fpvoname.child != null) {
                sb.append(fpvoname.child!!.property)
                sb.append(" ")
            } else if (fpvoname.parent != null) {
                sb.append(fpvoname.parent!!.property)
                sb.append(" ")
            }
        }
        holder.tv_detail.text = sb.toString()
        holder.tv_stock.text = mContext.getString(R.string.stock_count, goodsBean.stockCount)
        holder.iv_add.setOnClickListener {
            // The plus button stops at the stock count; with quantity 5 and stockCount 5 it shows
            // a toast instead of adding.
            if (goodsBean.quantity < goodsBean.stockCount) {
                goodsBean.quantity++
                holder.et_num.setText(goodsBean.quantity.toString())
                // Moves the cursor to the end of the new text.
                holder.et_num.setSelection(holder.et_num.text.toString().length)
                mCartActionImpl?.updateCartNum(goodsBean, goodsBean.quantity)
            } else {
                CommonUtil.showToast(mContext, R.string.select_goods_max)
            }
        }

        holder.iv_reduce.setOnClickListener {
            // The minus button never goes below 1.
            if (goodsBean.quantity > 1) {
                goodsBean.quantity--
                holder.et_num.setText(goodsBean.quantity.toString())
                holder.et_num.setSelection(holder.et_num.text.toString().length)
                mCartActionImpl?.updateCartNum(goodsBean, goodsBean.quantity)
            } else {
                CommonUtil.showToast(mContext, R.string.select_goods_min)
            }
        }

        holder.et_num.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                mGroupPosition = groupPosition
                mChildPosition = childPosition
                holder.et_num.requestFocus()
                holder.et_num.isCursorVisible = true
            } else {
                mGroupPosition = -1
                mChildPosition = -1
                holder.et_num.clearFocus()
            }
        }

        // Runs only on Enter key-down, so the key-up event of the same press does not apply the
        // value twice.
        holder.et_num.setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.action == KeyEvent.ACTION_DOWN) {
                val numStr = CommonUtil.removeZeroAtStart(holder.et_num.text.toString().trim())
                // Empty input, or input the zero-stripping call turns empty, keeps the current
                // quantity and rewrites it into the field.
                if (numStr.isNullOrEmpty()) {
                    goodsBean.quantity = goodsBean.quantity
                } else if (numStr.length >= 5) {
                    goodsBean.quantity = goodsBean.stockCount
                } else {
                    // Input of one to four digits is taken as typed, up to the stock count, as
                    // the plus button and longer input do.
                    val num = numStr.toInt()
                    goodsBean.quantity = if (num > goodsBean.stockCount) goodsBean.stockCount else num
                }
                holder.et_num.setText(goodsBean.quantity.toString())
                mGroupPosition = -1
                mChildPosition = -1
                CommonUtil.hideSoftKeyboard(mContext, holder.et_num)
                holder.et_num.clearFocus()
                holder.et_num.isCursorVisible = false
                // The host is told the quantity even when the value did not change.
                mCartActionImpl?.updateCartNum(goodsBean, goodsBean.quantity)
            }
            // Returning false does not consume the key, so the EditText still handles it as usual.
            false
        }
        var imgUrl: String? = ""
        if (goodsBean.mallPics == null) {
            imgUrl = ""
        } else {
            // URLs without the image-processing query get the size suffix from
            // getCompressImageSize(400); URLs that already have it are used as they are, and a
            // null URL becomes an empty string.
            imgUrl = if (!goodsBean.mallPics!!.contains("?x-oss-process=image")) {
                goodsBean.mallPics + CommonUtil.getCompressImageSize(400)
            } else {
                goodsBean.mallPics
            }
        }
        // Corners are rounded by 4 dp converted to pixels, with img_default as the placeholder.
        Glide.with(mContext)
                .load(imgUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(
                        CommonUtil.dip2px(mContext, 4f))).placeholder(R.drawable.img_default))
                .into(holder.iv_cover)
        holder.cb_select.setImageResource(if (goodsBean.isSelect) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect)
        holder.cb_select.setOnClickListener {
            goodsBean.isSelect = !goodsBean.isSelect
            holder.cb_select.setImageResource(if (goodsBean.isSelect) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect)
            // Selecting an item sets the shop flag only when every item in the shop is selected;
            // clearing any item always clears it.
            if (goodsBean.isSelect) {
                var isSelectAll = true
                for (index in shopBean.goods.indices) {
                    if (!shopBean.goods[index].isSelect) {
                        isSelectAll = false
                    }
                }
                shopBean.isSelectShop = isSelectAll
            } else {
                shopBean.isSelectShop = false
            }
            // Here the select-all check runs before the host recomputes, the reverse of the order
            // in the shop checkbox.
            checkIsSelectAll()
            mCartActionImpl?.calculate()
            notifyDataSetChanged()
        }
        // The take-off marker shows for any pStatus other than 1, which includes items setData
        // marked as out of stock.
        holder.iv_take_off.visibility = if (goodsBean.pStatus == 1) View.GONE else View.VISIBLE
        CLog.i("========pStatus : ${goodsBean.pStatus}")
        CLog.i("========visibility : ${holder.iv_take_off.visibility}")
        // Only on-sale items open the product page, passing vpId as "beanId"; taps on other items
        // do nothing.
        holder.ll_content.setOnClickListener {
            if (goodsBean.pStatus == 1) {
                val intent = Intent(mContext, ProductDetailActivity::class.java)
                intent.putExtra("beanId", goodsBean.vpId)
                mContext.startActivity(intent)
            }
        }
        // The last item in a shop shows the wide divider that separates shops, and every other
        // item shows the thin line.
        if (isLastChild) {
            holder.div_view.visibility = View.VISIBLE
            holder.div_view_line.visibility = View.GONE
        } else {
            holder.div_view.visibility = View.GONE
            holder.div_view_line.visibility = View.VISIBLE
        }
        return view
    }

    /**
     * Returning false means the list does not treat items as selectable; taps are handled by the
     * row's own listeners.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    /**
     * IDs are list positions, which change whenever data changes, so they are not reported as
     * stable.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupCount(): Int {
        return if (mDatas.size > 0) {
            mDatas.size
        } else {
            return 0
        }
    }

    /**
     * Caches the group row's views, and is stored in the view's tag for reuse.
     */
    class ShopItemHolder(view: View) {
        var cb_select = view.findViewById<ImageView>(R.id.cb_select)
        var tv_shop_name = view.findViewById<TextView>(R.id.tv_shop_name)
    }

    /**
     * Caches every view of an item row that getChildView binds, and is stored in the view's tag
     * for reuse.
     */
    class ProductItemHolder(view: View) {
        var ll_content = view.findViewById<LinearLayout>(R.id.ll_content)
        var cb_select = view.findViewById<ImageView>(R.id.cb_select)
        var iv_cover = view.findViewById<ImageView>(R.id.iv_cover)
        var iv_take_off = view.findViewById<ImageView>(R.id.iv_take_off)
        var tv_name = view.findViewById<TextView>(R.id.tv_name)
        var tv_detail = view.findViewById<TextView>(R.id.tv_detail)
        var tv_price = view.findViewById<TextView>(R.id.tv_price)
        var tv_stock = view.findViewById<TextView>(R.id.tv_stock)
        var iv_reduce = view.findViewById<ImageView>(R.id.iv_reduce)
        var iv_add = view.findViewById<ImageView>(R.id.iv_add)
        var et_num = view.findViewById<EditText>(R.id.et_num)
        var div_view_line = view.findViewById<View>(R.id.div_view_line)
        var div_view = view.findViewById<View>(R.id.div_view)

    }
}
