/*
 * Contract through which a presenter receives the view it drives.
 */
package com.sylarel.mallbase.base

interface IPresenter<T : IView> {

    fun attachView(view: T)

}
