package com.sylarel.supply.product

class GetProductDetailFailure(private val coroutine: GetProductDetailCoroutine) {
    operator fun invoke() {
        // A reply that says no success means the product is gone, not a network problem.
        coroutine.presenter.showNoProductView()
    }
}
