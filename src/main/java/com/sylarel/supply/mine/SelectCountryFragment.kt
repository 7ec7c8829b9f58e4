/*
 * Shows a searchable country list and hands the tapped country back to the host activity. doAction
 * shows a loading indicator and asks the presenter for the list. The presenter then calls back one
 * of three methods: showCountryData stores the full list and feeds it to the adapter, while
 * getDataFailed and networkError only add dismissing the indicator. Each search keystroke rebuilds
 * a filtered list from the stored full list, and sidebar letter touches scroll to the first
 * matching entry. doAction relies on mPresenter having been assigned by initPresenter.
 */
package com.sylarel.supply.mine

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.widget.SideBar
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.CountryResp

import java.util.Objects
import java.util.stream.Collectors

/**
 * Country picker screen. It loads the country list once, filters it by search text, and returns
 * the chosen country's code to the host activity as the "data" extra with RESULT_OK.
 */
class SelectCountryFragment : BaseFragment<SelectCountryPresenter>(), SelectCountryContract.View, SelectCountryAdapter.SelectCountry {

    private lateinit var mAdapter: SelectCountryAdapter
    /**
     * The unfiltered source for every search and sidebar lookup, so clearing the search restores
     * all countries; it stays empty until a load succeeds, so earlier searches and letter touches
     * find nothing.
     */
    private var mCountryData: MutableList<CountryResp> = arrayListOf()

    companion object {

        fun newInstance(): SelectCountryFragment {
            return SelectCountryFragment()
        }
    }

    override fun getExtras(bundle: Bundle) {}

    override fun getLayoutResId(): Int {
        return R.layout.fragment_select_country
    }

    private fun setToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle("")
        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.select_country)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.finish() }
    }

    override fun initView(view: View) {
        setToolbar()
        // The !! throws if the fragment has no activity when its views are set up; the adapter
        // reports taps back through selectCountry.
        mAdapter = SelectCountryAdapter(activity!!)
        mAdapter.setSelectImpl(this)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        requireView().findViewById<SideBar>(R.id.sidebar).setOnTouchingLetterChangedListener(SideBar.OnTouchingLetterChangedListener { s -> goSelectCharItem(s) })
        requireView().findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Streams need API 24 (N), so older devices take the loop-based path, which builds
                // the same matches in the same order.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    selectData(s.toString())
                } else {
                    selectDataLowApi(s.toString())
                }
            }
        })
    }

    private fun goSelectCharItem(current: String) {
        run {
            var i = 0
            val size = mCountryData.size
            while (i < size) {
                // Only the upper-cased shortHand is converted, so the letter "C" matches shortHand
                // "c" or "C"; the scan runs in list order and breaks at the first hit, and with no
                // hit nothing scrolls.
                if (mCountryData[i].shortHand.toUpperCase() == current) {
                    requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(i)
                    break
                }
                i++
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    fun selectData(keyword: String) {
        // An empty keyword shows the full list again rather than an empty filter result.
        if (CommonUtil.isEmpty(keyword)) {
            mAdapter.setCountryDatas(mCountryData)
        } else {
            // A case-sensitive substring test on the country name: "an" matches "Japan" but "ja"
            // does not; a null name throws NullPointerException through requireNonNull.
            val matchedCountries = mCountryData.stream().filter { country -> Objects.requireNonNull<String>(country.country).contains(keyword) }.collect(Collectors.toList<CountryResp>())
            mAdapter.setCountryDatas(matchedCountries)
        }
    }

    /**
     * 全部数据筛选
     */
    fun selectDataLowApi(keyword: String) {
        if (CommonUtil.isEmpty(keyword)) {
            mAdapter.setCountryDatas(mCountryData)
        } else {
            val matchedCountries = arrayListOf<CountryResp>()
            mCountryData.forEach {
                // Same test and null behaviour as selectData, kept for devices below API 24.
                if (Objects.requireNonNull<String>(it.country).contains(keyword)) {
                    matchedCountries.add(it)
                }
            }
            mAdapter.setCountryDatas(matchedCountries)
        }
    }


    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initPresenter() {
        mPresenter = SelectCountryPresenter()
        lifecycle.addObserver(mPresenter)
        // attachView supplies the mView the presenter uses for its callbacks.
        mPresenter.attachView(this)
    }

    override fun doAction() {
        showLoading("数据加载中...", 0, true)
        mPresenter.getCountryList(HttpConstant.GET_COUNTRY_LIST_CODE)
    }

    /**
     * 国际代码数据
     *
     * @param countrys
     */
    override fun showCountryData(countrys: MutableList<CountryResp>) {
        dismissLoading()
        // Replaces the filter source, so later searches run against this list; any search text
        // already typed is not reapplied, as the full list is shown.
        mCountryData = countrys
        mAdapter.setCountryDatas(mCountryData)
    }


    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        dismissLoading()
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        dismissLoading()
    }

    override fun selectCountry(countryCode: String) {
        // The code travels under the "data" extra; the safe calls mean nothing happens if the
        // fragment is already detached.
        activity?.setResult(Activity.RESULT_OK, Intent().putExtra("data", countryCode))
        activity?.finish()
    }
}
