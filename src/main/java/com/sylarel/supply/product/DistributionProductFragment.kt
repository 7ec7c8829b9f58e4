/*
 * Shows a paged two-column grid of distribution products with pull-to-refresh and load-more. Each
 * refresh or load-more sets mPage and calls doAction, which sends that page to the presenter.
 * Results come back through setDistribution, which replaces the list on page 1 and appends to it
 * otherwise. Both failure callbacks step mPage back, so a failed load-more retries the same page.
 * mPage is the only paging state, and all of these callbacks share it.
 */
package com.sylarel.supply.product

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.widget.EmptyView
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.PagedReq
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.widget.MallFootView
import com.sylarel.supply.widget.SpacesItemDecoration
import kotlinx.android.synthetic.main.fragment_distribution_product.*

class DistributionProductFragment : BaseFragment<DistributionProductPresenter>(), DistributionProductContract.View {
    // Current page, starting at 1. It is raised before a load-more and lowered again if that load
    // fails.
    private var mPage = 1
    private lateinit var mAdapter: DistributionAdapter

    companion object {
        fun newInstance(): DistributionProductFragment {
            return DistributionProductFragment()
        }
    }

    private fun setToolBar() {
        this.toolbar.title = ""
        tv_title.setText(R.string.home_mine_distribution)
        (activity as? AppCompatActivity)?.setSupportActionBar(this.toolbar)
        this.toolbar.setNavigationOnClickListener { activity?.finish() }
    }

    override fun getExtras(bundle: Bundle) {

    }

    override fun initView(view: View) {
        setToolBar()
        mAdapter = DistributionAdapter(activity!!)
        // Two columns share the window width minus 40dp. A 1080px window at density 3 gives (1080
        // - 120) / 2 = 480px square covers.
        val imageWidth = (CommonUtil.getWindowWidth(getActivity()) - CommonUtil.dip2px(activity, 40.0f)) / 2.0
        this.mAdapter.setImageWidth(imageWidth.toInt())
        val layoutManager = GridLayoutManager(activity, 2)
        this.recycler_view.layoutManager = layoutManager
        this.recycler_view.adapter = mAdapter
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions 0 and itemCount + 1, the slots before and after the products, take
                // both columns. With 4 products, positions 1 to 4 sit two per row.
                return if (position == 0 || position == mAdapter.itemCount + 1) 2 else 1
            }
        }
        //添加分割线
        val spacingInPixel = CommonUtil.dip2px(activity, 5.0f)
        val decoration = SpacesItemDecoration(spacingInPixel, spacingInPixel, spacingInPixel, spacingInPixel)
        this.recycler_view.addItemDecoration(decoration)
        this.recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Refresh always restarts from page 1, so its result also clears the list.
                mPage = 1
                doAction()
            }

            override fun onLoadMore() {
                mPage++
                doAction()
            }

        })

        val mallFooterView = MallFootView(activity)
        this.recycler_view.setFootView(mallFooterView, mallFooterView)
        empty_view.setEmptyView(0)
    }

    override fun initPresenter() {
        mPresenter = DistributionProductPresenter()
        mPresenter.attachView(this)
        this.lifecycle.addObserver(mPresenter)
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_distribution_product
    }

    override fun doAction() {
        val map = HttpUtil.createRequestParamMap("", CommonUtil.toJson(PagedReq(mPage)))
        // Only page 1 asks for the list to be cleared. The request carries the page number.
        mPresenter.getDistributionAction(178, map, mPage == 1)
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        // Undoes the increment from onLoadMore, so the next load-more asks for the same page
        // again. Page 1 is never lowered. Both loading indicators are stopped so that neither
        // keeps spinning.
        if (mPage > 1) mPage--
        this.recycler_view.refreshComplete()
        this.recycler_view.loadMoreComplete()
    }

    override fun setDistribution(datas: List<ProductBean>, clear: Boolean) {
        if (clear) {
            mAdapter.clearData()
        }
        mAdapter.setDistribution(datas)
        this.recycler_view.refreshComplete()
        this.recycler_view.loadMoreComplete()
        // An empty page stops further load-more requests. Any page that returns products turns
        // load-more back on.
        if (datas.size == 0) {
            this.recycler_view.setNoMore(true)
        } else {
            this.recycler_view.setLoadingMoreEnabled(true)
        }
        // Visibility follows the adapter's total count, not the size of this page. An empty later
        // page therefore keeps the earlier products on screen.
        if (mAdapter.itemCount > 0) {
            this.empty_view.visibility = View.GONE
            this.recycler_view.visibility = View.VISIBLE
        } else {
            this.empty_view.visibility = View.VISIBLE
            this.recycler_view.visibility = View.GONE
        }
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // Applies the same page rollback and indicator reset as networkError.
        if (mPage > 1) mPage--
        this.recycler_view.refreshComplete()
        this.recycler_view.loadMoreComplete()
    }
}
