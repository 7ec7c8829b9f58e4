/*
 * Shows the account page. With a stored login token it requests the profile, collection count,
 * order badge counts, settle-in status and follow/visit counts through the presenter, and the
 * results land in the MineContract.View overrides below. Without a token it resets every field to
 * a logged-out look. Login mode comes from Hawk's "login_token", and Hawk's "user_info" caches the
 * last profile so it can be drawn before the network answers. Sticky EventBus messages trigger
 * reloads or resets, and a RESULT_OK return from the settle-in screen hides the settle-in entry.
 */
package com.sylarel.supply.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.FollowAndHistoryCntResp
import com.sylarel.supply.http.bean.OrderCountReq
import com.sylarel.supply.http.bean.UserInfoResp
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.settlein.SettleInActivity
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.fragment_mine.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment<MinePresenter>(), MineContract.View {

    /**
     * The profile currently drawn. It is filled from the Hawk cache, from setUserInfo, or by a
     * type-2000 event.
     */
    private var mUserInfo: UserInfoResp? = null
    /**
     * Written only by checkHasSettleIn. It decides whether the settle-in entry is hidden.
     */
    private var mSettleIn: Boolean = false

    override fun getLayoutResId(): Int = R.layout.fragment_mine

    /**
     * The presenter is built from activity!!, so this must run while the fragment is attached.
     * initView hands mPresenter out as the click listener, so it has to exist before then.
     */
    override fun initPresenter() {
        mPresenter = MinePresenter(activity!!)
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    /**
     * Returns true; onReceiveMsg below is the subscriber for these messages.
     */
    override fun isRegisterEventBus(): Boolean = true

    /**
     * One listener serves every clickable view here, so the presenter must tell the clicks apart
     * by the View it receives.
     */
    override fun initView(view: View) {
        requireView().iv_setting.setOnClickListener(mPresenter)
        requireView().iv_head.setOnClickListener(mPresenter)
        requireView().tv_username.setOnClickListener(mPresenter)
        requireView().iv_edit.setOnClickListener(mPresenter)
        requireView().mine_all_order.setOnClickListener(mPresenter)
        requireView().fl_done.setOnClickListener(mPresenter)
        requireView().fl_unpay.setOnClickListener(mPresenter)
        requireView().fl_unsend.setOnClickListener(mPresenter)
        requireView().fl_unreciver.setOnClickListener(mPresenter)
        requireView().ll_refunds.setOnClickListener(mPresenter)
        requireView().tv_settle_in.setOnClickListener(mPresenter)
        requireView().tv_reciver_addr.setOnClickListener(mPresenter)
        requireView().tv_fenxiao.setOnClickListener(mPresenter)
        requireView().tv_contact.setOnClickListener(mPresenter)
        requireView().tv_fenxiao_income.setOnClickListener(mPresenter)
        requireView().cl_collection.setOnClickListener(mPresenter)
        requireView().ll_follow_shop.setOnClickListener(mPresenter)
        requireView().ll_history.setOnClickListener(mPresenter)
    }

    /**
     * The counters are set to "0" text, but the order badges are hidden rather than zeroed,
     * matching what setOrderCount does for missing or zero counts.
     */
    private fun setUnLoginView() {
        requireView().tv_username.setText(R.string.home_mine_unlogin)
        requireView().iv_edit.visibility = View.GONE
        requireView().tv_tag.visibility = View.GONE
        requireView().iv_head.setImageResource(R.drawable.ic_defalut_head)
        requireView().tv_unpay_num.visibility = View.GONE
        requireView().tv_unsend_num.visibility = View.GONE
        requireView().tv_unreciver_num.visibility = View.GONE
        requireView().tv_done_num.visibility = View.GONE
        requireView().tv_follow_cnt.text = "0"
        requireView().collection_cnt.text = "0"
        requireView().tv_history_cnt.text = "0"
    }

    companion object {
        fun getInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun getExtras(bundle: Bundle) {}

    /**
     * A missing token reads as "" and counts as logged out. When logged in, the requests go out
     * first and the cached profile is drawn at once; a later setUserInfo replaces it with fresh
     * data.
     */
    override fun doAction() {
        val token = Hawk.get<String>("login_token", "")
        if (token.isEmpty()) {
            mPresenter.setIsLogin(false)
            setUnLoginView()
        } else {
            mPresenter.setIsLogin(true)
            getMinePageData()
            if (Hawk.get<UserInfoResp>("user_info") != null) {
                mUserInfo = Hawk.get("user_info")
                setLoginView(mUserInfo!!)
            }
        }
    }

    /**
     * Five independent requests with no ordering between their answers; each result updates only
     * its own views.
     */
    private fun getMinePageData() {
        getUserInfo()
        getCollectSum()
        getOrderRedPoint()
        getCheckSettleIn()
        getFollowAndHistory()
    }

    private fun getUserInfo() {
        val request = HttpUtil.createRequestParamMap("mall.account.getMallBuyerInfoApiService", null)
        mPresenter.getUserInfoAction(HttpConstant.MINE_GET_USER_INFO_CODE, request)
    }

    private fun getCollectSum() {
        val request = HttpUtil.createRequestParamMap("mall.collect.mallCollectCountCollectApiService", null)
        mPresenter.getCollectSum(HttpConstant.GET_COLLECT_SUM_CODE, request)
    }

    private fun getFollowAndHistory() {
        val request = HttpUtil.createRequestParamMap("mall.visit.mallFollowVisitCountApiService", null)
        mPresenter.getFollowAndHistoryCntAction(HttpConstant.FOLLOW_HISTORY_CNT_CODE, request)
    }

    private fun getCheckSettleIn() {
        val request = HttpUtil.createRequestParamMap("mall.shop.getIsRuZhuCompanyApiService", null)
        mPresenter.checkHasSettleIn(HttpConstant.SHOP_HAS_SETTLE_IN_CODE, request)
    }

    private fun getOrderRedPoint() {
        // These four keys are exactly the ones setOrderCount reads; a key not requested here just
        // leaves its badge hidden.
        val orderCountReq = OrderCountReq("1,4,5,6")
        val request = HttpUtil.createRequestParamMap("mall.order.getMallOrderCountsApiService", CommonUtil.toJson(orderCountReq))
        mPresenter.getOrderCountAction(HttpConstant.ORDER_COUNTS_CODE, request)
    }

    /**
     * On becoming visible again, only the three counters are refreshed, not the profile or the
     * settle-in state, and only while a token is stored.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (!Hawk.get<String>("login_token").isNullOrEmpty()) {
                getOrderRedPoint()
                getFollowAndHistory()
                getCollectSum()
            }
        }
    }

    /**
     * Being sticky, a message posted before this fragment registered is still delivered. MAIN is
     * required because every branch touches views.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveMsg(message: EventMessage) {
        // Each type is tested separately, so a message runs at most the one matching branch. Type
        // 1024 switches to logged-in mode and reloads everything.
        if (message.type == 1024) {
            mPresenter.setIsLogin(true)
            getMinePageData()
        }
        // Type 1000 switches to logged-out mode and clears the page without any request.
        if (message.type == 1000) {
            mPresenter.setIsLogin(false)
            setUnLoginView()
        }
        // Type 2000 redraws the profile from the Hawk cache and writes it back through
        // setUserInfo.
        if (message.type == 2000) {
            mUserInfo = Hawk.get("user_info")
            setUserInfo(mUserInfo!!)
        }
        // Type 2020 refreshes the collection, follow and visit counters only.
        if (message.type == 2020) {
            getCollectSum()
            getFollowAndHistory()
        }
        if ((message.type == 2050)){
            getOrderRedPoint()
        }

    }

    /**
     * Caching here is what lets the next doAction draw the profile before the network responds.
     */
    override fun setUserInfo(userInfo: UserInfoResp) {
        Hawk.put("user_info", userInfo)
        setLoginView(userInfo)
    }

    override fun setCollectSum(sum: Int) {
        requireView().collection_cnt.text = sum.toString()
    }

    /**
     * This navigates rather than checks. With no token it opens the login screen; otherwise it
     * opens settle-in for a result under request code 1109, which onActivityResult matches.
     */
    override fun checkSettleIn() {
        val token = Hawk.get<String>("login_token", "")
        if (token.isEmpty()) {
            startActivity(Intent(activity, LoginActivity::class.java))
        } else {
            startActivityForResult(Intent(activity, SettleInActivity::class.java),
                1109)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed return leaves the settle-in entry as it was.
        if (requestCode == 1109 && resultCode == Activity.RESULT_OK) {
            checkHasSettleIn(true)
        }
    }

    /**
     * true hides the settle-in entry and false shows it. This serves both the server check and the
     * successful return from SettleInActivity.
     */
    override fun checkHasSettleIn(settleIn: Boolean) {
        mSettleIn = settleIn
        requireView().tv_settle_in.visibility = if (mSettleIn) View.GONE else View.VISIBLE
    }

    /**
     * For each key, a missing entry or a count of 0 hides its badge. Example: {"1":3,"4":0} shows
     * "3" on unpay and hides the unsend, unreceive and done badges.
     */
    override fun setOrderCount(orderCnt: HashMap<String, Int>) {
        if (orderCnt.containsKey("1")) {
            val payCount = orderCnt["1"]!!
            requireView().tv_unpay_num.text = payCount.toString()
            requireView().tv_unpay_num.visibility = if (payCount > 0) View.VISIBLE else View.GONE
        } else {
            requireView().tv_unpay_num.visibility = View.GONE
        }

        if (orderCnt.containsKey("4")) {
            val sendCount = orderCnt["4"]!!
            requireView().tv_unsend_num.text = sendCount.toString()
            requireView().tv_unsend_num.visibility = if (sendCount > 0) View.VISIBLE else View.GONE
        } else {
            requireView().tv_unsend_num.visibility = View.GONE
        }

        if (orderCnt.containsKey("5")) {
            val receiveCount = orderCnt["5"]!!
            requireView().tv_unreciver_num.text = receiveCount.toString()
            requireView().tv_unreciver_num.visibility = if (receiveCount > 0) View.VISIBLE else View.GONE
        } else {
            requireView().tv_unreciver_num.visibility = View.GONE
        }

        if (orderCnt.containsKey("6")) {
            val doneCount = orderCnt["6"]!!
            requireView().tv_done_num.text = doneCount.toString()
            requireView().tv_done_num.visibility = if (doneCount > 0) View.VISIBLE else View.GONE
        } else {
            requireView().tv_done_num.visibility = View.GONE
        }
    }

    override fun setFollowAndHistoryCnt(cnt: FollowAndHistoryCntResp) {
        requireView().tv_follow_cnt.text = cnt.followCount.toString()
        requireView().tv_history_cnt.text = cnt.visitCount.toString()
    }

    /**
     * The head image is cropped to a circle, cached on disk but not in memory, and shows the
     * default head while loading. tv_tag's visibility follows only whether buyerLevelId is
     * non-null; its text is not set here.
     */
    private fun setLoginView(userInfo: UserInfoResp) {
        mUserInfo = userInfo
        requireView().tv_username.text = mUserInfo!!.nickName
        requireView().iv_edit.visibility = View.VISIBLE
        val options = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_defalut_head)
        Glide.with(this).load(userInfo.headPic).apply(options).into(requireView().iv_head)

        if (userInfo.buyerLevelId == null) {
            requireView().tv_tag.visibility = View.GONE
        } else {
            requireView().tv_tag.visibility = View.VISIBLE
        }
    }
}
