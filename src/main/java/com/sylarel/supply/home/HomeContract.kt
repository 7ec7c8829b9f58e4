/*
 * Pairs the home screen's view and presenter contracts. The View methods receive banners, the live
 * banner list, tab categories and product lists. Each Presenter method takes a request code and a
 * map of parameters.
 */
package com.sylarel.supply.home

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.BannerResp
import com.sylarel.supply.http.bean.CategoryResp.CategoryBean
import com.sylarel.supply.http.bean.ProductBean

interface HomeContract {
    interface View : IView{
        fun  showBanner(bannerList: List<BannerResp>)
        fun  setLivingBanner(bannerList: List<BannerResp>)

        fun  setHomeTabCategory(mutableList: MutableList<CategoryBean>)

        fun showHot(hotList: List<ProductBean>)

        fun setLivingProductRecommend(list: List<ProductBean>)
    }

    interface Presenter : IPresenter<View>{
        fun getBannerAction(requestCode: Int, map: Map<String, Any>)
        fun getLivingBanner(requestCode: Int, map: Map<String, Any>)
        fun getHotAction(requestCode: Int, map: Map<String, Any>)
        fun getLivingProductRecommend(requestCode: Int, map: Map<String, Any>)
        fun getHomeTabCategory(requestCode: Int, map: Map<String, Any>)
    }
}
