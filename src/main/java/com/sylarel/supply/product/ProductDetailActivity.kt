/*
 * Shows one product's detail screen. The product arrives either as a parcelable or as a bare id.
 * The screen then asks the presenter for full detail, collection state, shop product count and
 * shop recommendations, and renders each result as the presenter calls back into the View methods.
 * Scroll position drives the fading top bar, the two-tab indicator and the go-to-top button, and
 * the description HTML goes into a WebView built at runtime. Spec selection, add to cart and buy
 * now all share one SKU popup. Its callback builds either an add-cart request or a one-item order
 * for the confirm-order screen, after checking the Hawk "login_token" key.
 */
package com.sylarel.supply.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.mallbase.widget.CircularImageView
import com.sylarel.mallbase.widget.MyScrollView
import com.sylarel.supply.MainActivity
import com.sylarel.supply.R
import com.sylarel.supply.SupplyApplication
import com.sylarel.supply.home.bean.ShoppingCartDataBean
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.AddCartReq
import com.sylarel.supply.http.bean.AddVisitReq
import com.sylarel.supply.http.bean.CartResp
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.http.bean.ProductDetail
import com.sylarel.supply.http.bean.ProductDetailReq
import com.sylarel.supply.http.bean.ProductFeatureResp
import com.sylarel.supply.http.bean.ProductStockReq
import com.sylarel.supply.http.bean.ShopProductReq
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.order.ConfirmOrderActivity
import com.sylarel.supply.product.bean.DetailBannerBean
import com.sylarel.supply.shop.ShopDetailActivity
import com.sylarel.supply.utils.CLog
import com.sylarel.supply.utils.ImageJavascriptInterface
import com.sylarel.supply.widget.ProductAttributeView
import com.sylarel.supply.widget.ProductDetailSelectSkuView
import com.sylarel.supply.widget.ProductRecommendDecoration
import com.sylarel.ywcommonview.browseimg.BrowseImgActivity
import com.sylarel.ywcommonview.widget.banner.BannerLayoutManager
import com.sylarel.ywcommonview.widget.banner.BannerPager
import com.sylarel.ywcommonview.widget.video.JCVideoPlayer
import com.netease.nim.uikit.api.custom.GoodsLinkUnSendAttachment
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_product_detail.*

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every clickable view registered in initView is routed through the single onClick below. The
 * presenter is created in initPresenter and reports results back through the
 * ProductDetailContract.View overrides.
 */
class ProductDetailActivity : BaseActivity<ProductDetailPresenter>(), ProductDetailContract.View, View.OnClickListener {

