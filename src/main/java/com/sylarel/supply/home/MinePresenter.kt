/*
 * Routes taps on the mine screen to other activities and loads the screen's account data over the
 * network for the view. onClick reads the isLogin flag, which starts false and changes only
 * through setIsLogin, so it must be set before taps are handled or every guarded entry opens
 * LoginActivity. Each loader method starts a coroutine in mScope on the network context and awaits
 * a RetrofitSingleton call. It then switches to the UI context to hand the view the result, a
 * failure code and message, or a network error. The loaders share no state with each other or with
 * onClick.
 */
package com.sylarel.supply.home

import android.content.Context
import android.content.Intent
import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.mine.FollowedShopActivity
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.SeeHistoryActivity
import com.sylarel.supply.mine.SettingActivity
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.mine.account.UserInfoEditActivity
import com.sylarel.supply.order.OrderActivity
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MinePresenter(private val mContext: Context) : BasePresenter<MineContract.View>(), MineContract.Presenter, View.OnClickListener {

    /**
     * onClick reads this on every guarded tap, so a stale value sends a logged-in user to
     * LoginActivity or lets a logged-out user reach a guarded screen.
     */
    private var isLogin = false

    /**
     * The only writer of isLogin; nothing in this class re-reads login state from elsewhere, so
     * callers must update it after login or logout.
     */
    fun setIsLogin(isLogin: Boolean) {
        this.isLogin = isLogin
    }

    /**
     * Most entries check isLogin first and open LoginActivity when it is false. Settings,
     * settle-in, distribution and contact us are reached without that check.
     */
    override fun onClick(v: View?) {
        // A null view, or an id with no branch below, falls through with no action.
        when (v?.id) {
            R.id.iv_setting -> mContext.startActivity(Intent(mContext, SettingActivity::class.java))
            R.id.iv_head, R.id.iv_edit -> {

                if (!isLogin)
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                else
                    mContext.startActivity(Intent(mContext, UserInfoEditActivity::class.java))
            }
            // Unlike the other guarded entries, these two do nothing once logged in; the tap
            // matters only as a route to LoginActivity.
            R.id.tv_username, R.id.ll_collect -> {
                if (!isLogin)
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            }
            // The order-list entries differ only in the int put under "data": this one passes 0,
            // fl_done 5, fl_unpay 1, fl_unsend 2 and fl_unreciver 3.
            R.id.mine_all_order -> {

                if (!isLogin) {
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                } else {
                    val intent = Intent(mContext, OrderActivity::class.java)
                    intent.putExtra("data", 0)
                    mContext.startActivity(intent)
                }
            }
            R.id.fl_done -> {
                if (!isLogin) {
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                } else {
                    val intent = Intent(mContext, OrderActivity::class.java)
                    intent.putExtra("data", 5)
                    mContext.startActivity(intent)
                }
            }
            R.id.fl_unpay -> {
                if (!isLogin) {
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                } else {
                    val intent = Intent(mContext, OrderActivity::class.java)
                    intent.putExtra("data", 1)
                    mContext.startActivity(intent)
                }
            }
            R.id.fl_unsend -> {
                if (!isLogin) {
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                } else {
                    val intent = Intent(mContext, OrderActivity::class.java)
                    intent.putExtra("data", 2)
                    mContext.startActivity(intent)
                }
            }
            R.id.fl_unreciver -> {
                if (!isLogin) {
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                } else {
                    val intent = Intent(mContext, OrderActivity::class.java)
                    intent.putExtra("data", 3)
                    mContext.startActivity(intent)
                }
            }
            // Logged-in users get only a toast; no screen opens for refunds.
            R.id.ll_refunds -> {
                if (!isLogin)
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                else
                    CommonUtil.showToast(mContext, R.string.coming_soon)
            }
            // No login check here; what happens next is left to the view's checkSettleIn.
            R.id.tv_settle_in -> {
                mView?.checkSettleIn()
            }
            R.id.tv_fenxiao_income -> {
                if (!isLogin) {
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                } else {
                    val intent = Intent(mContext, MineCommonActivity::class.java)
                    // MineCommonActivity picks its page from the string "setting_page_type". The
                    // values used here are "income", "address", "collection", "distribution" and "contactus", and
                    // each must match a value that activity handles.
                    intent.putExtra("setting_page_type", "income")
                    mContext.startActivity(intent)
                }
            }
            R.id.tv_reciver_addr -> {
                if (!isLogin){
                    mContext.startActivity(Intent(mContext,LoginActivity::class.java))
                }else {
                    val intent = Intent(mContext, MineCommonActivity::class.java)
                    intent.putExtra("setting_page_type", "address")
                    mContext.startActivity(intent)
                }
            }
            R.id.cl_collection -> {
                if (!isLogin) {
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                } else {
                    val intent = Intent(mContext, MineCommonActivity::class.java)
                    intent.putExtra("setting_page_type", "collection")
                    mContext.startActivity(intent)
                }
            }
            R.id.tv_fenxiao -> {
                val intent = Intent(mContext, MineCommonActivity::class.java)
                intent.putExtra("setting_page_type", "distribution")
                mContext.startActivity(intent)
            }
            // Contact us is opened without a login check.
            R.id.tv_contact -> {
                val intent = Intent(mContext, MineCommonActivity::class.java)
                intent.putExtra("setting_page_type", "contactus")
                mContext.startActivity(intent)
            }
            // The branches are in the opposite order to the others (logged-in case first), but the
            // outcome is the same as the other guarded entries.
            R.id.ll_follow_shop -> {
                if (isLogin) {
                    mContext.startActivity(Intent(mContext,FollowedShopActivity::class.java))
                } else {
                    mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                }

            }
            R.id.ll_history -> {
                if (isLogin)
                    mContext.startActivity(Intent(mContext,SeeHistoryActivity::class.java))
                else
                    mContext.startActivity(Intent(mContext,LoginActivity::class.java))
            }
        }

    }

    /**
     * The map is handed to the request unchanged. requestCode is echoed back only on the failure
     * and network-error paths, so the view can tell which request failed; setUserInfo itself does
     * not receive it.
     */
    override fun getUserInfoAction(requestCode: Int, map: Map<String, Any>) {
        // Network work runs on AppExecutors.networkContext; each view call below is wrapped in
        // withContext(uiContext), so the view is touched only on the UI context.
        mScope.launch(AppExecutors.networkContext) {
            try {
                // await suspends until the response arrives; an exception from the call or from
                // await skips straight to the catch block.
                val call = RetrofitSingleton.instant.getUserInfoAction(map).await()
                // success chooses between delivering data and reporting call.code; on success,
                // call.data goes to the view as is.
                if (call.success) {
                    withContext(AppExecutors.uiContext) {
                        // mView is nullable; if the view is gone by the time the response arrives,
                        // the result is dropped.
                        mView?.setUserInfo(call.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, call.code, call.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Any Exception, not only I/O failures, is reported to the view as networkError
                // with the same requestCode.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    /**
     * Same flow as getUserInfoAction: success goes to setCollectSum, failure to getDataFailed and
     * exceptions to networkError.
     */
    override fun getCollectSum(requestCode:Int,map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val call = RetrofitSingleton.instant.getCollectSumAction(map).await()
                if (call.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setCollectSum(call.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, call.code, call.msg ?: "")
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
     * The server's answer is passed to the view's checkHasSettleIn; this presenter does not
     * interpret it.
     */
    override fun checkHasSettleIn(requestCode: Int,map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val call = RetrofitSingleton.instant.checkHasSettleIn(map).await()
                if (call.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.checkHasSettleIn(call.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, call.code, call.msg ?: "")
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
     * Calls getOrderRedCountAction and passes the counts to setOrderCount; failures use the shared
     * getDataFailed and networkError callbacks keyed by requestCode.
     */
    override fun getOrderCountAction(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val call = RetrofitSingleton.instant.getOrderRedCountAction(map).await()
                if (call.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setOrderCount(call.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, call.code, call.msg ?: "")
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
     * The last of the five loaders, built the same way; follow and history counts come back in one
     * response and go together to setFollowAndHistoryCnt.
     */
    override fun getFollowAndHistoryCntAction(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val call = RetrofitSingleton.instant.getFollowAndHistoryAction(map).await()
                if (call.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setFollowAndHistoryCnt(call.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, call.code, call.msg ?: "")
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
}
