/*
 * Shows a product's attribute choices in a list along with its price, stock and image, and passes
 * the shopper's selection to a SkuPopImpl host. setSKUInfos must run before the buttons are
 * clicked or hideSoftKeyboard, resetQuantityView or setCurrentAttributeStockCount are called,
 * because it creates the lateinit adapter they all read. Each selection change in the adapter
 * updates the cover image. Once every attribute row that has values has a choice, the host's
 * checkSkuHasStock is called, and setCurrentAttributeStockCount then refreshes stock, price and
 * image. The confirm buttons check the selection and quantity before calling the host's selectSku.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.utils.CLog
import kotlinx.android.synthetic.main.layout_product_select_sku.view.*

class ProductDetailSelectSkuView : LinearLayout {

    private lateinit var mContext: Context
    private lateinit var mAdapterNew: ProductDetailSelectSkuAdapter
    // Prices are in hundredths and divided by 100 for display, so 1999 is shown formatted as
    // 19.99.
    private var mCurrentPrice: Long = 0
    // Taken from the product's retailPrice and used whenever the incoming price is 0.
    private var mLowestPrice: Long = 0
    // Upper limit for the quantity accepted in clickForAction, and also passed to the adapter.
    private var mCurrentStockCount: Long = 0
    private var mCurrentImage: String? = ""
    private var mStockCount: Int = 0
    private var mImpl: SkuPopImpl? = null
    private var mShowDirect = true

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initView(context)
    }

    // true shows the single OK button, which sends a null buy flag; false shows the add-to-cart
    // and buy pair.
    fun setShowType(direct: Boolean) {
        mShowDirect = direct
        if (mShowDirect) {
            tv_ok.visibility = View.VISIBLE
            ll_more_action.visibility = View.GONE
        } else {
            tv_ok.visibility = View.GONE
            ll_more_action.visibility = View.VISIBLE

        }
    }

    fun setSkuPopImpl(impl: SkuPopImpl) {
        mImpl = impl
    }

    fun hideSoftKeyboard() {
        if (mAdapterNew.endHolder != null) {
            if (mAdapterNew.endHolder.et_num != null) {
                CommonUtil.hideSoftKeyboard(mContext, mAdapterNew.endHolder.et_num)
            }
        }
    }

    // A price of 0 falls back to the lowest price, so price 0 with mLowestPrice 4500 shows 45.00
    // and selectSku later receives 4500.
    fun setCurrentAttributeStockCount(count: Long, price: Long, picture: String) {
        mCurrentStockCount = count
        mAdapterNew.setStockCount(mCurrentStockCount)
        tv_sku_left.text = mContext.getString(R.string.stock_count, mCurrentStockCount)
        if (price != 0L) {
            mCurrentPrice = price
            tv_price.text = CommonUtil.getFormatString(mCurrentPrice / 100f)
        } else {
            mCurrentPrice = mLowestPrice
            tv_price.text = CommonUtil.getFormatString(mLowestPrice / 100f)
        }
        showImagePage(picture)
    }

    private fun initView(context: Context) {
        mContext = context
        LayoutInflater.from(mContext).inflate(R.layout.layout_product_select_sku, this)

        // A touch above the content area dismisses the popup
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                val y = event.y
                // Only ACTION_DOWN events above the top of cl_content dismiss the popup. Returning
                // false leaves the event unconsumed, so normal touch handling still runs.
                if (y < cl_content.y && event.action == MotionEvent.ACTION_DOWN) {
                    mImpl?.dismiss()
                }
                return false
            }
        })

        tv_ok.setOnClickListener {
            clickForAction(null)
        }

        // Applies the default direct mode, so the OK button is visible until a caller switches
        // modes.
        setShowType(mShowDirect)

        tv_add_cart.setOnClickListener {

            clickForAction(false)
        }

        tv_buy.setOnClickListener {
            clickForAction(true)
        }

        iv_cover.setOnClickListener {
            hideSoftKeyboard()
            mImpl?.startBrowse(mCurrentImage)
        }

    }

    // buy is null from OK, false from add-to-cart and true from buy, and it is passed to selectSku
    // unchanged.
    private fun clickForAction(buy: Boolean?) {
        val itemData = mAdapterNew.getItemDatas()
        val selectedData = mAdapterNew.getSelectData()
        if (!checkSelectAll(itemData, selectedData)) {
            CommonUtil.showToast(mContext, R.string.product_detail_select_attr_error)
            return
        }
        // Quantity 0 or more than the current stock is refused with the no-stock toast; with stock
        // 3, a quantity of 4 is rejected.
        if (mAdapterNew.getQuantity() == 0 || mAdapterNew.getQuantity() > mCurrentStockCount) {
            CommonUtil.showToast(mContext, R.string.product_detail_has_no_stock)
            return
        }
        mImpl?.selectSku(itemData, selectedData, mAdapterNew.getQuantity(), mCurrentPrice, mCurrentImage, buy)
    }

    // Selections are keyed by row index, and rows with an empty child list need no choice. With
    // rows [color(2 values), size(0 values)], a selection at index 0 alone returns true.
    private fun checkSelectAll(attrItems: List<ProductBean.PfwnVoList>, selectDatas: SparseArray<ProductBean.PfwnVo>): Boolean {
        var notEmpty = true
        for (i in attrItems.indices) {
            if (attrItems[i].child.isNotEmpty()) {
                if (selectDatas[i] == null) {
                    notEmpty = false
                    break
                }
            }
        }
        return notEmpty
    }

    fun resetQuantityView() {
        mAdapterNew.resetQuantity()
    }

    // Attribute values whose id, as a string, has an entry in productFeaturePicList get that
    // picture as imgUrl, so choosing them can swap the cover image.
    fun setSKUInfos(skus: ProductBean, stockCount: Long, price: Long, image: String?) {
        mCurrentStockCount = stockCount
        mCurrentPrice = price
        mLowestPrice = skus.retailPrice!!
        val attributeImages = skus.productFeaturePicList
        for (itemData in skus.pfwnvoList) {
            for (vo in itemData.child) {
                if (attributeImages.containsKey(vo.id.toString())) {
                    vo.imgUrl = attributeImages[vo.id.toString()] ?: error("")
                }
            }
        }
        // A new adapter is built on every call, so earlier selections and quantity are dropped.
        mAdapterNew = ProductDetailSelectSkuAdapter(mContext, skus.pfwnvoList)
        mAdapterNew.setStockCount(stockCount)
        mAdapterNew.setSKUSelectImpl(object : ProductDetailSelectSkuAdapter.SKUSelectImpl {
            override fun setSelectSku() {
                val selectItemDatas = mAdapterNew.getItemDatas()
                val selectData = mAdapterNew.getSelectData()
                val selectAttribute = mAdapterNew.getLastSelectAttribute()
                // Only a last-selected attribute with a non-empty imgUrl changes the image;
                // otherwise the current image stays.
                if (selectAttribute != null && !CommonUtil.isEmpty(selectAttribute.imgUrl)) {
                    showImagePage(selectAttribute.imgUrl)
                }
                if (checkSelectAll(selectItemDatas, selectData)) {
                    mImpl?.checkSkuHasStock(selectItemDatas, selectData)
                }
            }
        })
        recycler_view.layoutManager = LinearLayoutManager(mContext)
        recycler_view.adapter = mAdapterNew
        if (mCurrentPrice != 0L) {
            tv_price.text = CommonUtil.getFormatString(mCurrentPrice / 100f)
        } else {
            tv_price.text = CommonUtil.getFormatString(mLowestPrice / 100f)
        }
        tv_sku_left.text = mContext.getString(R.string.stock_count, mCurrentStockCount)
        tv_select_notice.setText(R.string.select_main_attribute)
        // A null or empty image falls back to the product cover.
        showImagePage(if (image.isNullOrEmpty()) skus.cover else image)
    }

    private fun showImagePage(pictureUrl: String?) {
        // Stored before loading so that a tap on the cover browses whichever image was set last.
        mCurrentImage = pictureUrl
        CLog.i("setImage : $pictureUrl")
        Glide.with(context).load(pictureUrl).apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(context, 4f)))
                .placeholder(R.drawable.img_default)).into(iv_cover)
    }

    // Host callbacks; selectSku and checkSkuHasStock get the adapter's rows and the index-keyed
    // selections.
    interface SkuPopImpl {
        fun selectSku(attrItems: MutableList<ProductBean.PfwnVoList>, selectDatas: SparseArray<ProductBean.PfwnVo>, quantity: Int, price: Long, image: String?, buy: Boolean?)

        fun checkSkuHasStock(attrItems: MutableList<ProductBean.PfwnVoList>, selectDatas: SparseArray<ProductBean.PfwnVo>)

        fun startBrowse(image: String?)

        fun dismiss()
    }
}