    /**
     * Stays null until getExtras reads the "data" parcelable or setProductDetail replaces it with
     * the server copy. Many methods dereference it with !!, so they may only run once it is set.
     */
    private var mProductBean: ProductBean? = null
    /**
     * Created at most once by initWebDetailData. The null check in setDetailData relies on this
     * field to avoid adding a second WebView when detail data is rendered again. onDestroy
     * detaches and destroys it.
     */
    private var mWebView: WebView? = null
    /**
     * Product id sent in the detail, collection, visit and cart requests. It comes from the
     * parcelable's id or from the "beanId" extra, and defaults to an empty string.
     */
    private var mBeanId: String = ""
    /**
     * Chooses between the delete and the add collection request in onClick. It changes only after
     * the server confirms, in setAddCollect, setDelCollect or setCollectionState.
     */
    private var mIsCollected: Boolean = false
    /**
     * Both popups and their content views are created lazily on first use and then reused for
     * every later show.
     */
    private var mSkuPop: PopupWindow? = null
    private var mAttributePop: PopupWindow? = null
    private var mSkuView: ProductDetailSelectSkuView? = null
    private var mAttributeView: ProductAttributeView? = null
    /**
     * Stock, price and image of the default selection, filled by setAttributeStockCount when
     * isDefault is true. They are handed to the SKU view only when that view is first created.
     */
    private var mDefaultAttributeStockCounts: Long = 0
    private var mDefaultPrice: Long = 0
    private var mDefaultAttributeImage: String? = null
    /**
     * Filled from the detail response and copied into the order item built by confirmOrder.
     */
    private var mCompanyName: String = ""
    /**
     * Set by doAction when no product is known yet, because the shop requests need baseCompanyId.
     * setProductDetail clears it and issues those requests exactly once.
     */
    private var mNeedRequestCompanyData: Boolean = false
    private lateinit var mBannerAdapter: ProductDetailBannerAdapter
    private lateinit var mAdapter: ProductDetailRecommendAdapter
    /**
     * Window height in pixels. A third of it is the fade distance of the top bar, and the full
     * value is the threshold for showing the go-to-top button.
     */
    private var mHeightPixels: Int = 0
    private var mStockCounts: Int = 0
    private var xOffSet: Float = 0f
    private var yOffSet: Float = 0f
    /**
     * Ensures the visit is reported at most once per activity instance. It is set only when the
     * request is actually sent.
     */
    private var mSendVisit: Boolean = false
    /**
     * Scroll y at which the indicator switches to the second tab. It is 0 until the ll_detail.post
     * below measures the real position.
     */
    private var mYScroolOffSet: Float = 0F
    /**
     * Wires listeners and sets up the indicator, the recommendation list and the banner. When a
     * product was passed in, it renders that product right away, before any network result
     * arrives.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_collection).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_up_to_shop).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_cart).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_buy).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_detail).setOnClickListener(this)
        findViewById<CircularImageView>(R.id.iv_go_top).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_selected_attribute).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_contact_seller).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_all).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_shop).setOnClickListener(this)
        findViewById<TextView>(R.id.btv_go_shop).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_download_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_shop_car).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_home).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_download_img_white).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_shop_car_white).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_home_white).setOnClickListener(this)

        // These equal 5dp and 3dp converted to pixels for the current screen density.
        xOffSet = CommonUtil.dip2px(this, 5f).toFloat()
        yOffSet = CommonUtil.dip2px(this, 3f).toFloat()
        setIndicator()

        mAdapter = ProductDetailRecommendAdapter(this)
        // The recommendations scroll horizontally. The decoration receives 15dp and 10dp converted
        // to pixels.
        rv_recommend.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_recommend.adapter = mAdapter
        rv_recommend.addItemDecoration(
            ProductRecommendDecoration(
                CommonUtil.dip2px(this, 15f),
                CommonUtil.dip2px(
                    this,
                    10f
                )
            )
        )

        banner_view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Setting the height to the window width keeps the banner square at full width.
        banner_view.layoutParams.height = CommonUtil.getWindowWidth(this)
        banner_view.layoutManager = BannerLayoutManager(this)
        // With a cache size of zero, banner item views scrolled off screen go straight to the
        // recycled pool and are rebound when they return.
        banner_view.setItemViewCacheSize(0)
        mBannerAdapter = ProductDetailBannerAdapter(this)
        // The video width matches the square banner's width.
        mBannerAdapter.setVideoWidth(CommonUtil.getWindowWidth(this))
        mBannerAdapter.setBannerClickImpl(object : ProductDetailBannerAdapter.BannerClickImpl {
            override fun bannerClick(position: Int) {
                startBrowse(position)
            }
        })
        // A passed-in bean is decoded with decodeJsonString before rendering. The server copy is
        // decoded separately in setProductDetail.
        mProductBean?.let {
            it.decodeJsonString()
            setDetailData()
        }
        mHeightPixels = CommonUtil.getWindowHeight(this)
        scroll_view.setOnScrollListener(object : MyScrollView.OnScrollListener {
            override fun onScrollchanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                val scroll_y = scroll_view.getScrollY();

                // Fraction of the fade distance already scrolled, clamped to 1. For example, with
                // a 1800 px window the distance is 600 px, so scrollY 300 gives 0.5 and anything
                // from 600 up gives 1.
                var diff = Math.min(scroll_y.toFloat() / (mHeightPixels / 3f), 1.0f);

                cl_top.alpha = diff
                // At exactly 0 the top bar is set to GONE rather than left as an invisible view.
                if (diff == 0F) {
                    cl_top.visibility = View.GONE
                } else {
                    cl_top.visibility = View.VISIBLE
                }
                // The floating icons fade opposite to the top bar. Once fully faded they become
                // GONE, so they no longer receive clicks.
                var rDiff = 1 - diff
                iv_download_img.alpha = rDiff
                iv_shop_car.alpha = rDiff
                iv_home.alpha = rDiff
                if (rDiff == 0F) {
                    iv_download_img.visibility = View.GONE
                    iv_shop_car.visibility = View.GONE
                    iv_home.visibility = View.GONE
                } else {
                    iv_download_img.visibility = View.VISIBLE
                    iv_shop_car.visibility = View.VISIBLE
                    iv_home.visibility = View.VISIBLE
                }
                // Selects the second tab once the scroll reaches the detail section. Until the
                // offset is measured it is 0, so any scroll position selects tab 1.
                if (scroll_y >= mYScroolOffSet) {
                    currentIndicator(1)
                } else {
                    currentIndicator(0)
                }
                // The go-to-top button shows only after scrolling more than one full screen
                // height.
                if (t > mHeightPixels) {
                    iv_go_top.visibility = View.VISIBLE
                } else {
                    iv_go_top.visibility = View.GONE
                }
            }

            override fun onTouchDown() {
            }

            override fun onTouchUp() {
            }
        })

        // Posting defers the read until after layout, when ll_detail.y holds its real position.
        // The 16dp margin is the same one currentClick uses when scrolling.
        ll_detail.post {
            mYScroolOffSet = ll_detail.y - CommonUtil.dip2px(this@ProductDetailActivity, 16F)
        }
    }

    /**
     * Builds a two-title CommonNavigator for the indicator. There is no ViewPager, so the
     * indicator is driven by hand through currentIndicator.
     */
    private fun setIndicator() {
        val titles = listOf("商品", "详情")
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter =
                ProductDetailIndicatorAdapter(this, titles)
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator

        findViewById<MagicIndicator>(R.id.indicator).setItemClickable(true)
    }

    /**
     * Declared internal so it can be called from outside this class within the module. Tab 0
     * scrolls to the top. Tab 1 scrolls to the detail section minus 16dp, which matches
     * mYScroolOffSet, so the scroll listener keeps tab 1 selected after the scroll.
     */
    internal fun currentClick(position: Int) {
        currentIndicator(position)
        if (position == 0) {
            scroll_view.smoothScrollTo(0, 0)
        } else {
            scroll_view.smoothScrollTo(ll_detail.x.toInt(), ll_detail.y.toInt() - CommonUtil.dip2px(this, 16F))
        }
    }

    /**
     * Calls onPageSelected and onPageScrolled with a zero offset, as a settled pager would, so the
     * indicator lands exactly on the given tab.
     */
    private fun currentIndicator(position: Int) {
        findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
        findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(position, 0F, 0)
    }

