/*
 * Tells an attached view to show its no-product state.
 */
package com.sylarel.supply.product

internal fun ProductDetailPresenter.showNoProductView() {
    mView?.setNoProductView()
}
