package com.sylarel.supply

import com.sylarel.mallbase.base.BasePresenter

/**
 * 描述  欢迎页面逻辑控制层
 */
class LoadingPresenter : BasePresenter<LoadingContract.View>(), LoadingContract.Presenter
