/*
 * Shows a screen of category tabs, each backed by a ProductLivingFragment in a ViewPager and
 * linked to a MagicIndicator tab strip. doAction builds the request parameters and asks the
 * presenter for the categories. The presenter answers through setHomeTabCategory, which puts a
 * local "全部" entry first and then builds the tabs and pages. mListCategory is the shared state
 * behind both the tab titles and the fragments, so tab i and page i refer to the same category.
 * The colors and offset set in initView are read only when the tabs are built, so initView must
 * have run before the category list arrives.
 */
package com.sylarel.supply.product

import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.CategoryResp
import com.sylarel.supply.mine.account.CommonFragmentAdapter
import kotlinx.android.synthetic.main.activity_living_product.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/*
 *  文件   product-LivingProductActivity
 *  描述   生活场景
 */
class LivingProductActivity : BaseActivity<LivingProductPresenter>(), LivingProductContract.View {

    /**
     * Creates the presenter, attaches this view to it and registers it as a lifecycle observer;
     * the `!!` relies on the assignment just above.
     */
    override fun initPresenter() {
        mPresenter = LivingProductPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_living_product
    }

    /**
     * Set once in initView and read later by the navigator adapter when it builds title views and
     * the indicator line; until then they stay 0.
     */
    private var indicatorColor: Int = 0
    private var selectColor: Int = 0
    private var unSelectColor: Int = 0
    private var xOffSet: Float = 0f
    /**
     * Drives the tab count, the titles and the fragment list, which are all built from it in the
     * same order, so their indexes line up.
     */
    private var mListCategory = ArrayList<CategoryResp.CategoryBean>()
    private val mFragments = ArrayList<Fragment>()

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initView() {
        setToolbar()
        xOffSet = CommonUtil.dip2px(this, 5f).toFloat()
        unSelectColor = ContextCompat.getColor(this, R.color.order_item_un_selected)
        selectColor = ContextCompat.getColor(this, R.color.order_item_selected)
        indicatorColor = ContextCompat.getColor(this, R.color.order_item_selected)
    }

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.home_living_product)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            this.finish()
        }
    }

    /**
     * Calling this again would append a second set of fragments to mFragments and register another
     * page listener, so it runs once for each list that setHomeTabCategory receives.
     */
    private fun setIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mListCategory.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ClipPagerTitleView(context)
                simplePagerTitleView.text = mListCategory[index].name
                simplePagerTitleView.textSize = CommonUtil.dip2px(this@LivingProductActivity, 16f).toFloat()

                // Title text is drawn in the unselected color, and the selected color is clipped
                // over the part the indicator covers as the pages move.
                simplePagerTitleView.setClipColor(selectColor)
                simplePagerTitleView.setTextColor(unSelectColor)

                simplePagerTitleView.setOnClickListener {
                    // Switches page without the scroll animation; the page listener below still
                    // passes onPageSelected on to the indicator, which moves the highlight.
                    vp_pager.setCurrentItem(index, false)

                }

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // Sizes the line to the width of the title text instead of the whole tab.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.xOffset = xOffSet
                indicator.setColors(indicatorColor)
                return indicator
            }
        }
        indicator.setNavigator(commonNavigator)
        indicator.setItemClickable(true)

        for (i in 0 until mListCategory.size) {
            val fragment = ProductLivingFragment.newInstance(mListCategory[i])
            mFragments.add(fragment)
        }

        val commonFragmentAdapter = CommonFragmentAdapter(supportFragmentManager, mFragments)
        vp_pager.adapter = commonFragmentAdapter
        // Clicks only change the pager, so the tab strip follows both swipes and clicks only
        // through these forwarded callbacks; without them the highlight would never move.
        vp_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }

        })
        // Opens on page 0, the "全部" entry.
        vp_pager.currentItem = 0

    }

    override fun getExtras(bundle: Bundle) {
    }

    /**
     * Names the service method in the parameter map, with null as the second argument, and hands
     * it to the presenter with this screen's request code.
     */
    override fun doAction() {
        val params: Map<String, Any> =
            HttpUtil.createRequestParamMap(
                "mall.category.mallGetAllCategoryListApiService",
                null
            )
        // HOME_CATEGORY_REQUEST_CODE (1202) is the request code passed back on failure to tell
        // this call apart.
        mPresenter?.getHomeTabCategory(HttpConstant.HOME_CATEGORY_REQUEST_CODE, params)
    }

    /**
     * Only the name is set on the local bean, and it goes first, so the server categories start at
     * index 1; for example, 3 server categories give 4 tabs and 4 fragments. A second call would
     * add to the existing list instead of replacing it.
     */
    override fun setHomeTabCategory(mutableList: MutableList<CategoryResp.CategoryBean>) {
        val bean = CategoryResp.CategoryBean()
        bean.name = "全部"
        mListCategory.add(bean)
        mListCategory.addAll(mutableList)
        setIndicator()
    }


}
