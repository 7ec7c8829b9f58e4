/*
 * Lets the user pick settle-in categories and returns them to the caller. initView sets up the
 * toolbar and a flexbox list. It also preselects any categories passed in under "data". doAction
 * asks the presenter for every category, and the presenter delivers them back through
 * setCategorys. The right toolbar button finishes with RESULT_OK and the adapter's selection, or
 * shows a toast if nothing is selected.
 */
package com.sylarel.supply.settlein

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.flexbox.FlexboxLayoutManager
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CategoryResp
import com.sylarel.supply.widget.SettleInCategoryDecoration
import kotlinx.android.synthetic.main.activity_settle_in_category.*
import java.io.Serializable

class SettleInCategoryActivity : BaseActivity<SettleInCategoryPresenter>(), SettleInCategoryContract.View {
    private lateinit var mAdapter: SettleInCategoryAdapter
    /**
     * Holds the incoming preselection. It is replaced only when the launching intent carries
     * "data".
     */
    private var mSelect = ArrayList<CategoryResp.CategoryBean>()

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settle_in_category
    }

    override fun getExtras(bundle: Bundle) {

    }

    override fun initPresenter() {
        mPresenter = SettleInCategoryPresenter()
        mPresenter?.attachView(this)
        // The presenter is attached first and then registered as a lifecycle observer. Both calls
        // require mPresenter to have been set just before.
        lifecycle.addObserver(mPresenter!!)
    }

    /**
     * The click handler reads mAdapter only when tapped, after initView has assigned it, even
     * though setToolbar runs before that assignment.
     */
    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.settle_in_category)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        tv_title_right.setOnClickListener {
            // With no selection, the screen stays open and only a toast is shown.
            if (mAdapter.select.size == 0) {
                CommonUtil.showToast(this@SettleInCategoryActivity, R.string.settle_in_error_no_category)
            } else {
                val data = Intent()
                // The selection goes back under the same "data" key that the screen reads its
                // preselection from.
                data.putExtra("data", mAdapter.select as Serializable)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun initView() {
        setToolbar()
        mAdapter = SettleInCategoryAdapter(this)
        rv_settle_in_category.layoutManager = FlexboxLayoutManager(this)
        rv_settle_in_category.adapter = mAdapter
        rv_settle_in_category.addItemDecoration(SettleInCategoryDecoration())
        if (intent.hasExtra("data")) {
            mSelect = intent.getParcelableArrayListExtra("data")
            mAdapter.setSelect(mSelect)
        }
    }

    override fun doAction() {
        // The request names the category-list service and passes no extra parameters.
        val map = HttpUtil.createRequestParamMap("mall.category.mallGetAllCategoryListApiService", null)
        mPresenter?.getMainCategory(map)
    }

    /**
     * Called back by the presenter with the fetched categories, which replace the adapter's
     * contents.
     */
    override fun setCategorys(list: MutableList<CategoryResp.CategoryBean>) {
        mAdapter.setCategorys(list)
    }
}
