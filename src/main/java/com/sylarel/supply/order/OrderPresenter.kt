/*
 * Empty presenter for OrderContract.View; everything it does is inherited from BasePresenter.
 */
package com.sylarel.supply.order

import com.sylarel.mallbase.base.BasePresenter

class OrderPresenter : BasePresenter<OrderContract.View>(), OrderContract.Presenter {

}
