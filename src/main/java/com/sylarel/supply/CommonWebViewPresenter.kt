/*
 * Presenter for the web page; it adds nothing to the base presenter.
 */
package com.sylarel.supply

import com.sylarel.mallbase.base.BasePresenter

class CommonWebViewPresenter : BasePresenter<CommonWebViewContract.View>(), CommonWebViewContract.Presenter {
}
