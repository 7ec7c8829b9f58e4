/*
 * Shows the user's trade messages as a paged list with pull-to-refresh and load-more. Both
 * gestures set mPage and call doAction, which builds request params and hands them to the
 * presenter. The presenter answers through setMessageList on success, or through getDataFailed or
 * networkError on failure. Every one of these callbacks ends both loading indicators. The clear
 * flag, true only for page 1, tells setMessageList whether to replace the list or append to it.
 */
package com.sylarel.supply.message

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.MessageReq
import com.sylarel.supply.http.bean.MessageResp
import com.sylarel.supply.widget.MallFootView

import kotlinx.android.synthetic.main.activity_common_recyclerview.*

class OrderMessageActivity : BaseActivity<OrderMessagePresenter>(), OrderMessageContract.View {

    // The 1-based page to request next. It is reset to 1 on refresh and increased on load-more.
    private var mPage = 1
    private lateinit var mAdapter: OrderMessageAdapter

    override fun initPresenter() {
        mPresenter = OrderMessagePresenter()
        mPresenter?.attachView(this)
        // Registering the presenter as a lifecycle observer lets it receive this activity's
        // lifecycle events.
        lifecycle.addObserver(mPresenter!!)
    }

    override fun getExtras(bundle: Bundle) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_recyclerview
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initView() {
        setToolBar()
        mAdapter = OrderMessageAdapter(this)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter

        recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                mPage = 1
                doAction()
            }

            override fun onLoadMore() {
                // If the request fails, the counter is rolled back, so the next load-more asks
                // for the same page again.
                mPage++
                doAction()
            }
        })
        val footView = MallFootView(this)
        recycler_view.setFootView(footView, footView)
        empty_view.setEmptyView(0)
    }

    private fun setToolBar() {
        toolbar.title = ""
        tv_title.text = "交易消息"
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun doAction() {
        // The page number comes from mPage; the page size is MessageReq's default of 50.
        val req = MessageReq(mPage)
        val map = HttpUtil.createRequestParamMap("mall.push.mallgetMallPushMessageListApiService", CommonUtil.toJson(req))
        // 10 is the request code passed back in the failure callbacks. Clear is true only when
        // asking for page 1, so a refresh replaces the list.
        mPresenter?.getMessageListAction(10, map, mPage == 1)
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // The guard keeps mPage at 1 or above, so a failed refresh or first load still retries
        // page 1.
        if (mPage > 1) mPage--
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        if (mPage > 1) mPage--
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
    }

    override fun setMessageList(messageResp: MessageResp, clear: Boolean) {
        // Both indicators are ended because this callback cannot tell whether a refresh or a
        // load-more started it.
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()

        if (clear) mAdapter.clearData()
        mAdapter.addDatas(messageResp.list)

        // Visibility depends on the adapter's total after merging, not on this page alone. So an
        // empty later page keeps earlier items on screen.
        if (mAdapter.getItemCount() > 0) {
            recycler_view.visibility = View.VISIBLE
            empty_view.visibility = View.GONE
        } else {
            recycler_view.visibility = View.GONE
            empty_view.visibility = View.VISIBLE
        }

        // A page at least PAGE_SIZE long may have more after it, so load-more stays on. Any
        // shorter page, including an empty one, marks the end.
        if (messageResp.list.size >= HttpConstant.PAGE_SIZE) recycler_view.setLoadingMoreEnabled(true)
        else recycler_view.setNoMore(true)
    }
}
