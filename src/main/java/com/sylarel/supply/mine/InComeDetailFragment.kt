/*
 * Shows the income-detail screen. initView sets up the toolbar and the list, and initPresenter
 * attaches the presenter and ties it to the fragment lifecycle. doAction asks the presenter for
 * the fund history, and the presenter passes the results to setInComeList, which clears the
 * adapter first on a fresh load.
 */
package com.sylarel.supply.mine

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.InComeDetailReq
import com.sylarel.supply.http.bean.InComeDetailResp
import kotlinx.android.synthetic.main.fragment_in_come_detail.*

class InComeDetailFragment : BaseFragment<InComeDetailPresenter>(), InComeDetailContract.View {

    // The clear flag sent with each request comes from this value being 1.
    private var mPage = 1
    // Assigned in initView, so setInComeList must not run before initView.
    private lateinit var mAdapter: InComeDetailAdapter

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.mine_income_detail)
        (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_in_come_detail
    }

    override fun initView(view: View) {
        setToolbar()

        recycler_view.layoutManager = LinearLayoutManager(activity)
        mAdapter = InComeDetailAdapter(activity!!)
        recycler_view.adapter = mAdapter
    }


    override fun doAction() {
        // The request body is an InComeDetailReq serialized to JSON, wrapped in a parameter map
        // under the service name.
        val paramMap = HttpUtil.createRequestParamMap("mall.pay.getVpmallUserFundHisListApiService", CommonUtil.toJson(InComeDetailReq(null, null, null, 1)))
        // With mPage at 1 the clear flag is true, so the results replace the list.
        mPresenter.getInComeList(paramMap, mPage == 1)
    }


    override fun initPresenter() {
        mPresenter = InComeDetailPresenter()
        mPresenter.attachView(this)
        // Registered as an observer so the presenter receives this fragment's lifecycle events.
        lifecycle.addObserver(mPresenter)
    }

    override fun setInComeList(list: MutableList<InComeDetailResp>, clear: Boolean) {
        // The old rows are removed, with a removal notice, before the new page is inserted.
        if (clear) {
            mAdapter.clearData()
        }
        mAdapter.setInComeList(list)
    }

    override fun getExtras(bundle: Bundle) {

    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    companion object {
        fun newInstance(): InComeDetailFragment {
            return InComeDetailFragment()
        }
    }
}
