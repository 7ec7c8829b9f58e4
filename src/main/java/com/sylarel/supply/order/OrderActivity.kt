/*
 * Shows the order history as a row of titled tabs over a ViewPager, with one OrderListFragment per
 * tab, each given the status filter in mType at that tab's index. The MagicIndicator and the pager
 * are kept in step both ways: tapping a title sets the pager item, and every page-change callback
 * is passed on to the indicator. mCurrent holds the shared tab position: it is seeded from the
 * "data" extra, updated in onPageSelected, and read when the drop-down tab list from iv_more
 * opens. That drop-down calls back through select and dismiss to switch tabs and close itself.
 */
package com.sylarel.supply.order

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.mine.account.CommonFragmentAdapter
import com.sylarel.supply.widget.OrderItemView
import kotlinx.android.synthetic.main.activity_order_history.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/**
 * Description:订单页面
 *
 */
class OrderActivity : BaseActivity<OrderPresenter>(), OrderContract.View, OrderItemView.OrderItemImpl {

    /**
     * Index of the selected tab; onPageSelected keeps it equal to the pager's page, so the
     * drop-down list opens with the right row marked.
     */
    private var mCurrent = 0
    private lateinit var mFragments: ArrayList<Fragment>

    /**
     * Horizontal offset for the indicator line: 5dp converted to pixels in initView.
     */
    private var xOffSet = 0f
    private var unSelectColor = 0
    private var selectColor = 0
    private var indicatorColor = 0

    // Order status filter passed to the list fragment of each tab
    private var mType = arrayOf("-1", "1", "4", "5", "9,10", "6", "7")

    /**
     * Built on the first showOrderItem call and reused after that, so its list data is set only
     * once.
     */
    private var mItemSelectView: OrderItemView? = null
    private var mPopWindow: PopupWindow? = null
    override fun isRegisterEventBus(): Boolean
        = false

    /**
     * The presenter must be assigned before it is attached and added as a lifecycle observer,
     * which is what lets the non-null assertion hold here.
     */
    override fun initPresenter() {
        mPresenter = OrderPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.order_history)
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun initView() {
        xOffSet = CommonUtil.dip2px(this, 5f).toFloat()
        unSelectColor = ContextCompat.getColor(this, R.color.order_item_un_selected)
        selectColor = ContextCompat.getColor(this, R.color.order_item_selected)
        indicatorColor = ContextCompat.getColor(this, R.color.order_item_selected);
        mFragments = arrayListOf()
        setToolbar()

        val stringArray = resources.getStringArray(R.array.order_history_item)

        // Titles come from the order_history_item array; tab i shows stringArray[i] and its
        // fragment gets mType[i], so the array must have no more entries than mType.
        val commonNavigator = CommonNavigator(this);
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return stringArray.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ClipPagerTitleView(context)
                titleView.text = stringArray[index]

                titleView.setTextSize(CommonUtil.dip2px(this@OrderActivity, 15f).toFloat())
                titleView.setClipColor(selectColor)
                titleView.setTextColor(unSelectColor)
                titleView.setOnClickListener {
                    // Jumps without animation; onPageSelected then updates mCurrent and the
                    // indicator.
                    vp_content.setCurrentItem(index, false)
                }

                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.xOffset = xOffSet
                indicator.setColors(indicatorColor)
                return indicator
            }
        }

        indicator.navigator = commonNavigator

        indicator.setItemClickable(true)

        for (i in stringArray.indices) {
            val fragment = OrderListFragment.newInstance(mType[i])
            mFragments.add(fragment)
        }
        vp_content.adapter = CommonFragmentAdapter(supportFragmentManager, mFragments)
        // The indicator is not bound to the pager directly, so each pager event is passed to it
        // here; this is what moves the highlight on a swipe.
        vp_content.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                mCurrent = position
                indicator.onPageSelected(position)
            }

        })
        // Opens the tab held in mCurrent. For example, 2 from the "data" extra opens the third
        // tab; with no extra it stays 0.
        vp_content.currentItem = mCurrent

        iv_more.setOnClickListener {
            showOrderItem()
        }

    }

    private fun showOrderItem() {
        val array = resources.getStringArray(R.array.order_history_item)
        val list = array.toList()
        if (mItemSelectView == null) {
            mItemSelectView = OrderItemView(this)
        }
        // The popup fills the space below the 44dp bar and the status bar. For example, a 1920px
        // window at density 3 with a 72px status bar gives 1920 - 132 - 72 = 1716px.
        val windowHeight = CommonUtil.getWindowHeight(this) - CommonUtil.dip2px(this, 44f) - CommonUtil.getStatusBarHeight(this)
        if (mPopWindow == null) {
            mPopWindow = PopupWindow(mItemSelectView, ViewGroup.LayoutParams.MATCH_PARENT, windowHeight)
            // List data is set only when the popup is first built; later calls just move the
            // selection mark to the current tab.
            mItemSelectView!!.setData(list, mCurrent, this)
        }
        mItemSelectView!!.setSelectPosition(mCurrent)
        mPopWindow?.isOutsideTouchable = true
        mPopWindow?.showAsDropDown(iv_more, 0, 0);

    }

    override fun getExtras(bundle: Bundle) {
        // A missing key yields 0, the first tab.
        mCurrent = bundle.getInt("data")
    }

    override fun doAction() {
    }

    override fun getLayoutId(): Int = R.layout.activity_order_history

    /**
     * Callback from OrderItemView; it closes the popup only if the popup exists and is showing.
     */
    override fun dismiss() {
        if (mPopWindow != null) {
            if (mPopWindow!!.isShowing) {
                mPopWindow!!.dismiss()
            }
        }
    }

    override fun select(position: Int) {
        if (mPopWindow != null) {
            if (mPopWindow!!.isShowing) {
                mPopWindow!!.dismiss()
            }
        }
        // Uses the default smooth scroll, unlike a title tap; onPageSelected then records the new
        // mCurrent.
        vp_content.setCurrentItem(position)
    }

}
