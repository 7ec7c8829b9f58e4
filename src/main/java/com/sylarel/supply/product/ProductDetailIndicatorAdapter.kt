package com.sylarel.supply.product

import android.content.Context

import androidx.core.content.ContextCompat

import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/**
 * Tabs of the product page ("商品" / "详情"); a tap scrolls the page to that part through
 * ProductDetailActivity.currentClick.
 */
class ProductDetailIndicatorAdapter(
    private val mActivity: ProductDetailActivity,
    private val mTitles: List<String>
) : CommonNavigatorAdapter() {

    override fun getCount(): Int {
        return mTitles.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = ClipPagerTitleView(context)
        titleView.text = mTitles[index]
        titleView.textSize = CommonUtil.dip2px(mActivity, 15f).toFloat()
        titleView.textColor = ContextCompat.getColor(mActivity, R.color.text_color_333)
        titleView.clipColor = ContextCompat.getColor(mActivity, R.color.text_color_red)
        titleView.setOnClickListener {
            mActivity.currentClick(index)
        }
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
        indicator.xOffset = CommonUtil.dip2px(mActivity, 5f).toFloat()
        indicator.setColors(ContextCompat.getColor(mActivity, R.color.text_color_red))
        return indicator
    }
}
