/*
 * Tells an attached view the product-detail request threw, passing requestCode.
 */
package com.sylarel.supply.product

class GetProductDetailNetworkError(private val coroutine: GetProductDetailCoroutine) {
    operator fun invoke() {
        coroutine.presenter.mView?.networkError(coroutine.requestCode)
    }
}
