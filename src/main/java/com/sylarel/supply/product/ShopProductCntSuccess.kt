/*
 * Hands the returned count to an attached view; data must be non-null or !! throws.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.http.bean.BaseData

class ShopProductCntSuccess(private val coroutine: GetShopProductCntCoroutine, private val result: BaseData<Int>) {
    operator fun invoke() {
        coroutine.presenter.mView?.setShopProductCnt(result.data!!)
    }
}
