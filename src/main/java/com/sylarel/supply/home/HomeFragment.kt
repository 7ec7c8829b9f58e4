/*
 * Runs the shop home screen. It shows a two-column product grid with pull-to-refresh, plus a tab
 * strip whose first tab shows that grid and whose other tabs switch to a non-swipeable pager of
 * HomeSubFragment pages. Pulling to refresh calls doAction, which starts five presenter requests
 * together and counts them in mRequestCnt. Each success or failure callback lowers the count, and
 * refreshComplete finishes the refresh only when it reaches zero. The category response rebuilds
 * mHomeTab and reruns setIndicator. A scroll listener moves and narrows the search bar and fades
 * the title and strip. A camera scan can open a product page.
 */
package com.sylarel.supply.home

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylarel.supply.R
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.UrlUtils
import com.sylarel.mallbase.widget.CircularImageView
import com.sylarel.mallbase.widget.NoScrollViewPager
import com.sylarel.supply.MainActivity
import com.sylarel.supply.http.bean.BannerReq
import com.sylarel.supply.http.bean.BannerResp
import com.sylarel.supply.http.bean.CategoryBannerReq
import com.sylarel.supply.http.bean.CategoryResp.CategoryBean
import com.sylarel.supply.http.bean.LivingProductReq
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.mine.account.CommonFragmentAdapter
import com.sylarel.supply.product.ProductDetailActivity
import com.sylarel.supply.search.SearchActivity
import com.sylarel.supply.widget.HomeDecoration
import com.sylarel.supply.widget.MallFootView
import com.sylarel.ywcommonview.zxing.android.CaptureActivity

