/*
 * Shows one shop's detail screen, identified by the "shopId" extra. On start it requests the shop
 * info and product count, and the follow state when a login token is stored. The presenter answers
 * through the view callbacks, which fill the header, build the two pager tabs and set the follow
 * button. Clicks on the bottom bar and header open other screens, start a chat, toggle following
 * or open a share popup. The popup is inflated once and reused, and its clicks go back through the
 * same onClick. The share bitmap comes from the presenter or a bundled drawable and is recycled in
 * onDestroy.
 */
package com.sylarel.supply.shop

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.tabs.TabLayout
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.SupplyApplication
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.ShopInfoResp
import com.sylarel.supply.http.bean.ShopProductReq
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.account.CommonFragmentAdapter
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.utils.WxShareUtils
import com.sylarel.supply.widget.ShopDetailHonerView
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_shop_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShopDetailActivity : BaseActivity<ShopDetailPresenter>(), View.OnClickListener, ShopDetailContract.View {
    /**
     * Scratch holder, reassigned to whichever tab view is being styled; it never keeps a lasting
     * link to one tab.
     */
    private var mViewHolder: TabViewHolder? = null
    /**
     * Index of the tab shown first, read from the "current" extra; 0 selects the home page.
     */
    private var mCurrent = 0
    private var mShopId = ""
    /**
     * Seller uid as text, empty until setShopInfo runs; a chat click does nothing while it is
     * empty.
     */
    private var mShopSellerId = ""
    private var mShopLogo: String? = null
    private var mShopName: String = ""
    /**
     * Mirrors the last answer passed to setShopFollowState and chooses between the follow and
     * unfollow request in operationFollow.
     */
    private var mFollowed = false
    /**
     * Filled asynchronously by setBitMap, or by a drawable fallback in shareToWx; recycled in
     * onDestroy.
     */
    private var mShareBitmap: Bitmap? = null
    private var mSelectTab = 0
    private var mPopView: View? = null
    private var mPopupWindow: PopupWindow? = null
    private var mLlContent: LinearLayout? = null
    /**
     * Pager pages in tab order: index 0 is the shop home, index 1 is all products;
     * setCustomTabView labels them in the same order.
     */
    private val mFragment: ArrayList<Fragment> = ArrayList()
    private val mFactoryPics: ArrayList<String> = ArrayList()
    private var mShopMessage: String? = null

    override fun initPresenter() {
        mPresenter = ShopDetailPresenter()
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

        ll_shop_detail_bottom_chat.setOnClickListener(this)
        ll_shop_detail_bottom_category.setOnClickListener(this)
        ll_shop_detail_bottom_info.setOnClickListener(this)
        tv_shop_detail_top_share.setOnClickListener(this)
        tv_shop_detail_top_goto_focus.setOnClickListener(this)
        et_shop_detail_top_search_entrance.setOnClickListener(this)

        // The fragments get whatever mShopId holds right now, so the id from getExtras reaches
        // them only if getExtras has already run.
        mFragment.add(ShopHomeFragment.newInstance(mShopId))
        mFragment.add(ShopAllProductFragment.newInstance(mShopId))
    }

    /**
     * Builds the pager and tabs once the label texts are known; sLabels must hold one entry for
     * each element of mFragment.
     */
    private fun setCustomTabView(sLabels: ArrayList<String>) {
        vp_shop_detail.adapter = CommonFragmentAdapter(
                supportFragmentManager, mFragment)
        // With two pages, a limit of 1 keeps both fragments alive while the user switches between
        // them.
        vp_shop_detail.offscreenPageLimit = 1
        shop_detail_tab_layout.setupWithViewPager(vp_shop_detail)
        mSelectTab = mCurrent
        vp_shop_detail.currentItem = mCurrent
        for (i in 0 until mFragment.size) {
            // Tabs exist only after setupWithViewPager, so the non-null assertion relies on the
            // call above.
            val tabAt = shop_detail_tab_layout.getTabAt(i)!!
            tabAt.setCustomView(R.layout.layout_shop_detail_tab_item)
            val customView = tabAt.customView!!
            mViewHolder = TabViewHolder(customView)
            mViewHolder?.tv_tab_name?.text = sLabels[i]
            if (i == mSelectTab) {
                mViewHolder?.tv_tab_name?.textSize = 16F
                mViewHolder?.view_indicator?.visibility = View.VISIBLE
                // A freshly inflated custom view has no measured width yet, so the first indicator
                // width is computed with a Paint at the selected text size.
                mViewHolder?.view_indicator?.layoutParams?.width = getTextWidth(sLabels[i])
            } else {
                mViewHolder?.tv_tab_name?.textSize = 15F
                mViewHolder?.view_indicator?.visibility = View.INVISIBLE
            }
        }
        // Later selections size the indicator from the text view's measured width instead, because
        // by then the tab has been laid out.
        shop_detail_tab_layout.addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab?) {}

                    override fun onTabUnselected(tab: TabLayout.Tab) {
                        mViewHolder = TabViewHolder(tab.customView!!)
                        mViewHolder?.tv_tab_name?.textSize = 15F
                        mViewHolder?.view_indicator?.visibility = View.INVISIBLE
                    }

                    override fun onTabSelected(tab: TabLayout.Tab) {
                        mSelectTab = tab.position
                        mViewHolder = TabViewHolder(tab.customView!!)
                        mViewHolder?.tv_tab_name?.textSize = 16F
                        mViewHolder?.view_indicator?.visibility = View.VISIBLE
                        mViewHolder?.view_indicator?.layoutParams?.width = mViewHolder?.tv_tab_name?.measuredWidth!!
                    }
                })
        shop_detail_tab_layout.invalidate()
    }

    /**
     * Returns the pixel width of the text's bounding box at 16dp, for example the width of the
     * home label when its tab starts selected.
     */
    private fun getTextWidth(text: String): Int {
        val paint = Paint()
        val bounds = Rect()
        paint.textSize = CommonUtil.dip2px(this, 16F).toFloat()
        paint.getTextBounds(text, 0, text.length, bounds)
        return bounds.width()
    }

    override fun getExtras(bundle: Bundle) {
        mShopId = bundle.getString("shopId", "")
        mCurrent = bundle.getInt("current", 0)
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Sticky, so a matching event posted before this screen registered is still delivered when it
     * opens. Type 1024 asks the server for the follow state again, and type 1000 only redraws the
     * button as not followed.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceiveMsg(message: EventMessage) {
        if (message.type == 1024) {
            checkShopFollowState()
        }
        if (message.type == 1000) {
            setFollowedViewState(false)
        }
    }

    /**
     * The info and count requests always go out, but the follow check needs a stored token,
     * because the call depends on the logged-in user.
     */
    override fun doAction() {
        getShopInfoAction()
        getShopProductCnt()
        val token: String? = Hawk.get("login_token")
        if (!token.isNullOrEmpty()) {
            checkShopFollowState()
        }
    }

    /**
     * Each of these request builders sends the same body, a ShopProductReq holding only the shop
     * id; only the service name and request code differ.
     */
    private fun checkShopFollowState() {
        val parameters = HttpUtil.createRequestParamMap(
                "mall.follow.getIsFollowedCompanyApiService",
                CommonUtil.toJson(ShopProductReq(mShopId, null, null, null, null, null, null)))
        mPresenter?.checkShowFollowState(HttpConstant.FOLLOW_SHOP_CHECK_CODE, parameters)
    }

    private fun getShopInfoAction() {
        val parameters = HttpUtil.createRequestParamMap(
                "mall.shop.getCompanyInfoApiService",
                CommonUtil.toJson(ShopProductReq(mShopId, null, null, null, null, null, null)))
        mPresenter?.getShopInfo(HttpConstant.SHOP_INFO_CODE, parameters)
    }

    private fun getShopProductCnt() {
        val parameters = HttpUtil.createRequestParamMap(
                "mall.shop.getCompanyProductCounts",
                CommonUtil.toJson(ShopProductReq(mShopId, null, null, null, null, null, null)))
        mPresenter?.getShopProductCnt(HttpConstant.SHOP_PRODUCT_CNT_CODE, parameters)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.et_shop_detail_top_search_entrance -> {
                val intent = Intent(this, SearchInShopActivity::class.java)
                intent.putExtra("shopId", mShopId)
                startActivity(intent)
            }
            R.id.ll_shop_detail_bottom_chat -> {
                var token: String? = Hawk.get("login_token")
                // Chat needs both a login token and the messaging SDK flag; if either is missing
                // the user is sent to login instead.
                if (token.isNullOrEmpty() || !SupplyApplication.nim_init) {
                    goLoginPage()
                    return
                }
                if (mShopSellerId.isNotEmpty()) {
                    // IM account of the seller is the uid with a fixed prefix
                    NimUIKitImpl.startP2PSession(this, "spyyx_$mShopSellerId")
                }
            }
            R.id.ll_shop_detail_bottom_category -> {
                val intent = Intent(this, MineCommonActivity::class.java)
                intent.putExtra("setting_page_type", "shopcategory")
                intent.putExtra("shopId", mShopId)
                startActivity(intent)
            }
            R.id.ll_shop_detail_bottom_info -> {
                val intent = Intent(this, MineCommonActivity::class.java)
                intent.putExtra("setting_page_type", "shopinfo")
                intent.putExtra("shopId", mShopId)
                startActivity(intent)
            }
            R.id.tv_shop_detail_top_goto_focus -> {
                var token: String? = Hawk.get("login_token")
                if (token.isNullOrEmpty()) {
                    goLoginPage()
                    return
                }
                operationFollow()
            }
            R.id.tv_shop_detail_top_share -> {
                // The logo download is started here but finishes later through setBitMap, so a
                // share tapped before it arrives uses the fallback drawable.
                if (!mShopLogo.isNullOrEmpty()) {
                    mPresenter?.getBitmapByUrl(mShopLogo!!)
                }
                showSharePopWindown()
            }
            R.id.tv_pop_copy -> {
                // Copies the shop's share page link, built from mShopId, and closes the popup
                // before confirming with a toast.
                val url = "https://h5.supplier-portal.example/shopShare.html?companyId=$mShopId"
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("Label", url)
                cm.setPrimaryClip(clipData)
                dismiss()
                CommonUtil.showToast(this, getString(R.string.share_copy_success))
            }
            R.id.tv_pop_wx -> {
                // The tv_pop_wx button passes share type 0 and tv_pop_pyq passes type 1; both go
                // to the same helper.
                shareToWx(0)
            }
            R.id.tv_pop_pyq -> {
                shareToWx(1)
            }
            R.id.tv_pop_cancel -> {
                dismiss()
            }
        }
    }

    /**
     * Picks the request from the current state: with mFollowed false it sends the follow service
     * with FOLLOW_SHOP_ADD_CODE, and with it true the cancel service with FOLLOW_SHOP_DEL_CODE.
     * mFollowed itself changes only when the presenter calls setShopFollowState.
     */
    private fun operationFollow() {
        val parameters = HttpUtil.createRequestParamMap(
                if (mFollowed) "mall.follow.cancelFollowCompanyApiService"
                else "mall.follow.followCompanyApiService",
                CommonUtil.toJson(ShopProductReq(mShopId, null, null, null, null, null, null)))
        mPresenter?.operationShopFollow(if (mFollowed) HttpConstant.FOLLOW_SHOP_DEL_CODE else HttpConstant.FOLLOW_SHOP_ADD_CODE, parameters)
    }

    private fun goLoginPage() {
        CommonUtil.showToast(this, R.string.no_login_notice)
        startActivity(Intent(this, LoginActivity::class.java))
    }

    private fun shareToWx(shareType: Int) {
        val url = "https://h5.supplier-portal.example/shopShare.html?companyId=$mShopId"
        val title = "推荐这家实力工厂供应商：$mShopName"
        val description = "百万采购商都在用，省30%成本，下载聚品库，一手货源厂家直供，支持一件代发货，让您开网店更轻松！"
        // Falls back to a bundled drawable when no logo bitmap has arrived, and caches it so later
        // shares reuse it.
        if (mShareBitmap == null) {
            mShareBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_login_top)
        }
        WxShareUtils.shareWeb(this,
                shareType, url, title, description, mShareBitmap)
        dismiss()
    }


    /**
     * Safe to call whether or not the popup was ever created or shown.
     */
    private fun dismiss() {
        if (mPopupWindow != null && mPopupWindow!!.isShowing) {
            mPopupWindow!!.dismiss()
        }
    }

    private fun showSharePopWindown() {
        if (mPopView == null) {
            mPopView = LayoutInflater.from(this).inflate(
                    R.layout.layout_share_popwindow, null)
        }
        // The window and its click listeners are set up only on the first call; later calls reuse
        // them and only reapply the settings below.
        if (mPopupWindow == null) {
            mPopupWindow = PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            mLlContent = mPopView!!.findViewById(R.id.ll_content)
            mPopView!!.findViewById<View>(R.id.tv_pop_copy).setOnClickListener(this)
            mPopView!!.findViewById<View>(R.id.tv_pop_wx).setOnClickListener(this)
            mPopView!!.findViewById<View>(R.id.tv_pop_pyq).setOnClickListener(this)
            mPopView!!.findViewById<View>(R.id.tv_pop_cancel).setOnClickListener(this)
            mPopView!!.findViewById<View>(R.id.tv_pop_dy).visibility = View.GONE
            mPopView!!.findViewById<View>(R.id.tv_pop_ks).visibility = View.GONE
        }
        mPopupWindow!!.isFocusable = true
        // On older platform versions a PopupWindow handles outside touches only when it has a
        // background drawable, so this goes with isOutsideTouchable.
        mPopupWindow!!.setBackgroundDrawable(BitmapDrawable())
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.isTouchable = true
        // A touch above the content area closes the popup
        mPopView!!.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Both y values are in the popup view's coordinates: if the content block starts
                // at 120px, a tap at y=80 closes the popup. Returning false lets the touch
                // continue to the views underneath.
                if (event.y < mLlContent!!.y) {
                    mPopupWindow!!.dismiss()
                }
            }
            false
        }
        mPopupWindow!!.animationStyle = R.style.share_pop_anim_style
        // The toolbar only serves as a window anchor; Gravity.BOTTOM places the sheet at the
        // bottom of the screen.
        mPopupWindow!!
                .showAtLocation(toolbar, Gravity.BOTTOM, 0, 0)
    }

    override fun setShopInfo(shopInfo: ShopInfoResp) {
        shopInfo.decodeJson()
        mShopSellerId = shopInfo.uid.toString()
        // The stored logo URL carries the 400 compress suffix for the share bitmap, while the
        // header image below loads the plain logo URL.
        mShopLogo = shopInfo.logo + CommonUtil.getCompressImageSize(400)
        mShopName = shopInfo.companyName
        // Appends rather than replaces, so a second call would add the same pictures again;
        // getFactoryPic hands out this same list.
        mFactoryPics.addAll(shopInfo.factoryPicsList)
        mShopMessage = shopInfo.notice
        tv_shop_detail_top_shop_name.text = shopInfo.companyName
        Glide.with(this)
                .load(shopInfo.logo)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(this, 6f)))
                        .placeholder(R.drawable.img_default))
                .into(iv_shop_detail_top_icon)
        setShopDetailHoner(shopInfo.honersList)
    }

    private fun setFollowedViewState(followed: Boolean) {
        if (!followed) {
            tv_shop_detail_top_goto_focus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_add_follow, 0, 0, 0)
            tv_shop_detail_top_goto_focus.setBackgroundResource(R.drawable.bg_shape_sd_unfollow)
            tv_shop_detail_top_goto_focus.setTextColor(ContextCompat.getColor(this, R.color.text_color_red))
            tv_shop_detail_top_goto_focus.setText(R.string.follow_show_add)
        } else {
            tv_shop_detail_top_goto_focus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, 0, 0)
            tv_shop_detail_top_goto_focus.setTextColor(Color.WHITE)
            tv_shop_detail_top_goto_focus.setBackgroundResource(R.drawable.bg_shape_sd_follow)
            tv_shop_detail_top_goto_focus.setText(R.string.followed_shop)
        }
    }

    private fun setShopDetailHoner(honerList: List<Int>) {
        // Clears earlier badges so a repeated call does not stack duplicates.
        fl_shop_detail_top_idenfy.removeAllViewsInLayout()
        // One LayoutParams object is shared by every badge, each getting a 5dp end margin.
        val laParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        laParams.marginEnd = CommonUtil.dip2px(this, 5F)
        honerList.forEach {
            val honerTxtView = ShopDetailHonerView(this)
            honerTxtView.setHoner(it)
            fl_shop_detail_top_idenfy.addView(honerTxtView, laParams)
        }
    }

    /**
     * The count goes into the product tab label; this is the normal path that builds the tabs.
     */
    override fun setShopProductCnt(cnt: Int) {
        setCustomTabView(arrayListOf(getString(R.string.home_main),
                getString(R.string.shop_title_all_product_with_num, cnt)))
    }

    override fun setBitMap(bitMap: Bitmap?) {
        mShareBitmap = bitMap
    }

    override fun setShopFollowState(isShopFollow: Boolean) {
        mFollowed = isShopFollow
        setFollowedViewState(mFollowed)
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // On a failure for SHOP_PRODUCT_CNT_CODE, the tabs are still built, using a label without
        // the count.
        if (requestCode == HttpConstant.SHOP_PRODUCT_CNT_CODE) {
            setCustomTabView(arrayListOf(getString(R.string.home_main),
                    getString(R.string.shop_title_all_product)))
        }
    }

    /**
     * A network error on the count request falls back to the label without a count, the same way
     * getDataFailed does.
     */
    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        if (requestCode == HttpConstant.SHOP_PRODUCT_CNT_CODE) {
            setCustomTabView(arrayListOf(getString(R.string.home_main),
                    getString(R.string.shop_title_all_product)))
        }
    }

    /**
     * Returns the live list, not a copy, so callers see pictures appended later.
     */
    fun getFactoryPic(): List<String> {
        return mFactoryPics
    }

    fun getShopMessage(): String? {
        return mShopMessage
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_shop_detail
    }

    /**
     * view_indicator is a non-null Kotlin property, so a tab layout without that id fails when the
     * holder is created.
     */
    private class TabViewHolder(tabView: View) {
        var tv_tab_name: TextView? = tabView.findViewById(R.id.tv_tab_name)
        var view_indicator: View = tabView.findViewById(R.id.view_indicator)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycles whichever bitmap is held, whether it came from the presenter or from the
        // drawable fallback.
        mShareBitmap?.run {
            if (!isRecycled) {
                recycle()
            }
        }
        mShareBitmap = null
    }
}
