package com.sylarel.supply.product

import com.sylarel.mallbase.http.bean.BaseData

class ShopProductCntFailure(private val coroutine: GetShopProductCntCoroutine, private val result: BaseData<Int>) {
    operator fun invoke() {
        // When msg is null, getDataFailed is called with an empty message.
        coroutine.presenter.mView?.getDataFailed(coroutine.requestCode, result.code, result.msg ?: "")
    }
}
