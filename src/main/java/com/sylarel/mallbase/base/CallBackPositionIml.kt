/*
 * Callbacks reporting a request's success or failure together with an item position.
 */
package com.sylarel.mallbase.base

interface CallBackPositionIml {

    fun getDataSuccessPosition(requestCode: Int, result: Any?, position: Int)

    fun getDataFailedPosition(requestCode: Int, msg: String, position: Int)
}
