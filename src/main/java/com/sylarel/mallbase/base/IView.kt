/*
 * Callbacks a presenter's view offers: loading dialog control and request error reporting.
 */
package com.sylarel.mallbase.base

interface IView {

    fun showLoading(msg: String, msgInt: Int, cancelAble: Boolean)

    fun dismissLoading()

    fun getDataFailed(requestCode: Int, errorCode: String, msg: String)

    fun networkError(requestCode: Int)
}
