/*
 * Each of the three cart operations launches a coroutine in mScope on the network context, awaits
 * one RetrofitSingleton call, and then switches to the UI context to report to mView. A successful
 * response goes to that operation's own view callback. A response without success goes to
 * getDataFailed with the request code and the server code. Any exception is printed and reported
 * as networkError(requestCode). Every view call goes through mView?, so when mView is null the
 * result is dropped without an error.
 */
package com.sylarel.supply.home

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.home.bean.ShoppingCartDataBean
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CartPresenter : BasePresenter<CartContract.View>(), CartContract.Presenter {
    override fun getCartAction(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getCartListAction(map).await()
                if (data.success) {
                    val list = data.data
                    val shoppingcartData = ShoppingCartDataBean()
                    // Group consecutive cart items by company
                    for (resp in list) {
                        // The first item always opens a new group, because there is no earlier
                        // group to compare it with.
                        if (shoppingcartData.datas.isEmpty()) {
                            val dataBean = ShoppingCartDataBean.DataBean()
                            dataBean.companyId = resp.companyId
                            dataBean.companyName = resp.companyName
                            dataBean.goods.add(resp)
                            shoppingcartData.datas.add(dataBean)
                            continue
                        }
                        // Each item is compared only with the newest group, so items from one
                        // company are merged only when they are adjacent. For example, companies
                        // A, A, B, A give three groups: A with two goods, B with one, and A with
                        // one.
                        val dataBean = shoppingcartData.datas[shoppingcartData.datas.size - 1]
                        if (dataBean.companyId != resp.companyId) {
                            val newDataBean = ShoppingCartDataBean.DataBean()
                            newDataBean.companyId = resp.companyId
                            newDataBean.companyName = resp.companyName
                            newDataBean.goods.add(resp)
                            shoppingcartData.datas.add(newDataBean)
                        } else {
                            dataBean.goods.add(resp)
                        }
                    }

                    // The view gets the grouped data only after the whole list has been walked,
                    // and the call runs on the UI context.
                    withContext(AppExecutors.uiContext) {
                        mView?.showCartData(shoppingcartData)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // This catch covers failures from await and from the grouping loop alike, so a
                // malformed list also ends up as networkError.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    override fun deleteCartAction(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.delCartAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        // deleteSuccess carries no request code or data, so the view has to work
                        // out what to refresh on its own.
                        mView?.deleteSuccess()
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    override fun editCartAction(requestCode: Int, map: Map<String, Any>, position:Int) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.addCartAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        // The position is not added to the request map; it is only handed back to
                        // editSuccess.
                        mView?.editSuccess(position)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // As in the other two operations, the exception is not passed to the view; only
                // the request code is.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }
}
