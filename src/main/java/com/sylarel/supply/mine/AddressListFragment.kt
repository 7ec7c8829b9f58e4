/*
 * Lists addresses fetched through AddressPresenter and lets each be added or edited, or, when
 * opened for selection, returned to the hosting activity. initPresenter attaches the presenter,
 * and every load goes through doAction with clear set, so each fetch replaces the whole list.
 * Results arrive in setAddressInfos, which sorts them, fills the adapter and toggles the empty
 * view. Adding and editing both open EditAddressActivity with request code 1208, and a RESULT_OK
 * for that code triggers a reload. Row taps reach this class because it registers itself as the
 * adapter's AddressSelectImpl.
 */
package com.sylarel.supply.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.widget.EmptyView
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.AddressBean

class AddressListFragment : BaseFragment<AddressPresenter>(), AddressContract.View,
    AddressAdapter.AddressSelectImpl {
    /**
     * Set from the "needSelect" argument; when false, tapping a row does nothing.
     */
    private var mNeedSelect = false
    private lateinit var mAdapter: AddressAdapter

    private fun setToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).title = ""
        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.home_mine_my_address)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.tv_title_right).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_title_right).setText(R.string.add_a_new_address)
        // The "default" extra is true only while the adapter has no rows, as when adding the first
        // address.
        requireView().findViewById<TextView>(R.id.tv_title_right).setOnClickListener {
            startActivityForResult(
                Intent(activity, EditAddressActivity::class.java).apply {
                    putExtra(
                        "default",
                        mAdapter.itemCount == 0
                    )
                },
                1208
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from EditAddressActivity reloads; any other result leaves the
        // list as it is.
        if (requestCode == 1208 && resultCode == Activity.RESULT_OK) {
            doAction()
        }
    }

    override fun initView(view: View) {
        setToolbar()
        mAdapter = AddressAdapter(activity!!)
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).adapter = mAdapter
        // Load-more is off and onLoadMore is empty, so only pull-to-refresh fetches, and each
        // fetch is a full reload.
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).setLoadingMoreEnabled(false)
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).setLoadingListener(object :
            XRecyclerView.LoadingListener {
            override fun onRefresh() {
                doAction()
            }

            override fun onLoadMore() {
            }

        })
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyView(0)
        mAdapter.setSelectImpl(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_address_list
    }

    override fun isRegisterEventBus(): Boolean = false

    override fun initPresenter() {
        mPresenter = AddressPresenter()
        // As a lifecycle observer the presenter receives this fragment's lifecycle events;
        // attachView then gives it this view for its callbacks.
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    override fun doAction() {
        getAddressData(true)
    }

    private fun getAddressData(clear: Boolean) {
        mPresenter.getAddressList(clear, HttpConstant.GET_ADDRESS_INFO_CODE)
    }

    companion object {
        /**
         * Stores needSelect under "needSelect", the key getExtras reads back.
         */
        fun newInstance(needSelect: Boolean): AddressListFragment {
            val fragment = AddressListFragment()
            val bundle = Bundle()
            bundle.putBoolean("needSelect", needSelect)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getExtras(bundle: Bundle) {
        mNeedSelect = bundle.getBoolean("needSelect", false)
    }

    override fun setAddressInfos(clear: Boolean, addressList: MutableList<AddressBean>) {
        // Sorts in place by AddressBean's own ordering, so the caller's list is reordered too.
        addressList.sort()
        if (clear) {
            mAdapter.clearData()
        }
        mAdapter.addData(addressList)
        // Both calls stop the refresh and load-more indicators, whatever started the load.
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).refreshComplete()
        requireView().findViewById<XRecyclerView>(R.id.recycler_view).loadMoreComplete()
        // Visibility follows this batch only, not the adapter's total after appending.
        if (addressList.isEmpty()) {
            requireView().findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
            requireView().findViewById<XRecyclerView>(R.id.recycler_view).visibility = View.GONE
        } else {
            requireView().findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
            requireView().findViewById<XRecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
        }
    }

    override fun editAddressInfo(address: AddressBean) {
        edit(address)
    }

    override fun select(address: AddressBean) {
        // In select mode the tapped address goes back in the "address" extra with RESULT_OK and
        // the activity closes.
        if (mNeedSelect) {
            val intent = Intent()
            intent.putExtra("address", address)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    override fun edit(address: AddressBean?) {
        val intent = Intent(activity, EditAddressActivity::class.java)
        if (address != null) {
            intent.putExtra("data", address)
        }
        // A null address opens an empty form; "default" is true only for an existing address with
        // status 1, the same status the adapter marks with the icon.
        intent.putExtra("default", address != null && address.status == 1)
        startActivityForResult(intent, 1208)
    }
}
