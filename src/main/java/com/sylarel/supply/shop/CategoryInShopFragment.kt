/*
 * Displays one shop's categories with their product counts and opens a shop search filtered by the
 * chosen category. getExtras reads the shop id and origin flag that newInstance puts in. doAction
 * sends a category request for that shop through the presenter. setCategoryInShop places an
 * all-categories entry in front of the returned list before handing both to the adapter. When the
 * fragment is opened with from equal to 1, choosing a category also ends the host activity with
 * RESULT_OK.
 */
package com.sylarel.supply.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ShopCategoryResp
import com.sylarel.supply.http.bean.ShopProductReq
import kotlinx.android.synthetic.main.fragment_category_in_shop.*

class CategoryInShopFragment : BaseFragment<CategoryInShopPresenter>(), CategoryInShopContract.View {
    private lateinit var mAdapter: CategoryInShopAdapter
    private lateinit var mShopId: String
    private var mFrom = 0

    companion object {

        /**
         * Creates the fragment; getExtras expects the shop id under data and the origin under
         * from.
         */
        fun newInstance(shopId: String, from: Int): CategoryInShopFragment {
            val args = Bundle()
            args.putString("data", shopId)
            args.putInt("from", from)
            val fragment = CategoryInShopFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId() = R.layout.fragment_category_in_shop

    override fun isRegisterEventBus() = false

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.shop_category_info)
        val appCompatActivity: AppCompatActivity? = activity as AppCompatActivity?
        appCompatActivity!!.setSupportActionBar(toolbar)
        // The back arrow closes the whole host activity, not only this fragment.
        toolbar.setNavigationOnClickListener { activity?.finish() }
    }

    override fun initView(view: View) {
        setToolbar()
        mAdapter = CategoryInShopAdapter(activity!!)
        mAdapter.setClickImpl(object : CategoryInShopAdapter.CISClickImpl {
            override fun clickCategory(data: ShopCategoryResp) {
                val intent = Intent(activity, SearchInShopActivity::class.java)
                intent.putExtra("shopId", mShopId)
                // The all-categories entry has a null id, so picking it passes a null
                // shopCategoryId.
                intent.putExtra("shopCategoryId", data.shopCategoryId)
                startActivity(intent)

                if (mFrom == 1) {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
            }
        })
        recycler_view.layoutManager = LinearLayoutManager(activity)
        recycler_view.adapter = mAdapter
    }

    override fun initPresenter() {
        mPresenter = CategoryInShopPresenter()
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    override fun doAction() {
        // Only the shop id is set in the request body; mShopId is lateinit, so getExtras must have
        // run before this.
        val params =
            HttpUtil.createRequestParamMap("mall.shop.getShopCategoryWithProductCountsApiService", CommonUtil.toJson(ShopProductReq(mShopId, null, null, null, null, null, null)))
        mPresenter.getCategoryInShop(params)
    }

    override fun getExtras(bundle: Bundle) {
        // An absent shop id becomes an empty string, and an absent from becomes 0.
        mShopId = bundle.getString("data", "")
        mFrom = bundle.getInt("from")
    }

    // Prepends an "all categories" entry holding the total product count
    override fun setCategoryInShop(list: List<ShopCategoryResp>) {
        // The counts are summed as a Long; counts 3, 5 and 2 give a head entry showing 10.
        var cnt = 0L
        list.forEach {
            cnt += it.productCounts
        }
        val headBean = ShopCategoryResp()
        headBean.shopCategoryName = "全部分类"
        headBean.shopCategoryId = null
        headBean.productCounts = cnt
        mAdapter.setShopCategoryInfo(headBean, list)
    }
}
