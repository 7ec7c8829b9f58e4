/*
 * Shows a shop's recommended products in a two-column grid with a scrolling shop notice, and uses
 * ShopHomePresenter to load them. The shop id arrives through the "data" argument that newInstance
 * sets and getExtras reads. doAction sends that id as a request, and pull-to-refresh repeats the
 * same call. Results come back through setRecommendList, which rebuilds the header content from
 * the host activity on a clearing load and then switches between the grid and the empty view.
 */
package com.sylarel.supply.shop

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.BaseApplication
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.http.bean.ShopProductReq
import com.sylarel.supply.widget.MallFootView
import com.sylarel.supply.widget.SpacesShopHomeDecoration

import kotlinx.android.synthetic.main.fragment_shop_home.*

class ShopHomeFragment : BaseFragment<ShopHomePresenter>(), ShopHomeContract.View {
    private lateinit var mAdapter: ShopHomeAdapter
    private var mShopId: String = ""
    // Five dp converted to pixels once at construction, used as the gap on all four sides of each
    // grid cell.
    private var mSpaceWidth = CommonUtil.dip2px(BaseApplication.getInstance(), 5f)

    companion object {
        fun newInstance(shopId: String): ShopHomeFragment {
            val fragment = ShopHomeFragment()
            val bundle = Bundle()
            bundle.putString("data", shopId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View) {
        // The adapter needs the host activity, so initView must run while the fragment is
        // attached; the !! throws otherwise.
        mAdapter = ShopHomeAdapter(activity!!)
        val manager = GridLayoutManager(activity, 2)

        recycler_view.layoutManager = manager
        recycler_view.adapter = mAdapter
        // The first two rows and the footer span the full width
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With itemCount 6, positions 0 and 1 return 2, positions 2 through 6 return 1,
                // and position 7 returns 2; each position taking 1 fills one of the two columns.
                return if (position > 1 && position != mAdapter.itemCount + 1) 1 else 2
            }
        }

        val spacesItemDecoration = SpacesShopHomeDecoration(mSpaceWidth,
                mSpaceWidth, mSpaceWidth, mSpaceWidth)
        recycler_view.addItemDecoration(spacesItemDecoration)

        recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {

            }

            override fun onRefresh() {
                doAction()
            }

        })

        val footView = MallFootView(activity)
        recycler_view.setFootView(footView, footView)
        empty_view.setEmptyView(0)
    }

    override fun initPresenter() {
        mPresenter = ShopHomePresenter()
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    override fun doAction() {
        //获取推荐商品
        val requestParamMap = HttpUtil.createRequestParamMap("mall.shop.getCompanyProductsListApiService", CommonUtil.toJson(ShopProductReq(mShopId, 2, null, null, null, null, null)))
        // Request code 0 and clear true mean each refresh replaces the list rather than appending
        // to it.
        mPresenter.getRecommendList(0, requestParamMap, true)
    }

    override fun getExtras(bundle: Bundle) {
        // Reads the key written by newInstance; a missing argument leaves mShopId at its default.
        mShopId = bundle.getString("data", "")
    }

    override fun getLayoutResId(): Int = R.layout.fragment_shop_home

    override fun isRegisterEventBus(): Boolean = false

    override fun setRecommendList(list: List<ProductBean>, clear: Boolean) {
        if (clear) {
            mAdapter.clearData()
            // Casts the host to ShopDetailActivity, so a clearing load throws ClassCastException
            // if this fragment sits in any other activity.
            val factoryPic = (activity as ShopDetailActivity).getFactoryPic()
            mAdapter.setFactoryPics(factoryPic)
            val shopMessage = (activity as ShopDetailActivity).getShopMessage()
            if (shopMessage != null) {
                ll_shop_notice.visibility = View.VISIBLE
                tv_shop_notice.text = shopMessage
                // A TextView marquee scrolls only when single-line, ellipsized as MARQUEE and
                // focused, which is why focusability is set alongside these calls.
                tv_shop_notice.setMarqueeRepeatLimit(Integer.MAX_VALUE)
                tv_shop_notice.isFocusable = true
                tv_shop_notice.ellipsize = TextUtils.TruncateAt.MARQUEE
                tv_shop_notice.setSingleLine()
                tv_shop_notice.isFocusableInTouchMode = true
                tv_shop_notice.setHorizontallyScrolling(true)
            } else {
                // Only a null message hides the notice bar; an empty string still shows it.
                ll_shop_notice.visibility = View.GONE
            }
        }
        mAdapter.addProducts(list)
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
        // Each response marks the list as having no more pages, so load-more is not offered after
        // any load.
        recycler_view.setNoMore(true)

        // Checked after adding, so an empty first page shows the empty view, while an appended
        // empty page keeps earlier items visible.
        if (mAdapter.isEmpty) {
            empty_view.visibility = View.VISIBLE
            recycler_view.visibility = View.GONE
        } else {
            empty_view.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE
        }
    }
}
