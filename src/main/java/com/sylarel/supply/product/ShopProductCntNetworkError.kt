/*
 * Tells an attached view the shop product count request threw, passing requestCode.
 */
package com.sylarel.supply.product

class ShopProductCntNetworkError(private val coroutine: GetShopProductCntCoroutine) {
    operator fun invoke() {
        coroutine.presenter.mView?.networkError(coroutine.requestCode)
    }
}
