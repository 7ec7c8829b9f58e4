/*
 * Loads a shop's details, product count, follow state and a thumbnail bitmap, and changes whether
 * the shop is followed. Each method starts its own coroutine in mScope, so calls run independently
 * and can overlap; mView and mScope from BasePresenter are all they share. Server calls share one
 * shape: success passes data.data to a view setter, an unsuccessful response goes to getDataFailed
 * with the server's code, and any thrown exception goes to networkError. A successful follow
 * change also posts a sticky EventBus message.
 */
package com.sylarel.supply.shop

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.utils.WeChatImageUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Every request runs on AppExecutors.networkContext and hops to uiContext before touching the
 * view. Each view call goes through mView?, so a result that arrives after the view is gone
 * is dropped.
 */
class ShopDetailPresenter: BasePresenter<ShopDetailContract.View>(), ShopDetailContract.Presenter {

    /**
     * The requestCode is never sent to the server; it is only echoed back on the error paths so
     * the view can tell which request failed.
     */
    override fun getShopInfo(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                // await() suspends this coroutine until the call finishes; an exception skips both
                // branches and lands in the catch below.
                val data = RetrofitSingleton.instant.getShopInfoAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setShopInfo(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view as an error,
                        // with an empty message.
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

    /**
     * Same flow as getShopInfo, with the count from getShopProductCntAction handed to
     * setShopProductCnt.
     */
    override fun getShopProductCnt(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getShopProductCntAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setShopProductCnt(data.data)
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

    /**
     * Takes no requestCode: success and failure both end in setBitMap, and null there means the
     * image could not be loaded, whether the download, the decode or the scaling threw.
     */
    override fun getBitmapByUrl(imgUrl: String) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val bytes = WeChatImageUtil.getHtmlByteArray(imgUrl)
                val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // The size is fixed at 100 by 100 whatever the source shape, so a 400 by 200 image
                // is squashed into a square; filter true smooths the resize.
                val bitmap = Bitmap.createScaledBitmap(image, 100, 100, true)
                withContext(AppExecutors.uiContext) {
                    mView?.setBitMap(bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.setBitMap(null)
                }
            }
        }
    }

    /**
     * Reads the current follow state through the same setShopFollowState as operationShopFollow,
     * so whichever of the two finishes last sets what the view shows.
     */
    override fun checkShowFollowState(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getShopFollowStateAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setShopFollowState(data.data)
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

    /**
     * The map goes to the server unchanged; requestCode is read only after a success, to pick the
     * state to show, and on failure it is echoed to the view as in the other calls.
     */
    override fun operationShopFollow(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getShopFollowOperationAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        // The new follow state comes from the requestCode and not from the
                        // response. FOLLOW_SHOP_ADD_CODE means the view is shown as followed, and
                        // any other code means unfollowed.
                        if (requestCode == HttpConstant.FOLLOW_SHOP_ADD_CODE) {
                            mView?.setShopFollowState(true)
                        } else {
                            mView?.setShopFollowState(false)
                        }
                        // Posted only after a successful change, on the UI context; postSticky
                        // keeps the event so subscribers that register later still receive it.
                        val message = EventMessage()
                        message.type = 2020
                        EventBus.getDefault().postSticky(message)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // On failure the presenter sets no follow state and posts no event, leaving the
                // shown state as it was.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }
}
