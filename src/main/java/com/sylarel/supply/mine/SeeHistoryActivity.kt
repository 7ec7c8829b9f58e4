/*
 * Shows the product visit history as a paged list with pull-to-refresh and load-more. doAction, a
 * refresh and a load-more all call sendGetVisit: a refresh first resets mPage to 1, and a
 * load-more first increments it. Results arrive in setVisitHistory, and failures arrive in the
 * error callbacks. mPage is shared by all these paths and decides whether a response replaces the
 * list or is appended to it. Tapping an item opens ProductDetailActivity, and coming back from
 * that screen reloads from page 1.
 */
package com.sylarel.supply.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.widget.EmptyView
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.PagedReq
import com.sylarel.supply.http.bean.VisitResp
import com.sylarel.supply.product.ProductDetailActivity
import com.sylarel.supply.widget.MallFootView

class SeeHistoryActivity : BaseActivity<SeeHistoryPresenter>(), SeeHistoryContract.View {

    /**
     * The current page, starting at 1. Page 1 means the response replaces the list instead of
     * being appended to it.
     */
    private var mPage = 1

    private lateinit var mAdapter: SeeHistoryAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_see_history
    }

    override fun getExtras(bundle: Bundle) {
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    /**
     * The presenter is attached to this view and then added as a lifecycle observer, so it follows
     * this activity's lifecycle.
     */
    override fun initPresenter() {
        mPresenter = SeeHistoryPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolBar() {
        // The toolbar's own title is blanked so only the tv_title text shows, and the navigation
        // button closes the screen.
        checkNotNull(findViewById<Toolbar>(R.id.toolbar)).setTitle("")
        checkNotNull(findViewById<TextView>(R.id.tv_title)).setText(R.string.home_mine_history)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        checkNotNull(findViewById<Toolbar>(R.id.toolbar)).setNavigationOnClickListener {
            finish()
        }
    }

    override fun initView() {
        setToolBar()

        mAdapter = SeeHistoryAdapter(this)
        mAdapter.setSHSClickImpl(object : SeeHistoryAdapter.SHSClickImpl {
            override fun goDetail(vpId: String) {
                // onActivityResult matches request code 19890 to reload the list after the detail
                // screen returns.
                val intent = Intent(this@SeeHistoryActivity, ProductDetailActivity::class.java)
                intent.putExtra("beanId", vpId)
                startActivityForResult(intent, 19890)
            }

        })
        checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).setLayoutManager(LinearLayoutManager(this))
        checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).setAdapter(mAdapter)

        checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).setLoadingListener(object : XRecyclerView.LoadingListener {
            // A pull-to-refresh restarts at page 1, so the response clears the adapter before
            // adding items.
            override fun onRefresh() {
                mPage = 1
                sendGetVisit()
            }

            override fun onLoadMore() {
                // Advanced before the request; a failed load rolls it back, so the next load-more
                // asks for the same page again.
                mPage++
                sendGetVisit()
            }
        })
        val footView = MallFootView(this)
        checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).setFootView(footView, footView)

        findViewById<EmptyView>(R.id.empty_view).setEmptyView(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the detail screen reloads page 1, whatever the resultCode, and drops the
        // pages loaded so far.
        if (requestCode == 19890) {
            mPage = 1
            sendGetVisit()
        }
    }

    override fun doAction() {
        sendGetVisit()
    }

    private fun sendGetVisit() {
        // Page number comes from mPage; the page size is PagedReq's default of 50.
        val map = HttpUtil.createRequestParamMap("mall.visit.mallGetVisitProductListApiService", HttpUtil.toJson(PagedReq(mPage)))
        // clear is true only on page 1. A refresh or a first load therefore replaces the adapter
        // contents, while later pages are appended.
        mPresenter?.getVisitHistoryAction(map, mPage == 1)
    }

    override fun setVisitHistory(history: List<VisitResp>, clear: Boolean) {
        // Both the refresh and the load-more indicators are stopped, because this callback answers
        // either kind of request.
        checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).refreshComplete()
        checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).loadMoreComplete()
        if (clear) {
            mAdapter.clearDatas()
        }
        mAdapter.addItems(history)
        // A full page keeps load-more enabled, and a shorter page ends paging. For example, if
        // PAGE_SIZE items come back, more can be requested; with one item fewer, the list shows no
        // more.
        if (history.size >= HttpConstant.PAGE_SIZE)
            checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).setLoadingMoreEnabled(true)
        else
            checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).setNoMore(true)
        // The empty view depends on the adapter's total count, which includes date headers, and
        // not just on this page.
        if (mAdapter.itemCount > 0) {
            findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
        } else {
            findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
        }
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        // The guard keeps mPage at 1 or more, so a failed refresh or first load stays on page 1.
        if (mPage > 1) mPage--
        checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).refreshComplete()
        checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).loadMoreComplete()
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // Same rollback and indicator reset as networkError, for a failure that is reported with
        // an error code and message.
        if (mPage > 1) mPage--
        checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).refreshComplete()
        checkNotNull(findViewById<XRecyclerView>(R.id.recycler_view)).loadMoreComplete()
    }
}
