/*
 * Shows one shop's products in a two-column grid with pull-to-refresh, paging and a row of sort
 * tabs. The shop id travels under the "data" argument key: newInstance writes it and getExtras
 * reads it. Every load, whether from refresh, load-more, a sort tab or the first initData, goes
 * through doAction. doAction packs the shop id, sort code and page into one request for the
 * presenter. setRecommendList receives results, and getDataFailed and networkError receive
 * failures; all three end the recycler's loading states, and the failure handlers also undo a page
 * advance.
 */
package com.sylarel.supply.shop

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseLazyFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.http.bean.ShopProductReq
import com.sylarel.supply.widget.MallFootView
import com.sylarel.supply.widget.SpacesItemShopDecoration
import kotlinx.android.synthetic.main.fragment_shop_all_product.*

class ShopAllProductFragment : BaseLazyFragment<ShopAllProductPresenter>(), ShopAllProductContract.View, View.OnClickListener {

    private lateinit var mAdapter: ShopProductAdapter
    // Sort code sent with each request: 0, 1 and 2 come from the three plain tabs, and 3 and 4 are
    // the two price orders the price header toggles between.
    private var mOrderBy = 0
    // One-based page number. onRefresh and every sort tap reset it to 1 and onLoadMore adds one. A
    // failed request takes one back, but never below 1.
    private var mPage = 1
    private var mShopId = ""
    // Item gap in pixels, converted from 5dp once on the first setRecyclerViewShowType call and
    // reused after that.
    private var mSpaceWidth = 0

    override fun initView(view: View) {
        tv_multiple.setOnClickListener(this)
        tv_new.setOnClickListener(this)
        tv_sell.setOnClickListener(this)
        ll_sort_price.setOnClickListener(this)

        mAdapter = ShopProductAdapter(activity!!)
        // Stable ids, the zero change duration and the disabled change animations below let
        // rebound cells update in place without a fade.
        mAdapter.setHasStableIds(true)
        // Half of the window width left after 40dp of padding. If dip2px turns 40dp into 120px, a
        // 1080px window gives (1080 - 120) / 2 = 480px per image.
        mAdapter.setImageWidth(((CommonUtil.getWindowWidth(activity) - CommonUtil.dip2px(activity, 40f)) / 2.0).toInt())
        iv_show_type.visibility = View.GONE
        setRecyclerViewShowType()
        recycler_view.adapter = mAdapter
        recycler_view.itemAnimator?.changeDuration = 0
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                mPage = 1
                doAction()
            }

            override fun onLoadMore() {
                mPage += 1
                doAction()
            }

        })

        val footView = MallFootView(activity)
        recycler_view.setFootView(footView, footView)
    }

    private fun setRecyclerViewShowType() {
        // Drops the earlier spacing decoration so that calling this again does not stack a second
        // gap on top of the first.
        if (recycler_view.itemDecorationCount == 1) {
            recycler_view.removeItemDecorationAt(0)
        }
        if (mSpaceWidth == 0) {
            mSpaceWidth = CommonUtil.dip2px(activity, 5f)
        }
        recycler_view.layoutManager = GridLayoutManager(activity, 2)
        recycler_view.addItemDecoration(SpacesItemShopDecoration(mSpaceWidth))
    }

    override fun initPresenter() {
        mPresenter = ShopAllProductPresenter()
        mPresenter.attachView(this)
        // Registered as a lifecycle observer so the presenter gets this fragment's lifecycle
        // events.
        lifecycle.addObserver(mPresenter)
    }

    private fun doAction() {
        // The request body is ShopProductReq as JSON: shop id, three unset fields, then sort code,
        // page and the shared page size.
        val params = HttpUtil.createRequestParamMap("mall.shop.getCompanyProductsListApiService", CommonUtil.toJson(ShopProductReq(mShopId, null, null, null, mOrderBy, mPage, HttpConstant.PAGE_SIZE)))
        // The last argument is true only for page 1; setRecommendList later receives a clear flag
        // that decides replace versus append.
        mPresenter.getRecommendListAction(11, params, mPage == 1)
    }

    override fun getExtras(bundle: Bundle) {
        // Falls back to an empty shop id when the argument is absent.
        mShopId = bundle.getString("data", "")
    }

    override fun onClick(v: View?) {
        // Each plain tab sets its sort code, restarts at page 1, requests data, resets the price
        // arrow to neutral and marks only itself red.
        when(v?.id){
            R.id.tv_multiple->{
                mOrderBy = 0
                mPage = 1
                doAction()
                tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.ic_product_sort_default,0)
                tv_multiple.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_red));
                tv_new.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
                tv_sell.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
                tv_price.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
            }
            R.id.tv_new->{
                mOrderBy = 1
                mPage = 1
                doAction()
                tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.ic_product_sort_default,0)
                tv_multiple.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
                tv_new.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_red));
                tv_sell.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
                tv_price.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
            }
            R.id.tv_sell->{
                mOrderBy = 2
                mPage = 1
                doAction()
                tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.ic_product_sort_default,0)
                tv_multiple.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
                tv_new.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
                tv_sell.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_red));
                tv_price.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
            }
            R.id.ll_sort_price->{
                tv_multiple.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
                tv_new.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
                tv_sell.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_666));
                tv_price.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color_red));
                // price sort toggles between descending (3) and ascending (4)
                when(mOrderBy){
                    3->{
                        mOrderBy = 4
                        mPage = 1
                        doAction()
                        tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.ic_product_sort_asc,0)
                    }
                    4->{
                        mOrderBy = 3
                        mPage = 1
                        doAction()
                        tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.ic_product_sort_desc,0)
                    }
                    else ->{
                        // Coming from any non-price sort, the first price tap always starts with
                        // code 3 and the descending arrow.
                        mOrderBy = 3
                        mPage = 1
                        doAction()
                        tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.ic_product_sort_desc,0)
                    }
                }
            }
        }
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // Steps back a failed load-more so the next onLoadMore asks for the same page again: page
        // 3 fails, mPage becomes 2, and the retry requests 3. A failed refresh stays at 1.
        if (mPage > 1) mPage--
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        // Same rollback and loading-state cleanup as a server-side failure.
        if (mPage > 1) mPage--
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
    }

    override fun setRecommendList(list: MutableList<ProductBean>, clear: Boolean) {
        mAdapter.setRecommendList(list, clear)
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
        // A full page means more may exist, so load-more stays enabled. If PAGE_SIZE were 20 and
        // 12 items arrived, the list would be marked as finished.
        if (list.size >= HttpConstant.PAGE_SIZE) {
            recycler_view.setLoadingMoreEnabled(true)
        } else {
            recycler_view.setNoMore(true)
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }
    override fun initData() {
        // Loads only while the adapter is empty, so a repeat initData call does not refetch data
        // already shown.
        if (mAdapter.itemCount == 0) {
            doAction()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_shop_all_product
    }

    companion object {
        /**
         * Puts the shop id under the "data" key that getExtras reads back.
         */
        fun newInstance(shopId:String): ShopAllProductFragment {
            val fragment = ShopAllProductFragment()
            val bundle = Bundle()
            bundle.putString("data", shopId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
