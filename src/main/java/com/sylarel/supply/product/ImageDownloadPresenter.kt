/*
 * Presenter with no behavior beyond what BasePresenter already provides.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.BasePresenter

class ImageDownloadPresenter : BasePresenter<ImageDownloadContract.View>(), ImageDownloadContract.Presenter {


}
