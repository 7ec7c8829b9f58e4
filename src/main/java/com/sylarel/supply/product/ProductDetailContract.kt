/*
 * Declares the contract between the product detail screen and its presenter, with the Presenter
 * typed to the nested View. Each Presenter method takes a request code and a map of request
 * parameters, and the View exposes callbacks for results such as product detail, collection state,
 * shop recommendations and product count, cart addition and attribute stock.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.http.bean.ProductDetail
import com.sylarel.supply.http.bean.ProductFeatureResp

interface ProductDetailContract {
    interface View : IView {
        fun addCartSuccess()
        fun setProductDetail(productBean: ProductDetail)
        fun setCollectionState(collect: Boolean)
        fun setNoProductView()
        fun setShopRecommend(list: MutableList<ProductBean>)
        fun setShopProductCnt(cnt: Int)
        fun setAddCollect()
        fun setDelCollect()
        /**
         * isDefault is passed back unchanged from getStockAction so the view can tell which kind of
         * stock query answered.
         */
        fun setAttributeStockCount(respDatas: ProductFeatureResp, isDefault: Boolean)
    }


    interface Presenter : IPresenter<View> {
        /**
         * Parameters travel as an untyped String-to-Any map, so key names and value types are not
         * checked at compile time.
         */
        fun getProductDetail(requestCode: Int, params: Map<String, Any>)
        fun updateCollectState(requestCode: Int, params: Map<String, Any>)
        fun deleteCollectState(requestCode: Int, params: Map<String, Any>)
        fun getShopRecommend(requestCode: Int, params: Map<String, Any>)
        fun getShopProductCnt(requestCode: Int, params: Map<String, Any>)
        fun checkCollection(requestCode: Int, params: Map<String, Any>)
        fun addCart(requestCode: Int, params: Map<String, Any>)
        fun addVisitAction(requestCode: Int, params: Map<String, Any>)
        // 获取产品属性库存
        fun getStockAction(requestCode: Int, params: Map<String, Any>, isDefault: Boolean)
    }
}
