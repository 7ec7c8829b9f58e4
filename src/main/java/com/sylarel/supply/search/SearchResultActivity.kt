/*
 * Shows a paged, sortable product list for either a keyword search or a category drill-down,
 * chosen by the type read in getExtras. Every fetch goes through doAction, which builds a JSON
 * request from the current page and sort order and hands it to the presenter. The reply comes back
 * in setSearchList, or on failure in getDataFailed or networkError. mPage and mOrderBy are shared
 * state: pull-to-refresh and every sort tap reset mPage to 1 so the list is replaced, while
 * load-more raises it so rows are appended. The layout switches between a two-column grid and a
 * single list without sending a new request.
 */
package com.sylarel.supply.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.CategorySearchReq
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.http.bean.SearchKeywordReq
import com.sylarel.supply.widget.MallFootView
import com.sylarel.supply.widget.SpacesItemDecoration
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchResultActivity : BaseActivity<SearchResultPresenter>(), SearchResultContract.View, View.OnClickListener {

    private var mKeyWords: String = ""
    // Decides which request doAction sends and how initView styles the title; any value other than
    // 0 is treated as category search.
    private var mType: Int = 0//0为关键字搜索，1为品类搜索
    // 品类下钻搜素
    private lateinit var mLevel1Id: String
    // mLevel1Id and mLevel2Id are only assigned when the type is not 0, so only
    // searchCategoryAction may read them; reading them in keyword mode would throw on the
    // uninitialized lateinit.
    private lateinit var mLevel2Id: String
    // Stays null when the extras have no cateLev3Id key, and is passed to CategorySearchReq as it
    // is.
    private var mLevel3Id: String? = null
    // Page numbers start at 1, and page 1 also acts as the clear flag sent to the presenter.
    private var mPage = 1
    // 搜索排序。 0综合排序 1 最新 2销量降序 3价格降序 4 价格升序
    private var mOrderBy = 0
    // Grid gap in pixels, computed once from 5 dp the first time the layout is set up.
    private var mSpaceWidth: Int = 0
    // Holds the last decoration added; removal goes by index in setRecyclerViewShowType, not
    // through this field.
    private var mSpaceItem: RecyclerView.ItemDecoration? = null
    // true为列表展示 ,false为两列展示
    private var isListType: Boolean = false
    private lateinit var mAdapter: SearchResultAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_search_result
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    // The view is attached before the presenter is registered as a lifecycle observer, so it
    // follows this activity's lifecycle events.
    override fun initPresenter() {
        mPresenter = SearchResultPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolbar() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun initView() {
        setToolbar()
        tv_title.text = mKeyWords
        tv_multiple.setOnClickListener(this)
        tv_new.setOnClickListener(this)
        tv_sell.setOnClickListener(this)
        ll_sort_price.setOnClickListener(this)
        iv_show_type.setOnClickListener(this)

        // The adapter must exist before setRecyclerViewShowType runs, because that method calls
        // mAdapter.setType; moving the call above this line would throw on the uninitialized
        // lateinit.
        mAdapter = SearchResultAdapter(this)
        mAdapter.setHasStableIds(true)
        // Two columns share the window width minus a 40 dp margin: on a 1080 px window where 40 dp
        // converts to 120 px, each image is (1080 - 120) / 2 = 480 px wide.
        val itemWidth = ((CommonUtil.getWindowWidth(this) - CommonUtil.dip2px(this, 40f)) / 2.0).toInt()
        val itemHeight = CommonUtil.dip2px(this, 127f)
        // 设置图片尺寸
        mAdapter.setImageWidth(itemWidth, itemHeight)
        setRecyclerViewShowType()
        recycler_view.adapter = mAdapter
        // Change animations are turned off, so rows updated in place redraw without the
        // cross-fade.
        recycler_view.itemAnimator?.changeDuration = 0
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        empty_view.setEmptyView(0)

        val myLoadMoreFooterView = MallFootView(this)
        recycler_view.setFootView(myLoadMoreFooterView, myLoadMoreFooterView)
        recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                mPage = 1
                doAction()
            }

            override fun onLoadMore() {
                // The page number is raised before the request; if that request fails it is
                // rolled back, and the next load asks for the same page again.
                mPage++
                doAction()
            }
        })

        // In keyword mode the title is a tappable search box aligned to the start; in category
        // mode it is a centered, bold static label.
        if (mType == 0) {
            tv_title.setBackgroundResource(R.drawable.bg_input_search)
            tv_title.gravity = Gravity.START or Gravity.CENTER
            // Request code 1900 ties the search screen's reply to onActivityResult.
            tv_title.setOnClickListener { startActivityForResult(Intent(this@SearchResultActivity, SearchActivity::class.java), 1900) }
        } else {
            tv_title.setBackgroundResource(0)
            tv_title.gravity = Gravity.CENTER
            tv_title.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            (tv_title.layoutParams as Toolbar.LayoutParams).gravity = Gravity.CENTER
            tv_title.setTextAppearance(this, R.style.text_bold)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the search screen closes this one; a cancelled search leaves it
        // open.
        if (requestCode == 1900 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    private fun setRecyclerViewShowType() {
        // At most one decoration is added here, so removing index 0 when the count is 1 keeps
        // repeated toggles from stacking gaps.
        if (recycler_view.itemDecorationCount == 1) {
            recycler_view.removeItemDecorationAt(0)
        }
        if (mSpaceWidth == 0) mSpaceWidth = CommonUtil.dip2px(this, 5f)

        // List mode uses zero spacing, while grid mode puts mSpaceWidth on all four sides of each
        // cell; the toggle icon always shows the other layout.
        if (isListType) {
            recycler_view.layoutManager = LinearLayoutManager(this)
            mSpaceItem = SpacesItemDecoration(0, 0, 0, 0)
            recycler_view.addItemDecoration(mSpaceItem as SpacesItemDecoration)

            mAdapter.setType(isListType)
            iv_show_type.setImageResource(R.drawable.ic_show_type_grid)
        } else {
            recycler_view.layoutManager = GridLayoutManager(this, 2)
            mSpaceItem = SpacesItemDecoration(mSpaceWidth, mSpaceWidth, mSpaceWidth, mSpaceWidth)
            recycler_view.addItemDecoration(mSpaceItem as SpacesItemDecoration)

            mAdapter.setType(isListType)
            iv_show_type.setImageResource(R.drawable.ic_show_type_list)
        }
    }

    override fun getExtras(bundle: Bundle) {
        // A missing type defaults to keyword search; the category ids default to empty strings
        // when their keys are absent.
        mType = bundle.getInt("type", 0)
        if (mType == 0) {
            mKeyWords = bundle.getString("data", "")
        } else {
            mKeyWords = bundle.getString("data", "")
            mLevel1Id = bundle.getString("cateLev1Id", "")
            mLevel2Id = bundle.getString("cateLev2Id", "")
            if (bundle.containsKey("cateLev3Id")) {
                mLevel3Id = bundle.getString("cateLev3Id", "")
            }
        }
    }

    private fun searchKeywordAction() {
        // The request is serialized twice, once for the log and once for the parameters; both use
        // the same page and sort order.
        Log.i("=======", CommonUtil.toJson(SearchKeywordReq(mKeyWords, mPage, HttpConstant.PAGE_SIZE, mOrderBy)))
        val params = HttpUtil.createRequestParamMap("mall.product.mallSearchProductApiService", CommonUtil.toJson(SearchKeywordReq(mKeyWords, mPage, HttpConstant.PAGE_SIZE, mOrderBy)))
        // Request code 0 marks keyword search, and mPage == 1 becomes the clear flag that later
        // reaches setSearchList.
        mPresenter?.getSearchAction(0, params, mPage == 1)
    }

    private fun searchCategoryAction() {
        // The page size is CategorySearchReq's default of 50, as keyword search and the paging
        // check in setSearchList use.
        Log.i("=======", CommonUtil.toJson(CategorySearchReq(mLevel1Id, mLevel2Id, mLevel3Id, mOrderBy, mPage)))
        val params = HttpUtil.createRequestParamMap("mall.product.mallCategoryListProductApiService", CommonUtil.toJson(CategorySearchReq(mLevel1Id, mLevel2Id, mLevel3Id, mOrderBy, mPage)))
        // Request code 1 marks category search; clearing follows the same page-1 rule as keyword
        // search.
        mPresenter?.getCategorySearchAction(1, params, mPage == 1)
    }

    override fun doAction() {
        if (mType == 0) {
            searchKeywordAction()
        } else {
            searchCategoryAction()
        }
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // Only pages after the first are rolled back, so a failed refresh leaves mPage at 1; both
        // the refresh and load-more indicators are stopped in every case.
        if (mPage > 1) mPage--
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        // Connection errors get the same rollback and indicator reset as getDataFailed.
        if (mPage > 1) mPage--
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
    }

    override fun setSearchList(requestCode: Int, datas: MutableList<ProductBean>, clear: Boolean) {
        // clear is true for page-1 requests, so refreshes and sort changes replace the rows while
        // load-more appends to them.
        mAdapter.addDatas(datas, clear)
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
        // Both requests ask for 50 items per page, so a full page means more may follow;
        // anything shorter ends paging.
        if (datas.size >= HttpConstant.PAGE_SIZE) {
            recycler_view.setLoadingMoreEnabled(true)
        } else {
            recycler_view.setNoMore(true)
        }
        // Visibility follows the adapter's total, not this page: if page 3 comes back empty, the
        // rows from earlier pages stay on screen.
        if (mAdapter.itemCount > 0) {
            empty_view.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE
        } else {
            empty_view.visibility = View.VISIBLE
            recycler_view.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        // Each sort tab sets its order code, goes back to page 1, highlights itself, greys the
        // others and resets the price arrow before fetching again.
        when (v?.id) {
            R.id.tv_multiple -> {
                mOrderBy = 0
                mPage = 1
                tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_product_sort_default, 0)
                tv_multiple.setTextColor(ContextCompat.getColor(this, R.color.text_color_red))
                tv_new.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                tv_sell.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                doAction()
            }
            R.id.tv_new -> {
                mOrderBy = 1
                mPage = 1
                tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_product_sort_default, 0)
                tv_multiple.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                tv_new.setTextColor(ContextCompat.getColor(this, R.color.text_color_red))
                tv_sell.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                doAction()
            }
            R.id.tv_sell -> {
                mOrderBy = 2
                mPage = 1
                tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_product_sort_default, 0)
                tv_multiple.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                tv_new.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                tv_sell.setTextColor(ContextCompat.getColor(this, R.color.text_color_red))
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                doAction()
            }
            R.id.ll_sort_price -> {
                tv_multiple.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                tv_new.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                tv_sell.setTextColor(ContextCompat.getColor(this, R.color.text_color_666))
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.text_color_red))

                // Repeated price taps alternate: from any other order the first tap gives 3
                // (descending), the next gives 4 (ascending), and the one after that gives 3
                // again.
                when (mOrderBy) {
                // 降序，设为升序。
                    3 -> {
                        mOrderBy = 4
                        mPage = 1
                        tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_product_sort_asc, 0)
                        doAction()
                    }
                // 其他排序或升序, 设置为降序
                    else -> {
                        mOrderBy = 3
                        mPage = 1
                        tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_product_sort_desc, 0)
                        doAction()
                    }
                }
            }
            R.id.iv_show_type -> {
                // Only the layout changes; the rows stay in the adapter and no request is sent.
                isListType = !isListType
                setRecyclerViewShowType()
            }
        }
    }
}
