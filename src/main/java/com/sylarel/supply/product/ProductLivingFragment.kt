/*
 * Shows one category's products in a two-column grid, fed by a banner request and a paged product
 * request. Both requests go out on first load and on pull-to-refresh, and only the product request
 * goes out on load-more. mRequestCnt counts requests still pending. Each success, failure or
 * network-error callback lowers it and calls finishLoad, which stops the spinners only at zero.
 * mCategoryBean is read from the arguments in getExtras, and initView and both request builders
 * need it already set.
 */
package com.sylarel.supply.product

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseLazyFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.BannerResp
import com.sylarel.supply.http.bean.CategoryBannerReq
import com.sylarel.supply.http.bean.CategoryResp
import com.sylarel.supply.http.bean.LivingProductReq
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.widget.MallFootView
import com.sylarel.supply.widget.ProductLivingDecoration
import kotlinx.android.synthetic.main.fragment_product_living.*

class ProductLivingFragment : BaseLazyFragment<ProductLivingPresenter>(), ProductLivingContract.View {
    // Example: a refresh raises this from 0 to 2. The banner reply brings it to 1 and the spinner
    // keeps running, and the product reply brings it to 0 and stops it.
    private var mRequestCnt = 0    //未完成的请求数，全部返回后才结束刷新/加载
    // The page sent in LivingProductReq. A refresh resets it to 1 and each load-more raises it by
    // one.
    private var mPage = 1

    private lateinit var mAdapter: ProductLivingAdapter
    // A category id of 0 makes both requests send null instead of the category's name or id.
    private lateinit var mCategoryBean: CategoryResp.CategoryBean

    override fun initView(view: View) {
        mAdapter = ProductLivingAdapter(activity!!)
        mAdapter.setCategoryName(mCategoryBean.name)
        val layoutManager = GridLayoutManager(activity, 2)
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = mAdapter
        // Both settings turn off change animations when an item is rebound. The cast below assumes
        // the animator is a SimpleItemAnimator.
        val itemAnimator = recycler_view.itemAnimator
        if (itemAnimator != null) {
            itemAnimator.changeDuration = 0
        }
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions 0 and 1 and the one just past the adapter's count span both columns,
                // and every other position takes one. Example: with itemCount 10, positions 0, 1
                // and 11 are full width.
                return if (position <= 1 || position == mAdapter.itemCount + 1) 2 else 1
            }
        }
        val mallFootView = MallFootView(activity)
        recycler_view.setFootView(mallFootView, mallFootView)
        recycler_view.addItemDecoration(ProductLivingDecoration())
        recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                mPage = 1
                getBannerAction()
                doLiveProductAction()
            }

            override fun onLoadMore() {
                // This is raised before the request is sent, and the failure handlers lower it
                // again.
                mPage++
                doLiveProductAction()
            }
        })
        empty_view.setEmptyView(0)
    }

    override fun initPresenter() {
        mPresenter = ProductLivingPresenter()
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_product_living
    }

    private fun getBannerAction() {
        // The count rises before the call so that finishLoad waits for this reply.
        mRequestCnt++
        mPresenter.getBannerAction(HttpConstant.HOME_BANNER_REQUEST_CODE,
                HttpUtil.createRequestParamMap("mall.banner.mallPositionBannerListApiService",
                        CommonUtil.toJson(CategoryBannerReq(41, if (mCategoryBean.id == 0L) null else mCategoryBean.name))))
    }

    // The last presenter argument is true only for page 1.
    private fun doLiveProductAction() {
        mRequestCnt++
        mPresenter.getLivingProductAction(HttpConstant.HOME_LIVING_RECOMMEND_CODE,
                HttpUtil.createRequestParamMap(
                        "mall.index.mallIndexGetActivityProductListApiService",
                        CommonUtil.toJson(LivingProductReq(1, if (mCategoryBean.id == 0L) null else mCategoryBean.id, mPage))),
                mPage == 1)
    }

    override fun getExtras(bundle: Bundle) {
        // The "data" key matches newInstance, and `!!` throws if the bundle lacks it.
        mCategoryBean = bundle.getParcelable<Parcelable>("data")!! as CategoryResp.CategoryBean
    }

    override fun initData() {
        // If items are already shown, this sends nothing.
        if (mAdapter.isEmpty) {
            doLiveProductAction()
            getBannerAction()
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    // When clear is true the old items are dropped, so a refresh replaces the list and a later
    // page appends to it.
    override fun setLivingProducts(list: MutableList<ProductBean>, clear: Boolean) {
        mRequestCnt--
        if (clear) {
            mAdapter.clearData()
        }
        mAdapter.setProductList(list)
        finishLoad()
        // A full page keeps load-more on. A shorter page, including an empty one, marks the list
        // as having no more.
        if (list.size >= HttpConstant.PAGE_SIZE) {
            recycler_view.setLoadingMoreEnabled(true)
        } else {
            recycler_view.setNoMore(true)
        }
    }

    override fun setBannerList(list: MutableList<BannerResp>) {
        mRequestCnt--
        mAdapter.setBannerList(list)
        finishLoad()
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // Only a failed product page above 1 rolls back. Example: page 3 fails, mPage drops to 2,
        // and the next load-more asks for 3 again, while page 1 never drops to 0.
        if (requestCode == HttpConstant.HOME_LIVING_RECOMMEND_CODE && mPage > 1) mPage--
        mRequestCnt--
        finishLoad()
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        // Same rollback as getDataFailed, so a network error also lets the page be retried.
        if (requestCode == HttpConstant.HOME_LIVING_RECOMMEND_CODE && mPage > 1) mPage--
        mRequestCnt--
        finishLoad()
    }

    private fun finishLoad() {
        if (mRequestCnt == 0) {
            recycler_view.loadMoreComplete()
            recycler_view.refreshComplete()
        }
        // The empty view and the list swap on every callback, even while requests are still
        // pending.
        if (mAdapter.isEmpty) {
            empty_view.visibility = View.VISIBLE
            recycler_view.visibility = View.GONE
        } else {
            empty_view.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * The category is stored under the key that getExtras reads back.
         */
        fun newInstance(type: CategoryResp.CategoryBean): ProductLivingFragment {
            val fragment = ProductLivingFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
