/*
 * Hands the list inside the returned ProductList to an attached view; data must be non-null or !!
 * throws.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.http.bean.BaseData
import com.sylarel.supply.http.bean.ProductList

class ShopRecommendSuccess(private val coroutine: GetShopRecommendCoroutine, private val result: BaseData<ProductList>) {
    operator fun invoke() {
        coroutine.presenter.mView?.setShopRecommend(result.data!!.list)
    }
}
