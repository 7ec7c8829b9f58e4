package com.sylarel.supply.product

private fun ProductDetailPresenter.showNoProductView() {
    // Does nothing when the view is already detached (mView is null).
    mView?.setNoProductView()
}
