package com.sylarel.supply.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.widget.EmptyView
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CategoryResp
import com.sylarel.supply.search.SearchActivity

/**
 * Category tab: level-1 categories on the left; the selected one's level-2 categories on the
 * right, each over a grid of its level-3 children. Tapping a level-2 or level-3 category searches
 * by it (CategorySubAdapter opens SearchResultActivity).
 */
class CategoryFragment : BaseFragment<CategoryPresenter>(), CategoryContract.View {

    private lateinit var mMainAdapter: CategoryMainAdapter
    private lateinit var mSubAdapter: CategorySubAdapter
    private var mCategory: CategoryResp? = null
    private var mCurrent = 0

    companion object {
        fun newInstance(): CategoryFragment {
            return CategoryFragment()
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_category

    override fun isRegisterEventBus(): Boolean = false

    override fun getExtras(bundle: Bundle) {
    }

    override fun initPresenter() {
        mPresenter = CategoryPresenter()
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    override fun initView(view: View) {
        view.findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            activity?.startActivity(Intent(activity, SearchActivity::class.java))
            activity?.overridePendingTransition(0, 0)
        }
        mMainAdapter = CategoryMainAdapter(requireActivity())
        val rvMain = view.findViewById<RecyclerView>(R.id.rv_main_category)
        rvMain.layoutManager = LinearLayoutManager(activity)
        rvMain.adapter = mMainAdapter
        mMainAdapter.setCategoryChange(object : CategoryMainAdapter.MainCategoryChangeImpl {
            override fun categoryChange(position: Int) {
                mCurrent = position
                setCategoryById()
            }
        })

        mSubAdapter = CategorySubAdapter(requireActivity())
        val rvSub = view.findViewById<RecyclerView>(R.id.rv_sub_category)
        rvSub.layoutManager = LinearLayoutManager(activity)
        rvSub.adapter = mSubAdapter
    }

    override fun doAction() {
        val map = HttpUtil.createRequestParamMap("mall.category.mallGetAllCategoryListApiService", null)
        mPresenter.getMainCategory(map)
    }

    override fun setMainCategory(category: CategoryResp) {
        mCategory = category
        mCurrent = 0
        mMainAdapter.setMainCategoryList(category.lev1List)
        mSubAdapter.setThirdCategorys(category.childCatesLev3)
        val empty = category.lev1List.isEmpty()
        requireView().findViewById<EmptyView>(R.id.empty_view).visibility = if (empty) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.ll_category_content).visibility = if (empty) View.GONE else View.VISIBLE
        if (empty) {
            requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyView(0)
        } else {
            setCategoryById()
        }
    }

    /**
     * Shows the level-2 categories of the selected level-1 category, looked up by its id.
     */
    override fun setCategoryById() {
        val category = mCategory ?: return
        if (mCurrent !in category.lev1List.indices) {
            return
        }
        val main = category.lev1List[mCurrent]
        mSubAdapter.setMainCategory(main)
        mSubAdapter.addSubCategorys(category.childCatesLev2[main.id.toString()] ?: ArrayList())
        mSubAdapter.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.rv_sub_category).scrollToPosition(0)
    }
}
