package com.sylarel.supply.product

import com.sylarel.mallbase.http.bean.BaseData
import com.sylarel.supply.http.bean.ProductDetail

class GetProductDetailSuccess(private val coroutine: GetProductDetailCoroutine, private val result: BaseData<ProductDetail>) {
    operator fun invoke() {
        coroutine.presenter.showProductDetail(result)
    }
}