import com.jcodecraeer.xrecyclerview.XRecyclerView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class HomeFragment : BaseFragment<HomePresenter>(), HomeContract.View, HomeAdapter.IndicatorClickImpl {

    /**
     * Pages for the pager, rebuilt by setIndicatorView so that page i always belongs to tab i of
     * mHomeTab.
     */
    private val mFragments = ArrayList<Fragment>()
    private lateinit var mAdapter: HomeAdapter
    /**
     * Number of requests still in flight. Each do*Action raises it and each result or failure
     * callback lowers it.
     */
    private var mRequestCnt = 0
    /**
     * Pixel inset for the strip's underline. It is set in initView before setIndicator so that
     * getIndicator reads the converted 9dp value.
     */
    internal var xOffSet = 0f
    /**
     * Tab entries. Index 0 is a local home entry added in setHomeTabCategory, and the list size
     * sets both the tab count and the page count.
     */
    internal val mHomeTab = ArrayList<CategoryBean>()
    private lateinit var mLlSearch: LinearLayout
    private lateinit var mTvTitle: ImageView

    override fun initView(view: View) {
        xOffSet = CommonUtil.dip2px(activity!!, 9f).toFloat()
        mLlSearch = view.findViewById(R.id.ll_search)
        mTvTitle = view.findViewById(R.id.tv_title)
        requireView().findViewById<ImageView>(R.id.iv_take_cap).setOnClickListener { goTakePic() }
        requireView().findViewById<CircularImageView>(R.id.iv_go_top).setOnClickListener { requireView().findViewById<XRecyclerView>(R.id.recycler_view).smoothScrollToPosition(0) }
        requireView().findViewById<TextView>(R.id.tv_home_category).setOnClickListener { goCategory() }
        requireView().findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            activity?.startActivity(Intent(activity, SearchActivity::class.java))
            activity?.overridePendingTransition(0, 0)
        }
        mAdapter = HomeAdapter(activity!!)
        mAdapter.setIndicatorClickImpl(this)
        val layoutManager = GridLayoutManager(activity, 2)
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).adapter = mAdapter
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).addItemDecoration(HomeDecoration(CommonUtil.dip2px(activity, 15f), CommonUtil.dip2px(activity, 10f)))
        // The first five positions and position itemCount + 1 span both columns. For example, with
        // 20 adapter items, positions 0–4 and 21 take the full width and positions 5–20 take one
        // column each.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position <= 4 || position == mAdapter.itemCount + 1) {
                    2
                } else {
                    1
                }
            }
        }
        // Refresh reruns every request. Load-more stays empty because setNoMore(true) turns off
        // paging.
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                doAction()
            }

            override fun onLoadMore() {

            }
        })
        val footView = MallFootView(activity)
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).setFootView(footView, footView)
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).setNoMore(true)
        // Deferred with post so the listener's init reads the measured top and width of the search
        // bar and title, not their values before layout.
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).post { recyclerViewScroll() }
        // At this point mHomeTab is still empty, so the strip has no tabs and the pager holds only
        // the placeholder page until categories arrive.
        setIndicator()
    }

    /**
     * Only CAMERA decides whether to ask, but the request covers both permissions. Once CAMERA is
     * held, the scanner opens directly.
     */
    private fun goTakePic() {
        val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (ActivityCompat.checkSelfPermission(activity!!,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permission, PERMISSION_REQUEST_CODE)
        } else {
            goCapturePage()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denied permission counts as failure. An empty grantResults array counts as success,
        // because none() is true on empty input. The request code is not checked.
        val succeed: Boolean = grantResults.none { it != PackageManager.PERMISSION_GRANTED }
        if (succeed) {
            goCapturePage()
        } else {
            CommonUtil.showToast(activity, R.string.some_permission_denied)
            // After the toast, the user is sent to the settings page to grant the permission by
            // hand.
            CommonUtil.goSettingPage(activity)
        }
    }

    private fun goCapturePage() {
        // 1500 is the request code that onActivityResult matches to recognise the scanner's reply.
        startActivityForResult(Intent(activity, CaptureActivity::class.java), 1500)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1500 == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The scanned text must parse to a URL query containing vpId. For example, a
                    // query of vpId=88 opens ProductDetailActivity with beanId "88". A cancelled
                    // scan or null data shows nothing.
                    val scanResult = data.getStringExtra("codedContent")
                    if (!CommonUtil.isEmpty(scanResult)
                            && UrlUtils.parse(scanResult).params != null
                            && UrlUtils.parse(scanResult).params.containsKey("vpId")) {
                        val beanId = UrlUtils.parse(scanResult).params["vpId"] as String
                        if (!CommonUtil.isEmpty(beanId)) {
                            val intent = Intent(activity, ProductDetailActivity::class.java)
                            intent.putExtra("beanId", beanId)
                            startActivity(intent)
                        } else {
                            CommonUtil.showToast(activity, getString(R.string.scan_failed_tip))
                        }
                    } else {
                        CommonUtil.showToast(activity, getString(R.string.scan_failed_tip))
                    }
                }
            }
        }
    }

    private fun setViewPager() {
        // Built on childFragmentManager so the pages are nested in this fragment. Swiping is
        // disabled, so pages change only through currentClick.
        val adapter = CommonFragmentAdapter(childFragmentManager, mFragments)
        requireView().findViewById<NoScrollViewPager>(R.id.view_pager).adapter = adapter
        requireView().findViewById<NoScrollViewPager>(R.id.view_pager).setNoScroll(true)
    }

    /**
     * Builds the strip from mHomeTab. Each title is inflated from a layout, both selection states
     * keep 16sp so the label size never changes, and a tap goes to currentClick. The underline
     * wraps the label width, is inset by xOffSet and is white.
     */
    private fun setIndicatorView() {
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mHomeTab.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)
                val view = LayoutInflater.from(context).inflate(R.layout.layout_home_indicator_item, null)
                val tvName = view.findViewById<TextView>(R.id.tv_indicator_name)
                tvName.text = mHomeTab[index].name
                commonPagerTitleView.contentView = view
                commonPagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {

                    override fun onSelected(index: Int, totalCount: Int) {
                        tvName.textSize = 16f
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        tvName.textSize = 16f
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

                    }

                }
                commonPagerTitleView.setOnClickListener({ currentClick(index) })
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode =  (LinePagerIndicator.MODE_WRAP_CONTENT)
                indicator.setXOffset(xOffSet)
                indicator.setColors(Color.WHITE)
                return indicator
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.indicator).setNavigator(commonNavigator)
        requireView().findViewById<MagicIndicator>(R.id.indicator).setItemClickable(true)
        // Page 0 is a placeholder built from an empty CategoryBean, and pages 1 and up copy tabs 1
        // and up. For example, home plus three categories gives four pages, and an empty mHomeTab
        // still gives one page.
        mFragments.clear()
        mFragments.add(HomeSubFragment.newInstance(CategoryBean()))
        for (i in 1 until mHomeTab.size) {
            mFragments.add(HomeSubFragment.newInstance(mHomeTab[i]))
        }
    }

    private fun recyclerViewScroll() {
        // The posted call can run after the fragment has been detached, so it stops when no
        // activity is present.
        if (activity == null) return
        val scrollThreshold = CommonUtil.dip2px(activity, 98f)
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Scroll offset added up from every dy since the listener was attached, including
            // scrolls caused by smoothScrollToPosition.
            private var mDy = 0f
            private val searchLayoutParams: ViewGroup.MarginLayoutParams
            private val TOP_MARGIN: Float
            private val MAX_MARGIN: Float
            private val MAX_WIDTH: Float
            private val MIN_WIDTH: Int

            // Fixes the geometry once, when the listener is built. The search bar starts at its
            // laid-out top and width. It may rise to three quarters of the title's top and shrink
            // to the window width minus 60dp.
            init {
                searchLayoutParams = mLlSearch.layoutParams as ViewGroup.MarginLayoutParams
                TOP_MARGIN = mTvTitle.top - mTvTitle.top / 4f
                MAX_MARGIN = mLlSearch.top.toFloat()
                MAX_WIDTH = mLlSearch.width.toFloat()
                MIN_WIDTH = CommonUtil.getWindowWidth(activity) - CommonUtil.dip2px(activity, 60f)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mDy += dy
                // The search bar rises at half the scroll speed and stops at TOP_MARGIN. For
                // example, with MAX_MARGIN 200 and TOP_MARGIN 60, mDy 100 gives 150, and mDy 300
                // gives 50, which is clamped to 60.
                var leftMargin = MAX_MARGIN - mDy * 0.5f
                if (leftMargin < TOP_MARGIN) {
                    leftMargin = TOP_MARGIN
                }
                // The title fades at full scroll speed relative to the current margin. With the
                // numbers above, mDy 100 gives 100/150 ≈ 0.67, and from mDy 200 the value is at or
                // below 0, so the title is removed.
                val leftAlpha = (MAX_MARGIN - mDy * 1f) / leftMargin
                mTvTitle.alpha = leftAlpha
                mTvTitle.visibility = if (leftAlpha > 0) View.VISIBLE else View.GONE
                // The width shrinks at half the scroll speed and is never narrower than MIN_WIDTH.
                var width = MAX_WIDTH - mDy * 0.5f
                if (width < MIN_WIDTH) {
                    width = MIN_WIDTH.toFloat()
                }
                searchLayoutParams.topMargin = leftMargin.toInt()
                searchLayoutParams.width = width.toInt()
                // Assigning the params back is what makes the view lay out again with the new
                // margin and width.
                mLlSearch.layoutParams = searchLayoutParams
                // The strip stays negative, so invisible, until mDy passes one threshold, then
                // reaches 1 at two thresholds. For example, with a threshold of 294px, mDy 441
                // gives 0.5.
                val alpha = (mDy - scrollThreshold) / scrollThreshold
                requireView().findViewById<LinearLayout>(R.id.ll_indicator).alpha = alpha
                val manager = recyclerView.layoutManager as GridLayoutManager?
                if (manager != null) {
                    val firstVisibleItem = manager.findFirstVisibleItemPosition()
                    val lastVisibleItem = manager.findLastVisibleItemPosition()
                    // The go-top button appears once an item past position 10 is visible and hides
                    // while any of the first four positions is visible. Between those points it
                    // keeps its current state.
                    if (lastVisibleItem > 10) {
                        requireView().findViewById<CircularImageView>(R.id.iv_go_top).visibility = View.VISIBLE
                    }
                    if (firstVisibleItem < 4) {
                        requireView().findViewById<CircularImageView>(R.id.iv_go_top).visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }

    override fun getExtras(bundle: Bundle) {

    }

    /**
     * The presenter observes this lifecycle and is attached to this view so that its callbacks
     * reach the show/set methods below.
     */
    override fun initPresenter() {
        mPresenter = HomePresenter()
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    /**
     * All five requests run at once and can finish in any order. Only the count decides when the
     * refresh ends.
     */
    override fun doAction() {
        doBannerAction()
        doRecommendAction()
        doGetCategoryAction()
        doGetLivingBannerAction()
        doGetLivingProductRecommendAction()
    }

    private fun doBannerAction() {
        mRequestCnt++
        val map = HttpUtil.createRequestParamMap("mall.banner.mallPositionBannerListApiService",
                CommonUtil.toJson(BannerReq(1)))
        mPresenter.getBannerAction(REQ_GET_BANNER, map)
    }

    private fun doRecommendAction() {
        mRequestCnt++
        val map = HttpUtil.createRequestParamMap("mall.index.mallIndexGetCommendProductApiService",
                null)
        mPresenter.getHotAction(REQ_GET_HOT, map)
    }

    private fun doGetCategoryAction() {
        mRequestCnt++
        val map = HttpUtil.createRequestParamMap("mall.category.mallGetAllCategoryListApiService",
                null)
        mPresenter.getHomeTabCategory(REQ_CATEGORY, map)
    }

    /**
     * Uses the same banner service as doBannerAction but a different request body, and its own
     * request code so the reply goes to setLivingBanner.
     */
    private fun doGetLivingBannerAction() {
        mRequestCnt++
        val map = HttpUtil.createRequestParamMap("mall.banner.mallPositionBannerListApiService",
                CommonUtil.toJson(CategoryBannerReq(3, BANNER_LIVING)))
        mPresenter.getLivingBanner(REQ_LIVING_BANNER, map)
    }

    private fun doGetLivingProductRecommendAction() {
        mRequestCnt++
        val map = HttpUtil.createRequestParamMap("mall.index.mallIndexGetActivityProductListApiService",
                CommonUtil.toJson(LivingProductReq(1, null, 1, 3)))
        mPresenter.getLivingProductRecommend(REQ_LIVING_PRODUCT_RECOMMEND, map)
    }

    /**
     * Runs only once the last outstanding request has answered. It then ends the pull-refresh
     * animation, keeps load-more off and redraws the adapter once for all the new data.
     */
    private fun refreshComplete() {
        if (mRequestCnt == 0) {
            requireView().findViewById<XRecyclerView>(R.id.recycler_view).refreshComplete()
            requireView().findViewById<XRecyclerView>(R.id.recycler_view).setNoMore(true)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun showBanner(bannerList: List<BannerResp>) {
        mRequestCnt--
        mAdapter.setBannerList(bannerList)
        refreshComplete()
    }

    override fun showHot(hotList: List<ProductBean>) {
        mRequestCnt--
        mAdapter.setRecommendList(hotList)
        refreshComplete()
    }

    /**
     * The list is rebuilt with a local home entry first, so server categories start at index 1.
     * setIndicator then rebuilds the strip and pages and resets the pager to page 0.
     */
    override fun setHomeTabCategory(mutableList: MutableList<CategoryBean>) {
        mRequestCnt--
        mHomeTab.clear()
        val homeCategoryBean = CategoryBean()
        homeCategoryBean.name = "首页"
        mHomeTab.add(homeCategoryBean)
        mHomeTab.addAll(mutableList)
        mAdapter.setTabItems(mHomeTab)
        setIndicator()
        refreshComplete()
    }

    /**
     * Only the first living banner is used. An empty list leaves the adapter's earlier banner
     * unchanged.
     */
    override fun setLivingBanner(bannerList: List<BannerResp>) {
        mRequestCnt--
        if (bannerList.isNotEmpty()) {
            mAdapter.setLivingBanner(bannerList[0])
        }
        refreshComplete()
    }

    override fun setLivingProductRecommend(list: List<ProductBean>) {
        mRequestCnt--
        mAdapter.setLivingProducts(list)
        refreshComplete()
    }

    /**
     * Failures also lower the count, so one failed request still lets the refresh finish. The
     * request code is not used here.
     */
    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        mRequestCnt--
        refreshComplete()
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        mRequestCnt--
        refreshComplete()
    }

    /**
     * Called from strip taps and from HomeAdapter through IndicatorClickImpl. It moves the
     * indicator by hand because no pager drives it.
     */
    override fun currentClick(position: Int) {
        requireView().findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
        requireView().findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(position, 0f, 0)
        // Tab 0 brings back the grid. The strip is hidden again only when the grid is near its
        // top.
        if (position == 0) { //首页
            requireView().findViewById<XRecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            requireView().findViewById<NoScrollViewPager>(R.id.view_pager).currentItem = 0
            requireView().findViewById<NoScrollViewPager>(R.id.view_pager).visibility = View.GONE
            val manager: GridLayoutManager? = requireView().findViewById<XRecyclerView>(R.id.recycler_view).layoutManager as GridLayoutManager?
            if (manager != null) {
                val firstVisibleItem = manager.findFirstVisibleItemPosition()
                if (firstVisibleItem <= 1) {
                    requireView().findViewById<LinearLayout>(R.id.ll_indicator).alpha = 0f
                }
            }
        } else {
            // Other tabs show the pager at the same index, which matches because mFragments
            // mirrors mHomeTab.
            requireView().findViewById<LinearLayout>(R.id.ll_indicator).alpha = 1f
            requireView().findViewById<NoScrollViewPager>(R.id.view_pager).visibility = View.VISIBLE
            requireView().findViewById<XRecyclerView>(R.id.recycler_view).visibility = View.GONE
            requireView().findViewById<NoScrollViewPager>(R.id.view_pager).currentItem = position
        }
    }

    /**
     * The fragment list must be rebuilt before setViewPager builds the pager adapter on it, and
     * page 0 is then chosen.
     */
    private fun setIndicator() {
        setIndicatorView()
        setViewPager()
        requireView().findViewById<NoScrollViewPager>(R.id.view_pager).currentItem = 0
    }

    /**
     * The cast assumes this fragment is hosted by MainActivity.
     */
    override fun goCategory() {
        val mainActivity = activity as MainActivity
        mainActivity.showCategory()
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    companion object {
        /**
         * The request codes tell apart which presenter call a result or failure belongs to.
         * PERMISSION_REQUEST_CODE is used for the camera permission request.
         */
        private const val PERMISSION_REQUEST_CODE = 1900
        private const val REQ_GET_BANNER = 1200
        private const val REQ_GET_HOT = 1201
        private const val REQ_CATEGORY = 1202
        private const val REQ_LIVING_BANNER = 1203
        private const val REQ_LIVING_PRODUCT_RECOMMEND = 1204
        private const val BANNER_LIVING = "直播专供"

        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