    /**
     * Back presses are consumed in this order: a video player that handles back, then the
     * attribute popup, then the SKU popup. Only when none of these apply does the activity close.
     */
    override fun onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return
        }
        if (mAttributePop?.isShowing == true) {
            mAttributePop?.dismiss()
            return
        }
        if ((mSkuPop?.isShowing == true) && (mSkuView != null)) {
            mSkuPop?.dismiss()
            return
        }
        super.onBackPressed()
    }

    /**
     * Can run twice: once from initView with a passed-in bean and again from setProductDetail. The
     * text and banner are set each time, but the WebView is created only the first time detail
     * HTML is present.
     */
    private fun setDetailData() {
        setDetailCommonData()
        setDetailBannerData()
        if (mProductBean?.detail != null && mWebView == null) {
            initWebDetailData()
        }
    }

    private fun setDetailCommonData() {
        findViewById<TextView>(R.id.tv_name).setText(mProductBean?.name)
        findViewById<TextView>(R.id.tv_sub_title).setText(mProductBean?.name)
        // Prices are stored in hundredths, so a retailPrice of 1990 becomes 19.9 before
        // formatting.
        findViewById<TextView>(R.id.tv_price).setText(CommonUtil.getFormatString(mProductBean?.retailPrice!!.div(100f)))
        // A null freight shows the no-freight string. Otherwise freight is divided by 100 in the
        // same way as the price.
        val freightPrice = if (mProductBean?.freight == null) {
            getString(R.string.product_no_freight)
        } else {
            CommonUtil.getFormatString2(mProductBean?.freight!!.div(100f))
        }

        findViewById<TextView>(R.id.tv_price_freight).setText(getString(R.string.product_detail_freight, freightPrice))
        findViewById<TextView>(R.id.tv_sales).setText(
            getString(
                R.string.product_sell_total, mProductBean?.sellCounts
                    ?: 0L
            )
        )
        // Shows 0 until setProductDetail fills mStockCounts.
        findViewById<TextView>(R.id.tv_in_stock).setText(
            getString(
                R.string.product_detail_stock, mStockCounts.toString()
            )
        )
    }

    /**
     * The first slide is a video (type 1) when mallVideo is set, with the compressed cover as its
     * image and the video as subUrl. Otherwise the first slide is the cover image (type 0).
     * goodsPics are then appended starting at index 1, so four pictures give four slides.
     */
    private fun setDetailBannerData() {
        val dataBeans = ArrayList<DetailBannerBean>()
        if (!mProductBean?.mallVideo.isNullOrEmpty()) {
            val detailBannerBean = DetailBannerBean()
            detailBannerBean.url = mProductBean!!.getProductCoverWithCompress(700)
            detailBannerBean.subUrl = mProductBean!!.mallVideo!!
            detailBannerBean.type = 1
            detailBannerBean.title = mProductBean!!.name!!
            dataBeans.add(detailBannerBean)
        } else {
            val detailBannerBean = DetailBannerBean()
            detailBannerBean.url = mProductBean!!.getProductCoverWithCompress(700)
            detailBannerBean.type = 0
            dataBeans.add(detailBannerBean)
        }
        // With zero or one picture, only the first slide is shown.
        if (mProductBean!!.goodsPics.size >= 2) {
            for (i in 1 until mProductBean!!.goodsPics.size) {
                val detailBannerBean = DetailBannerBean()
                detailBannerBean.url = mProductBean!!.goodsPics.get(i) + CommonUtil.getCompressImageSize(700)
                detailBannerBean.type = 0
                dataBeans.add(detailBannerBean)
            }
        }

        mBannerAdapter.addDatas(dataBeans)
        banner_view.setBannerAdapter(mBannerAdapter)
        // The counter label uses the goodsPics count, not the slide count.
        tv_banner.text = "1/" + mProductBean!!.goodsPics.size

        banner_view.addOnPageChangeListener(object : BannerPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // The pager position is reduced modulo the picture count. For example, with 4
                // pictures position 6 gives realPosition 2, and the label reads "3/4".
                val realPosition = position % mProductBean!!.goodsPics.size
                mBannerAdapter.setNeedReStart(true,
                    realPosition - 1
                )
                tv_banner.text = "" + (realPosition + 1) + "/" + mProductBean?.goodsPics?.size
            }
        })
    }

    /**
     * Opens the full-screen browser on all goodsPics with the 700 compression suffix, starting at
     * the tapped banner position. overridePendingTransition(0, 0) removes the transition
     * animation.
     */
    private fun startBrowse(pos: Int) {
        val intent = Intent(this, BrowseImgActivity::class.java)
        val goodsPics = ArrayList<String>()
        for (pic in mProductBean!!.goodsPics) {
            goodsPics.add(pic + CommonUtil.getCompressImageSize(700))
        }
        intent.putExtra("imgs", goodsPics)
        intent.putExtra("index", pos)
        startActivity(intent)
        this.overridePendingTransition(0, 0)
    }

    /**
     * Builds the description WebView in code and constrains it full width below tv_sub_title
     * inside cl_content. The HTML wrapper's CSS scales images to full width, justifies the text
     * and hides an empty paragraph that directly follows an image wrapper.
     */
    private fun initWebDetailData() {
        mWebView = WebView(this)
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToBottom = R.id.tv_sub_title
        val data =
            "<html><meta charset=\"UTF-8\">\n" +
                    "<header>\n" +
                    "<style type=\"text/css\">\n" +
                    "img{ width:100%;height:auto}\n" +
                    "body{font-size: 15px;color:#868686;text-align: justify;}\n" +
                    ".image-wrap img{ display: block; }\n" +
                    ".image-wrap+p:empty{ display: none ; }\n" +
                    "</style>\n" + "</header>\n" + "<body>\n" + "${mProductBean?.detail}" + "</body>\n" + "</html>"
        // JavaScript is enabled so page scripts can call the interface registered below under the
        // name "addJsCallBack". That interface holds the image URLs extracted from the same HTML.
        mWebView?.settings?.javaScriptEnabled = true
        mWebView?.settings?.loadWithOverviewMode = true
        if (mWebView != null) {
            val list = CommonUtil.returnImageUrlsFromHtml(data)
            mWebView?.addJavascriptInterface(ImageJavascriptInterface(this, list), "addJsCallBack")
        }
        mWebView?.webViewClient = DetailWebViewClient()
        // The HTML is loaded as inline data with no base URL.
        mWebView?.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
        cl_content.addView(mWebView, layoutParams)
    }

    /**
     * A "data" parcelable takes precedence and supplies the id as well. Otherwise only the
     * "beanId" string is read, defaulting to empty, and the product itself waits for the detail
     * response.
     */
    override fun getExtras(bundle: Bundle) {
        if (bundle.containsKey("data")) {
            mProductBean = bundle.getParcelable("data")
            mBeanId = mProductBean?.id.toString()
        } else {
            mBeanId = bundle.getString("beanId", "")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_product_detail

    /**
     * The presenter is attached to this view and registered as a lifecycle observer.
     */
    override fun initPresenter() {
        mPresenter = ProductDetailPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }
    /**
     * Sticky subscription, so a type-1024 message posted before this activity registered is still
     * delivered on registration. Both calls check the login token themselves, which makes this a
     * no-op when the user is logged out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1, sticky = true)
    fun onReceiveMsg(message: EventMessage) {
        if (message.type == 1024) {
            getCollectState()
            sendAddVisit()
        }
    }

    /**
     * Its result returns through setProductDetail or setNoProductView.
     */
    private fun getDetailData() {
        val raw =
            HttpUtil.createRequestParamMap("mall.product.mallProductDetailApiService", CommonUtil.toJson(ProductDetailReq(mBeanId)))

        mPresenter?.getProductDetail(HttpConstant.PRODUCT_DETAIL_CODE, raw)
    }

    /**
     * Skipped when the user is logged out. The answer arrives in setCollectionState.
     */
    private fun getCollectState() {
        if (Hawk.get<String>("login_token").isNullOrEmpty()) {
            return
        }
        val raw = HttpUtil.createRequestParamMap(
            "mall.collect.mallCollectBooleanCollectApiService",
            CommonUtil.toJson(ProductDetailReq(mBeanId))
        )
        mPresenter?.checkCollection(HttpConstant.PRODUCT_DETAIL_COLLECT_STATE_CODE, raw)
    }

    private fun getShopProductCnt() {
        // Only the company id is filled in. The count arrives in setShopProductCnt.
        val productReq = ShopProductReq(mProductBean?.baseCompanyId.toString(), null, null, null, null, null, null)
        val raw = HttpUtil.createRequestParamMap("mall.shop.getCompanyProductCounts", CommonUtil.toJson(productReq))
        mPresenter?.getShopProductCnt(HttpConstant.SHOP_PRODUCT_CNT_CODE, raw)
    }

    private fun getRecommendData() {
        // The recommendation list is requested with the literal code 5000 and arrives in
        // setShopRecommend.
        val dataBean = ShopProductReq(mProductBean?.baseCompanyId.toString(), 2, null, null, null, 1, 9)
        val raw = HttpUtil.createRequestParamMap("mall.shop.getCompanyProductsListApiService", CommonUtil.toJson(dataBean))
        mPresenter?.getShopRecommend(5000, raw)
    }

    /**
     * Detail, collection state and visit are always requested. The two shop requests need
     * baseCompanyId, so they run now only when a product was passed in; otherwise they wait for
     * setProductDetail.
     */
    override fun doAction() {
        getDetailData()
        getCollectState()
        sendAddVisit()
        if (mProductBean != null) {
            mNeedRequestCompanyData = false
            getShopProductCnt()
            getRecommendData()
        } else {
            mNeedRequestCompanyData = true
        }
    }

    /**
     * Because mSendVisit is set only after sending, a call made while logged out leaves it false.
     * A later type-1024 message can then still report the visit.
     */
    private fun sendAddVisit() {
        if (!Hawk.get<String>("login_token").isNullOrEmpty() && !mSendVisit) {
            val raw = HttpUtil.createRequestParamMap("mall.visit.mallAddVisitProductApiService", HttpUtil.toJson(
                AddVisitReq(mBeanId)))
            mPresenter?.addVisitAction(HttpConstant.ADD_VISIT_CODE, raw)
            mSendVisit = true
            CLog.i("========sendAddVisit============")
        }
    }

    /**
     * Shows the not-logged-in toast, then opens the login screen without finishing this one.
     */
    private fun goLoginPage() {
        CommonUtil.showToast(this, R.string.no_login_notice)
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_share -> {
                val intent = Intent(this, ProductShareActivity::class.java)
                intent?.putExtra("data", mProductBean)
                startActivity(intent)
            }
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_collection -> {
                // Collecting requires login. The icon is not toggled here; it changes only when
                // the presenter confirms through setAddCollect or setDelCollect.
                if (Hawk.get<String>("login_token").isNullOrEmpty()) {
                    goLoginPage()
                    return
                }
                if (mIsCollected) {
                    val raw = HttpUtil.createRequestParamMap(
                        "mall.collect.mallCollectDeleteCollectApiService",
                        CommonUtil.toJson(ProductDetailReq(mBeanId))
                    )
                    mPresenter?.deleteCollectState(HttpConstant.PRODUCT_DETAIL_DEL_COLLECT_CODE, raw)
                } else {
                    val raw = HttpUtil.createRequestParamMap(
                        "mall.collect.mallCollectAddCollectApiService",
                        CommonUtil.toJson(ProductDetailReq(mBeanId))
                    )
                    mPresenter?.updateCollectState(HttpConstant.PRODUCT_DETAIL_UPDATE_COLLECT_CODE, raw)
                }
            }
            R.id.tv_up_to_shop -> {
                CommonUtil.showToast(this, R.string.coming_soon)
            }
            // Mode 1 adds to cart, mode 2 buys directly, and mode 0 (tv_selected_attribute) lets
            // the SKU view choose between them.
            R.id.tv_add_cart -> {
                showSkuPop(1)
            }
            R.id.tv_buy -> {
                showSkuPop(2)
            }
            R.id.tv_contact_seller -> {
                // Chat requires both a login token and SupplyApplication.nim_init. The peer
                // account is the product uid prefixed with "spyyx_", and nothing happens when uid
                // is null.
                if (Hawk.get<String>("login_token").isNullOrEmpty() || !SupplyApplication.nim_init) {
                    goLoginPage()
                    return
                }
                mProductBean?.uid?.let {
                    goImChat("spyyx_$it")
                }
            }
            R.id.iv_go_top -> {
                scroll_view.smoothScrollTo(0, 0)
            }
            R.id.tv_selected_attribute -> {
                showSkuPop(0)
            }
            // Same shop screen as the plain shop buttons below, with the extra "current" set to 1.
            R.id.tv_go_all -> {
                val shopIntent = Intent(this, ShopDetailActivity::class.java)
                shopIntent.putExtra("shopId", mProductBean?.baseCompanyId.toString())
                shopIntent.putExtra("current", 1)
                startActivity(shopIntent)
            }
            R.id.btv_go_shop, R.id.tv_go_shop -> {
                val shopIntent = Intent(this, ShopDetailActivity::class.java)
                shopIntent.putExtra("shopId", mProductBean?.baseCompanyId.toString())
                startActivity(shopIntent)
            }
            // Opens the download screen only when the product has at least one picture.
            R.id.iv_download_img_white, R.id.iv_download_img -> {
                if (mProductBean != null && mProductBean?.goodsPics?.isNotEmpty() == true) {
                    val intent = Intent(this, ImageDownloadActivity::class.java)
                    intent.putExtra("data", mProductBean?.goodsPics)
                    intent.putExtra("name", mProductBean?.name)
                    startActivity(intent)
                }
            }
            R.id.iv_home_white, R.id.iv_home -> {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
            }
            // The cart opens inside MineCommonActivity, selected by the "shopcart" page type.
            R.id.iv_shop_car_white, R.id.iv_shop_car -> {
                val intent = Intent(this, MineCommonActivity::class.java)
                intent.putExtra("setting_page_type", "shopcart")
                startActivity(intent)
            }
            R.id.cl_detail -> {
                showAttributePop()
            }
        }
    }

    /**
     * Builds a goods-link attachment from the first picture as cover, the retail price as stored
     * (in hundredths) as factoryPrice, the product id as link and the name as title. It is wrapped
     * in a P2P custom message and passed to the chat screen opened for the account.
     */
    private fun goImChat(account: String) {
        val attachment = GoodsLinkUnSendAttachment()
        attachment.setLinkUrl(mProductBean?.id.toString())
        attachment.cover = mProductBean?.goodsPics?.get(0)!!
        attachment.factoryPrice = mProductBean?.retailPrice!!
        attachment.title = mProductBean?.name
        val imMessage: IMMessage = MessageBuilder.createCustomMessage(account, SessionTypeEnum.P2P, attachment)
        NimUIKitImpl.startChattingFromDetail(this, account, imMessage);
    }

    /**
     * Does nothing before a product is known. The dismiss callback and the property list are set
     * on every show, so the popup always reflects the current bean. iv_back serves only as the
     * anchor for the full-screen popup placed at the bottom.
     */
    private fun showAttributePop() {
        if (mProductBean == null) {
            return
        }
        if (mAttributeView == null) {
            mAttributeView = ProductAttributeView(this)
        }

        if (mAttributePop == null) {
            mAttributePop = PopupWindow(mAttributeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        mAttributeView?.setAttributeDismiss(object : ProductAttributeView.AttributeDismissImpl {
            override fun dismiss() {
                mAttributePop?.dismiss()
            }
        })
        mAttributeView?.setAttributeInfo(mProductBean!!.propertyList)
        mAttributePop?.isOutsideTouchable = true
        mAttributePop?.showAtLocation(
            findViewById<ImageView>(R.id.iv_back),
            Gravity.BOTTOM,
            0, 0
        )
    }

    /**
     * @param addCart 0 选择商品规格，1 添加购物车，2 立即购买
     */
    private fun showSkuPop(addCart: Int) {
        // No popup opens before a product is known.
        if (mProductBean == null) {
            return
        }
        if (mSkuView == null) {
            mSkuView = ProductDetailSelectSkuView(this)
            // SKU data is set only when the view is first created, using whatever default stock,
            // price and image are known at that moment. Later values reach the view through
            // setCurrentAttributeStockCount while the popup is showing.
            mSkuView?.setSKUInfos(mProductBean!!, mDefaultAttributeStockCounts, mDefaultPrice, mDefaultAttributeImage)
        }

        if (mSkuPop == null) {
            mSkuPop = PopupWindow(mSkuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Focusable with INPUT_METHOD_NEEDED so the view's input can bring up the keyboard.
            // ADJUST_PAN pans the window instead of resizing it.
            mSkuPop?.isFocusable = true
            mSkuPop?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            mSkuPop?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        }
        mSkuView?.setShowType(addCart != 0)
        // The callback is replaced on every show so that it captures the current addCart mode.
        mSkuView?.setSkuPopImpl(object : ProductDetailSelectSkuView.SkuPopImpl {
            override fun selectSku(
                attrItems: MutableList<ProductBean.PfwnVoList>,
                selectDatas: SparseArray<ProductBean.PfwnVo>, quantity: Int, price: Long, image: String?, buy: Boolean?
            ) {
                // Login is checked when the user confirms, not when the popup opens. The early
                // return skips the dismiss, so the popup stays open behind the login screen.
                if (Hawk.get<String>("login_token").isNullOrEmpty()) {
                    goLoginPage()
                    return
                }
                when (addCart) {
                    0 -> {
                        // In mode 0 the view's buy flag picks the action and must not be null.
                        if (buy!!) {
                            confirmOrder(attrItems, selectDatas, quantity, price, image)
                        } else {
                            addCartAction(attrItems, selectDatas, quantity, price, image)
                        }
                    }
                    1 -> {
                        addCartAction(attrItems, selectDatas, quantity, price, image)
                    }
                    2 -> {
                        confirmOrder(attrItems, selectDatas, quantity, price, image)
                    }
                }
                mSkuPop?.dismiss()
            }

            // Builds a comma-joined feature id list with one entry per attribute group. A group
            // with no selection contributes its parent id. For example, with three groups and
            // selections only at 0 and 2, the list is "a,P,c". The stock answer arrives in
            // setAttributeStockCount with isDefault false.
            override fun checkSkuHasStock(
                attrItems: MutableList<ProductBean.PfwnVoList>,
                selectDatas: SparseArray<ProductBean.PfwnVo>
            ) {
                var featureIds = StringBuilder()
                for (i in 0 until attrItems.size) {
                    // selectDatas is keyed by group index, so a missing key means nothing is
                    // selected in that group.
                    val pfwnVo = selectDatas[i]
                    if (pfwnVo == null) {
                        featureIds.append(attrItems[i].parent!!.id)
                        featureIds.append(",")
                    } else {
                        featureIds.append(pfwnVo.id)
                        featureIds.append(",")
                    }
                }
                val ids = featureIds.toString().removeSuffix(",")
                getProductStock(ids, false)
            }

            // Browses only the SKU image. A null image is passed as an empty string.
            override fun startBrowse(image: String?) {
                val intent = Intent(this@ProductDetailActivity, BrowseImgActivity::class.java)
                val goodsPics = ArrayList<String>()
                goodsPics.add(image ?: "")
                intent.putExtra("imgs", goodsPics)
                intent.putExtra("index", 0)
                startActivity(intent)
                overridePendingTransition(0, 0)
            }

            // The keyboard is hidden before the popup closes.
            override fun dismiss() {
                mSkuView?.hideSoftKeyboard()
                mSkuPop?.dismiss()
            }
        })
        // The quantity view is reset on every open, so a quantity from a previous session is not
        // carried over.
        mSkuView?.resetQuantityView()
        mSkuPop?.isOutsideTouchable = true
        mSkuPop?.showAtLocation(
            findViewById<ImageView>(R.id.iv_back),
            Gravity.BOTTOM,
            0, 0
        )
    }

    /**
     * Joins the feature ids and the property labels with the same parent fallback used by
     * checkSkuHasStock, shows the labels in tv_selected_attribute and sends an add-cart request.
     * Price and quantity come from the SKU callback. The image falls back to the first product
     * picture. Success is reported through addCartSuccess.
     */
    private fun addCartAction(
        attrItems: MutableList<ProductBean.PfwnVoList>, selectDatas: SparseArray<ProductBean.PfwnVo>,
        quantity: Int, price: Long, image: String?
    ) {
        var featureIds = StringBuilder()
        var tvAttr = StringBuilder()
        for (i in 0 until attrItems.size) {
            val pfwnVo = selectDatas[i]
            if (pfwnVo == null) {
                featureIds.append(attrItems[i].parent!!.id)
                featureIds.append(",")
                tvAttr.append(attrItems[i].parent!!.property)
                tvAttr.append(" ")
            } else {
                featureIds.append(pfwnVo.id)
                featureIds.append(",")
                tvAttr.append(pfwnVo.property)
                tvAttr.append(" ")
            }
        }
        tv_selected_attribute.text = tvAttr.toString()
        val attrReq = AddCartReq()
        attrReq.companyId = mProductBean?.baseCompanyId.toString()
        var mallImage: String? = image

        if (CommonUtil.isEmpty(image)) {
            mallImage = mProductBean?.goodsPics?.get(0)
        }
        attrReq.mallPics = mallImage
        attrReq.title = mProductBean?.name
        attrReq.vpId = mProductBean?.id
        attrReq.quantity = quantity
        attrReq.price = price
        attrReq.priceUnit = mProductBean?.priceUnit
        attrReq.promise = mProductBean?.promise
        if (featureIds.isNotEmpty()) {
            // Drops the trailing comma, so "12,34," becomes "12,34". When there are no groups,
            // productFeatures is left unset.
            val ids = featureIds.substring(0, featureIds.lastIndex)
            attrReq.productFeatures = ids
        }
        CLog.i(CommonUtil.toJson(attrReq))

        val raw =
            HttpUtil.createRequestParamMap("mall.order.addMallOrderEntryBillApiService", CommonUtil.toJson(attrReq))
        mPresenter?.addCart(HttpConstant.CART_ADD_CODE, raw)
    }

    /**
     * Packs the selection into the cart data shape: one shop holding one item. Each group adds a
     * parent/child pair to fpvonames, where child is null if nothing was chosen in that group. The
     * list is passed to the confirm-order screen under request code 1767.
     */
    private fun confirmOrder(
        attrItems: MutableList<ProductBean.PfwnVoList>,
        selectDatas: SparseArray<ProductBean.PfwnVo>,
        quantity: Int,
        price: Long,
        image: String?
    ) {
        run {
            var dataList = ArrayList<ShoppingCartDataBean.DataBean>()
            var shopItem = ShoppingCartDataBean.DataBean()
            shopItem.companyId = mProductBean?.baseCompanyId.toString()
            shopItem.companyName = mCompanyName

            var dataBean = ArrayList<CartResp>()
            var goods = CartResp()
            goods.vpId = mProductBean?.id.toString()
            goods.title = mProductBean?.name
            goods.quantity = quantity
            goods.companyId = mProductBean?.baseCompanyId.toString()
            goods.companyName = mCompanyName
            goods.mallPics =
                if (CommonUtil.isEmpty(image)) mProductBean?.goodsPics?.get(0) else image
            goods.price = price
            goods.fpvonames = ArrayList()
            goods.promise = mProductBean?.promise
            var featureIds = StringBuilder()
            var tvAttr = StringBuilder()
            for (i in 0 until attrItems.size) {
                val fpVoName = CartResp.FpvoNames()
                val pfwnVo = selectDatas[i]
                if (pfwnVo == null) {
                    featureIds.append(attrItems[i].parent!!.id)
                    featureIds.append(",")
                    tvAttr.append(attrItems[i].parent!!.property)
                    tvAttr.append(" ")
                } else {
                    featureIds.append(pfwnVo.id)
                    featureIds.append(",")
                    tvAttr.append(pfwnVo.property)
                    tvAttr.append(" ")
                }
                fpVoName.parent = attrItems[i].parent
                fpVoName.child = pfwnVo
                goods.fpvonames.add(fpVoName)
            }
            tv_selected_attribute.text = tvAttr.toString()
            // removeSuffix leaves an empty string when there are no attribute groups.
            goods.productFeatures = featureIds.toString().removeSuffix(",")
            dataBean.add(goods)
            shopItem.goods = dataBean
            dataList.add(shopItem)
            CLog.i(CommonUtil.toJson(dataList))

            val intent = Intent(this, ConfirmOrderActivity::class.java)
            intent.putExtra("data", dataList)
            startActivityForResult(intent, 1767)
        }
    }

    /**
     * A successful order (RESULT_OK for request 1767) also closes this detail screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1767 == requestCode && Activity.RESULT_OK == resultCode) {
            finish()
        }
    }

    /**
     * Replaces any passed-in bean with the server's mpsv, decoded first and given the pfwnvoList.
     * It then re-renders, picks the default SKU, issues any deferred shop requests exactly once
     * and fills the shop header.
     */
    override fun setProductDetail(productDetail: ProductDetail) {
        mCompanyName = productDetail.companyName
        mStockCounts = productDetail.stockCounts
        productDetail.mpsv.decodeProductDetailInfo()
        mProductBean = productDetail.mpsv
        mProductBean?.pfwnvoList = productDetail.pfwnvoList
        setDetailData()
        setDefaultSelect()
        if (mNeedRequestCompanyData) {
            mNeedRequestCompanyData = false
            getShopProductCnt()
            getRecommendData()
        }
        findViewById<TextView>(R.id.tv_shop_name).text = mCompanyName
        // The shop logo is circle-cropped, cached on disk and in memory, and shows a placeholder
        // while loading.
        val options = RequestOptions.circleCropTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)
            .priority(Priority.NORMAL)
            .placeholder(R.drawable.img_default)
        Glide.with(this)
            .load(productDetail.companyLogo)
            .apply(options)
            .dontAnimate()
            .into(findViewById<ImageView>(R.id.shop_logo))
    }

    /**
     * Hides the content, the bottom bar and the floating icons. The empty view's button closes the
     * screen.
     */
    override fun setNoProductView() {
        empty_view.visibility = View.VISIBLE
        empty_view.setEmptyView(getString(R.string.back_home), View.OnClickListener {
            finish()
        })
        scroll_view.visibility = View.GONE
        ll_bottom.visibility = View.GONE
        iv_back.visibility = View.GONE
        iv_download_img.visibility = View.GONE
        iv_shop_car.visibility = View.GONE
        iv_home.visibility = View.GONE

    }
    /**
     * For each attribute group, picks the first child, or the parent when the group has no
     * children. It shows their labels and requests stock for that combination with isDefault true.
     * For example, groups [color: red, blue] and [size: none] give labels "red P " and ids
     * "red,P".
     */
    private fun setDefaultSelect() {
        var attrs = StringBuilder()
        var ids = StringBuilder()
        for (i in 0 until mProductBean!!.pfwnvoList.size) {
            if (mProductBean!!.pfwnvoList[i].child.isNullOrEmpty()) {
                val parent = mProductBean!!.pfwnvoList[i].parent
                attrs.append(parent?.property)
                attrs.append(" ")
                ids.append(mProductBean!!.pfwnvoList[i].parent?.id)
                ids.append(",")
            } else {
                val parent = mProductBean!!.pfwnvoList[i].child[0]
                attrs.append(parent.property)
                attrs.append(" ")
                ids.append(mProductBean!!.pfwnvoList[i].child[0].id)
                ids.append(",")
            }
        }
        tv_selected_attribute.text = attrs.toString()
        getProductStock(ids.toString().removeSuffix(","), true)
    }

    /**
     * Reflects the server state without posting an event, unlike the add and delete callbacks
     * below.
     */
    override fun setCollectionState(collect: Boolean) {
        mIsCollected = collect
        setCollectionStateView(mIsCollected)
    }

    /**
     * Switches both the label and the top drawable together.
     */
    private fun setCollectionStateView(collect: Boolean) {
        if (collect) {
            findViewById<TextView>(R.id.tv_collection).setText(R.string.product_detail_collectioned)
            findViewById<TextView>(R.id.tv_collection)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.ic_product_collection, 0,
                    0
                )
        } else {
            findViewById<TextView>(R.id.tv_collection).setText(R.string.product_detail_collection)
            findViewById<TextView>(R.id.tv_collection)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.ic_product_un_collection,
                    0, 0
                )
        }
    }

    /**
     * After a confirmed add or delete, a sticky 2020 event is posted so other screens learn of the
     * change.
     */
    override fun setAddCollect() {
        mIsCollected = true
        setCollectionStateView(mIsCollected)
        sendCollectStateChangeEvent()
    }

    override fun setDelCollect() {
        mIsCollected = false
        setCollectionStateView(mIsCollected)
        sendCollectStateChangeEvent()
    }

    override fun setShopProductCnt(cnt: Int) {
        findViewById<TextView>(R.id.tv_shop_all_notice).text =
            getString(R.string.product_detail_shop_all_with_num, cnt)
    }

    /**
     * Recommendations are handed straight to the adapter.
     */
    override fun setShopRecommend(data: MutableList<ProductBean>) {
        mAdapter.addRecommendList(data)
    }

    /**
     * After the toast, a sticky 1900 event is posted for cart listeners.
     */
    override fun addCartSuccess() {
        CommonUtil.showToast(this, R.string.product_detail_add_cart_success)
        val eventMessage = EventMessage()
        eventMessage.type = 1900
        EventBus.getDefault().postSticky(eventMessage)
    }

    /**
     * Default results are stored for the SKU view's first creation. While the popup is showing,
     * the new amount and price are pushed to it, along with the picture; a picture that is not an
     * http URL is replaced by the product cover.
     */
    override fun setAttributeStockCount(productFeatureResp: ProductFeatureResp, isDefault: Boolean) {
        if (isDefault) {
            mDefaultAttributeStockCounts = productFeatureResp.amount
            mDefaultPrice = productFeatureResp.price
            mDefaultAttributeImage = productFeatureResp.picture
        }
        CLog.i("${productFeatureResp.picture} : ${isHttpImage(productFeatureResp.picture)}")

        if (mSkuPop?.isShowing == true) {
            mSkuView?.setCurrentAttributeStockCount(productFeatureResp.amount,
                productFeatureResp.price, if (!isHttpImage(productFeatureResp.picture)) mProductBean?.cover!! else productFeatureResp.picture!!)
        }
    }

    /**
     * Returns true only for a non-empty string starting with "http", which covers "https" as well.
     */
    private fun isHttpImage(picture: String?): Boolean {
        if (picture.isNullOrEmpty()) {
            return false
        }
        if (picture!!.startsWith("http")) {
            return true
        }
        return false
    }

    /**
     * After the superclass call, the WebView is detached from its parent, blanked, stripped of its
     * clients and destroyed, and the field is cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        mWebView?.let {
            val parent = it.parent as ViewGroup
            parent.removeView(it)
            it.removeAllViews()
            it.loadUrl("about:blank")
            it.stopLoading()
            it.webChromeClient = null
            it.webViewClient = null
            it.destroy()
            mWebView = null
        }
    }

    /**
     * Type 2020 is posted sticky, so a subscriber registered later still receives the latest
     * collection change.
     */
    private fun sendCollectStateChangeEvent() {
        val eventMessage = EventMessage()
        eventMessage.type = 2020
        EventBus.getDefault().postSticky(eventMessage)
    }

    /**
     * Requests stock for the product id and the comma-joined feature ids. isDefault is passed
     * through the presenter unchanged to setAttributeStockCount.
     */
    private fun getProductStock(features: String, isDefault: Boolean) {
        val raw = HttpUtil.createRequestParamMap(
            "mall.product.getMallProductFeaturesStockCountApiService",
            CommonUtil.toJson(ProductStockReq(mProductBean?.id.toString(), features))
        )
        CLog.i(CommonUtil.toJson(ProductStockReq(mProductBean?.id.toString(), features)))
        mPresenter?.getStockAction(HttpConstant.PRODUCT_STOCK_CODE, raw, isDefault)
    }
}
