/*
 * Shows a shop's company details and horizontal honor list. newInstance stores the shop id under
 * "data", getExtras reads it into mShopId, and doAction builds a request map from it and asks the
 * presenter for shop info. setShopInfo receives that result and fills the views; doAction depends
 * on both mShopId and mPresenter being set beforehand.
 */
package com.sylarel.supply.shop

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.ShopInfoResp
import com.sylarel.supply.http.bean.ShopProductReq
import kotlinx.android.synthetic.main.fragment_shop_extend_info.*

class ShopExtendInfoFragment : BaseFragment<ShopExtendInfoPresenter>(), ShopExtendInfoContract.View {
    private lateinit var mShopId: String

    companion object {
        fun newInstance(shopId: String): ShopExtendInfoFragment {
            val fragment = ShopExtendInfoFragment()
            val bundle = Bundle()
            bundle.putString("data", shopId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.shop_extend_info)
        // The cast throws if the host is not an AppCompatActivity, and the !! below throws if the
        // fragment is detached.
        val activity = activity as AppCompatActivity?
        activity!!.setSupportActionBar(toolbar)
        // Navigation finishes the whole host activity; the safe call skips this if already
        // detached.
        toolbar.setNavigationOnClickListener { this@ShopExtendInfoFragment.activity?.finish() }
    }

    override fun initView(view: View) {
        setToolbar()
    }

    override fun initPresenter() {
        mPresenter = ShopExtendInfoPresenter()
        lifecycle.addObserver(mPresenter!!)
        mPresenter!!.attachView(this)
    }

    override fun doAction() {
        // Only the shop id is set in ShopProductReq; the other six fields are null.
        val map = HttpUtil.createRequestParamMap("mall.shop.getCompanyInfoApiService", CommonUtil.toJson(ShopProductReq(mShopId, null, null, null, null, null, null)))
        // SHOP_INFO_CODE is the request code handed back to this view in failure callbacks.
        mPresenter!!.getShopInfo(HttpConstant.SHOP_INFO_CODE, map)
    }

    override fun getExtras(bundle: Bundle) {
        // A missing or null "data" entry gives the empty string, so mShopId is initialized once
        // this runs.
        mShopId = bundle.getString("data", "")
    }

    override fun setShopInfo(shopInfoResp: ShopInfoResp) {
        // decodeJson is called before any field is read, so whatever it sets is in place for the
        // text views below.
        shopInfoResp.decodeJson()
        tv_shop_detail_info_name.text = shopInfoResp.companyName
        tv_shop_detail_info_address.text = shopInfoResp.address
        tv_shop_detail_info_sell_channel.text = shopInfoResp.industryName
        tv_shop_detail_info_main_sell.text = shopInfoResp.mainGoods
        tv_shop_detail_info_main_brand.text = shopInfoResp.brand
        tv_shop_detail_info_contact_name.text = shopInfoResp.linkman
        tv_shop_detail_info_contact_phone.text = shopInfoResp.phone
        tv_shop_detail_info_contact_weixin.text = shopInfoResp.wechat

        // Each call builds a new adapter and layout manager, replacing any earlier list;
        // activity!! throws if the fragment is detached.
        val honerAdapter = ShopExtendInfoHonerAdapter(activity!!)
        rv_shop_detail_info_honor.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rv_shop_detail_info_honor.adapter = honerAdapter
        honerAdapter.setHonerData(shopInfoResp.honersList)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_shop_extend_info
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }
}
