/*
 * Pairs a shop detail presenter with its view. Each presenter request takes a request code and a
 * parameter map. The view receives the shop info, product count, follow state and a bitmap.
 */
package com.sylarel.supply.shop

import android.graphics.Bitmap
import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.ShopInfoResp

interface ShopDetailContract {
    interface Presenter : IPresenter<View> {

        /**
         * 获取商铺详情
         */
        fun getShopInfo(requestCode: Int, map: Map<String, Any>)

        /**
         * 获取商铺商品数量
         */
        fun getShopProductCnt(requestCode: Int, map: Map<String, Any>)

        /***
         * 判断当前店铺关注状态
         */
        fun checkShowFollowState(requestCode: Int, map: Map<String, Any>)

        /**
         * 关注店铺
         */
        fun operationShopFollow(requestCode: Int, map: Map<String, Any>)

        /**
         * Unlike the other requests, this takes only an image URL, with no request code or
         * parameter map.
         */
        fun getBitmapByUrl(imgUrl: String)
    }

    interface View : IView {
        /**
         * 设置店铺详情
         */
        fun setShopInfo(shopInfo: ShopInfoResp)

        /**
         * 设置店铺商品数量
         */
        fun setShopProductCnt(cnt: Int)

        /**
         * 设置店铺关注状态
         */
        fun setShopFollowState(followed: Boolean)

        /**
         * The bitmap is nullable, so implementations must handle a missing image.
         */
        fun setBitMap(bitmap: Bitmap?)
    }
}
