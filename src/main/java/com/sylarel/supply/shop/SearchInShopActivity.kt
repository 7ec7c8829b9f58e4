/*
 * Shows one shop's products that match a keyword or category, in a two-column pull-to-refresh
 * grid. The Intent extras supply the shop, keyword and category; without a shop id the screen
 * closes. Refresh, load-more and keyword search all go through doAction, which sends the current
 * page to the presenter. The presenter calls back with either setSearchProducts or a failure. The
 * mPage counter is the shared state: it is bumped before a load and rolled back when a load fails.
 */
package com.sylarel.supply.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.http.bean.ShopProductReq
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.widget.MallFootView
import com.sylarel.supply.widget.SpacesItemDecoration
import kotlinx.android.synthetic.main.activity_search_in_shop.*

class SearchInShopActivity : BaseActivity<SearchInShopPresenter>(), SearchInShopContract.View {

    override fun getLayoutId(): Int {
        return R.layout.activity_search_in_shop
    }

    override fun initPresenter() {
        mPresenter = SearchInShopPresenter()
        mPresenter?.attachView(this)
        // The presenter is attached to the view before it is registered as a lifecycle observer.
        lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.shop_search_result)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            CommonUtil.hideSoftKeyboard(this, et_search)
            finish()
        }
    }

    override fun initView() {
        setToolbar()
        // Taps on the category icon and the search text are handled by the presenter.
        iv_category.setOnClickListener(mPresenter)
        tv_search.setOnClickListener(mPresenter)
        mAdapter = ShopProductAdapter(this)
        // Each image gets half of the window width after 40dp is removed. For example, a 1080px
        // window at density 3 loses 120px, leaving 960px, so each image is 480px wide.
        mAdapter.setImageWidth(((CommonUtil.getWindowWidth(this) - CommonUtil.dip2px(this, 40f)) / 2.0).toInt())
        val manager = GridLayoutManager(this, 2)
        recycler_view.layoutManager = GridLayoutManager(this, 2)
        recycler_view.adapter = mAdapter
        // header and footer rows span both columns
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0 || position == mAdapter.itemCount) {
                    2
                } else 1
            }
        }
        val space = CommonUtil.dip2px(this, 5f)
        val spacesItemDecoration = SpacesItemDecoration(space, space, space, space)
        recycler_view.addItemDecoration(spacesItemDecoration)
        empty_view.setEmptyView(1)
        val footView = MallFootView(this)
        recycler_view.setFootView(footView, footView)
        recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // A pull to refresh always restarts at page 1, which doAction treats as a fresh
                // page.
                mPage = 1
                doAction()
            }

            override fun onLoadMore() {
                mPage += 1
                doAction()
            }
        })
    }

    override fun getExtras(bundle: Bundle) {
        mShopId = bundle.getString("shopId", "")
        mKeyWords = bundle.getString("data")
        mShopCategoryId = bundle.getString("shopCategoryId")
        // Without a shop id there is nothing to query, so the screen shows a toast and closes.
        if (mShopId.isEmpty()) {
            CommonUtil.showToast(this, R.string.no_data)
            finish()
        }
    }

    override fun doAction() {
        val req = ShopProductReq(mShopId, null, mKeyWords, mShopCategoryId, null, mPage, HttpConstant.PAGE_SIZE)
        // The request is serialized to JSON and wrapped with the service method name into the
        // parameter map.
        val map = HttpUtil.createRequestParamMap("mall.shop.getCompanyProductsListApiService", CommonUtil.toJson(req))
        mPresenter?.getSearchProductInShop(map, mPage == 1)
    }

    override fun onBackPressed() {
        CommonUtil.hideSoftKeyboard(this, et_search)
        super.onBackPressed()
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // Only a failed load-more is undone. If a request for page 3 fails, mPage drops back to 2
        // and the next load-more asks for page 3 again. Page 1 is never decremented.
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

    override fun setSearchProducts(list: MutableList<ProductBean>, isFreshPage: Boolean) {
        mAdapter.setRecommendList(list, isFreshPage)
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
        // A full page suggests more results may follow. A short page, for example 7 items when
        // PAGE_SIZE is larger, marks the end of the list.
        if (list.size >= HttpConstant.PAGE_SIZE) {
            recycler_view.setLoadingMoreEnabled(true)
        } else {
            recycler_view.setNoMore(true)
        }
        // Visibility depends on the adapter's total count, not this page, so an empty later page
        // still keeps the earlier results on screen.
        if (mAdapter.itemCount > 0) {
            empty_view.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE
        } else {
            empty_view.visibility = View.VISIBLE
            recycler_view.visibility = View.GONE
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The code 1569 matches the request sent by goShopCategory. When the category screen
        // returns OK, this screen also closes.
        if (requestCode == 1569 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun goShopCategory() {
        val intent = Intent(this, MineCommonActivity::class.java)
        intent.putExtra("setting_page_type", "shopcategory")
        intent.putExtra("shopId", mShopId)
        intent.putExtra("from", 1)
        startActivityForResult(intent, 1569)
    }

    override fun goSearchKeyWords() {
        // Blank input is ignored, so the previous keyword and results stay in place.
        if (et_search.text.toString().isNotEmpty()) {
            mKeyWords = et_search.text.toString()
            doAction()
        }
    }

    private var mShopId = ""
    private var mKeyWords: String? = null
    private var mShopCategoryId: String? = null
    private var mPage = 1
    private lateinit var mAdapter: ShopProductAdapter
}
