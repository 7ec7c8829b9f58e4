/*
 * Provides an empty presenter that inherits all its behavior from BasePresenter.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.BasePresenter

class BindPresenter : BasePresenter<BindContract.View>(), BindContract.Presenter {

}
