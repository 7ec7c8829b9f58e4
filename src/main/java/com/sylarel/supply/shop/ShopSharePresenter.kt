/*
 * Presenter for the shop share screen; all of its behavior comes from BasePresenter.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.BasePresenter

class ShopSharePresenter : BasePresenter<ShopShareContract.View>(), ShopShareContract.Presenter {

}
