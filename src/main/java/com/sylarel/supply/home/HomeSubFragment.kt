/*
 * Shows one product category as a two-column grid of banners and recommended products, fetched
 * through HomeSubPresenter. Both requests go out together on first load and on pull-to-refresh,
 * while load-more fetches only the next product page. A shared count of pending requests rises
 * before each call and falls in every success or failure callback. showData ends the refresh and
 * load-more states and redraws only when that count is back to zero.
 */
package com.sylarel.supply.home

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseLazyFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.BannerResp
import com.sylarel.supply.http.bean.CategoryBannerReq
import com.sylarel.supply.http.bean.CategoryResp
import com.sylarel.supply.http.bean.HomeSubRecommendReq
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.widget.HomeSubDecoration
import com.sylarel.supply.widget.MallFootView
import kotlinx.android.synthetic.main.fragment_home_sub.*

class HomeSubFragment : BaseLazyFragment<HomeSubPresenter>(), HomeSubContract.View {
    private lateinit var mAdapter: HomeSubAdapter
    // Requests still awaiting a reply; a refresh takes it from 0 to 2, so the list redraws only
    // after both the banner and the product callbacks.
    private var mRequestCnt: Int = 0
    // Read from the arguments bundle; the !! in both request builders throws if the fragment lacks
    // a "data" entry such as newInstance provides.
    private var mType: CategoryResp.CategoryBean? = null
    // 1-based page of recommended products; page 1 means the adapter is cleared before new items
    // are added.
    private var mPage: Int = 1

    private fun getRecommendList() {
        mRequestCnt++
        val map = HttpUtil.createRequestParamMap("mall.index.mallIndexGetCommendProductApiService"
                , CommonUtil.toJson(HomeSubRecommendReq(mType?.id!!, mPage)))
        // clear is true only for page 1, so a refresh replaces the items while load-more appends.
        mPresenter.getRecommendListByCategory(11, map, mPage == 1)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_home_sub

    override fun isRegisterEventBus(): Boolean = false

    override fun getExtras(bundle: Bundle) {
        this.mType = bundle.getParcelable("data")
    }

    override fun initPresenter() {
        mPresenter = HomeSubPresenter()
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    private fun getBannerList() {
        mRequestCnt++
        val map = HttpUtil.createRequestParamMap("mall.banner.mallPositionBannerListApiService"
                , CommonUtil.toJson(CategoryBannerReq(2, mType?.name!!)))
        mPresenter.getBannerByCategory(11, map)
    }

    override fun initView(view: android.view.View) {
        mAdapter = HomeSubAdapter(activity!!)
        val gridLayoutManager = GridLayoutManager(activity, 2)
        recycler_view.layoutManager = gridLayoutManager
        recycler_view.adapter = mAdapter
        // The first two rows and the footer span the full width
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // For an adapter of 10 items, positions 0, 1 and 11 take both columns and
                // positions 2 to 10 take one each.
                return if (position <= 1 || position == mAdapter.itemCount + 1) {
                    2
                } else {
                    1
                }
            }
        }
        recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Refresh restarts at page 1 and reloads the banners too.
                mPage = 1
                getBannerList()
                getRecommendList()
            }

            override fun onLoadMore() {
                mPage++
                getRecommendList()
            }
        })
        val mallFootView = MallFootView(activity)
        recycler_view.setFootView(mallFootView, mallFootView)
        // Load-more stays off until a page comes back full; see setRecommendList.
        recycler_view.isNoMore = true
        empty_view.setEmptyView(0)
        recycler_view.addItemDecoration(HomeSubDecoration(CommonUtil.dip2px(activity, 5f)))
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as GridLayoutManager?
                layoutManager?.apply {
                    val firstVisibleItem = findFirstVisibleItemPosition()
                    val lastVisibleItem = findLastVisibleItemPosition()
                    // The two thresholds leave a band where visibility is kept as it was: with
                    // items 5 to 9 visible, neither branch runs.
                    if (lastVisibleItem > 10) {
                        iv_go_top.visibility = View.VISIBLE
                    }
                    if (firstVisibleItem < 4) {
                        iv_go_top.visibility = View.GONE
                    }
                }
            }
        })
        iv_go_top.setOnClickListener {
            recycler_view.smoothScrollToPosition(0)
        }
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // Paging back only past page 1 lets a failed load-more retry: page 3 fails, mPage returns
        // to 2, and the next onLoadMore asks for 3 again.
        mRequestCnt--
        if (mPage > 1) mPage--
        showData()
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        // Same rollback as getDataFailed, for requests that got no reply.
        mRequestCnt--
        if (mPage > 1) mPage--
        showData()
    }

    override fun setRecommendList(list: List<ProductBean>, clear: Boolean) {
        mRequestCnt--
        if (clear) {
            mAdapter.clearData()
        }
        mAdapter.setRecommendList(list)
        showData()
        // A full page suggests more may exist; a shorter one marks the list as finished.
        if (list.size >= HttpConstant.PAGE_SIZE) {
            recycler_view.isLoadingMoreEnabled = true
        } else {
            recycler_view.isNoMore = true
        }
    }

    // Updates the list only once all pending requests have finished
    private fun showData() {
        if (mRequestCnt != 0) {
            return
        }
        // Both are completed because the finished batch may have come from a refresh or from a
        // load-more.
        recycler_view.loadMoreComplete()
        recycler_view.refreshComplete()
        mAdapter.notifyDataSetChanged()
        if (mAdapter.isEmptyData()) {
            recycler_view.visibility = View.GONE
            empty_view.visibility = View.VISIBLE
        } else {
            recycler_view.visibility = View.VISIBLE
            empty_view.visibility = View.GONE
        }
    }

    override fun setBannerList(list: List<BannerResp>) {
        mAdapter.setBannerList(list)
        mRequestCnt--
        showData()
    }

    override fun initData() {
        // Loads only while the adapter is empty, so showing the fragment again after data has
        // arrived sends no new requests.
        if (mAdapter.isEmpty()) {
            mPage = 1
            getBannerList()
            getRecommendList()
        }
    }

    companion object {
        /**
         * Stores the category under the "data" key that getExtras reads back.
         */
        fun newInstance(type: CategoryResp.CategoryBean): HomeSubFragment {
            val fragment = HomeSubFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
