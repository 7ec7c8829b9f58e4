/*
 * Pairs the splash screen's view and presenter types, adding nothing beyond IView and IPresenter.
 */
package com.sylarel.supply

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

/**
 * 描述  欢迎页面Presenter和View的契约类
 *
 */
interface LoadingContract {

    interface View : IView

    interface Presenter : IPresenter<View>

}
