/*
 * Presenter with no behaviour beyond BasePresenter, bound to ForgetPasswordContract.View.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.BasePresenter

class ForgetPasswordPresenter : BasePresenter<ForgetPasswordContract.View>(), ForgetPasswordContract.Presenter
