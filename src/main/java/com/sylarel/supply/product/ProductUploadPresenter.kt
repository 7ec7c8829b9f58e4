/*
 * Presenter for the upload screen, adding nothing to BasePresenter.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.BasePresenter

class ProductUploadPresenter : BasePresenter<ProductUploadContract.View>(), ProductUploadContract.Presenter
