/*
 * Presenter bound to MineCommonContract.View that adds nothing beyond BasePresenter.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.BasePresenter

class MineCommonPresenter : BasePresenter<MineCommonContract.View>(), MineCommonContract.Presenter
