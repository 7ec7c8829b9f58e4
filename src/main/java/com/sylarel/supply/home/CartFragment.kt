/*
 * Shows the shopping cart as an expandable list of groups of goods, lets the user select, delete
 * and check out items, and keeps a settlement bar in step with the selection. Data flows from
 * requestData through the presenter's getCartAction back into showCartData, which fills the
 * adapter, expands every group and recalculates totals. The adapter reports selection and quantity
 * changes through CartActionImpl, calling selectAll, calculate and updateCartNum. The flags
 * mSelectAll and mEditMode are shared by the click handler, the settlement bar and the delete
 * dialog. Edit mode turns the settlement button into a delete button.
 */
package com.sylarel.supply.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.mallbase.widget.EmptyView
import com.sylarel.supply.R
import com.sylarel.supply.home.bean.ShoppingCartDataBean
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.AddCartReq
import com.sylarel.supply.http.bean.CartResp
import com.sylarel.supply.http.bean.DelCartReq
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.order.ConfirmOrderActivity
import com.sylarel.supply.widget.XExpandableListView
import com.orhanobut.hawk.Hawk

import java.io.Serializable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CartFragment : BaseFragment<CartPresenter>(), CartContract.View, View.OnClickListener, CartAdapter.CartActionImpl {

    /**
     * Created in initView; every method that reads selections or totals relies on initView having
     * run, since reading a lateinit property before it is set throws.
     */
    private lateinit var mAdapter: CartAdapter
    /**
     * Mirrors the select-all checkbox icon; it is flipped by a tap on cb_select and overwritten by
     * the adapter through selectAll.
     */
    private var mSelectAll = false
    /**
     * Built on the first delete and then reused; its message and buttons are set again on each
     * showDeleteDialog call.
     */
    private var mBuilder: AlertDialog.Builder? = null
    private var mDialog: AlertDialog? = null
    /**
     * When true, the settlement button deletes the selected goods instead of checking out, and the
     * price labels are hidden.
     */
    private var mEditMode = false
    /**
     * Read from the "type" argument: 0 shows a loading dialog on load and no back arrow, and any
     * other value shows a back arrow that finishes the activity.
     */
    private var mType = 0

    override fun initView(view: android.view.View) {
        setToolbar()
        getView()!!.findViewById<TextView>(R.id.tv_title_right).visibility = View.VISIBLE
        getView()!!.findViewById<TextView>(R.id.tv_title_right).setOnClickListener(this)
        getView()!!.findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        getView()!!.findViewById<TextView>(R.id.cb_select).setOnClickListener(this)
        mAdapter = CartAdapter(activity!!)
        mAdapter.setCartActionImpl(this)
        getView()!!.findViewById<XExpandableListView>(R.id.expand_list).setAdapter(mAdapter)
        // Returning true consumes group clicks, so groups stay expanded after showCartData expands
        // them.
        getView()!!.findViewById<XExpandableListView>(R.id.expand_list).setOnGroupClickListener { _, _, _, _ ->
            true
        }
        // Pull-to-refresh reloads the whole cart; load-more is switched off below because
        // requestData fetches the cart without paging parameters.
        getView()!!.findViewById<XExpandableListView>(R.id.expand_list).setXListViewListener(object : XExpandableListView.IXListViewListener {
            override fun onRefresh() {
                requestData()
            }

            override fun onLoadMore() {}
        })
        getView()!!.findViewById<XExpandableListView>(R.id.expand_list).setPullLoadEnable(false)
    }

    /**
     * The presenter is also registered as a lifecycle observer, so it receives this fragment's
     * lifecycle events.
     */
    override fun initPresenter() {
        mPresenter = CartPresenter()
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    override fun doAction() {
        // A missing or empty value under login_token counts as logged out. The list, edit button
        // and settlement bar are then hidden, and the empty view shows a login prompt that opens
        // LoginActivity.
        if (Hawk.get<String>("login_token").isNullOrEmpty()) {
            getView()!!.findViewById<XExpandableListView>(R.id.expand_list).visibility = View.GONE
            getView()!!.findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
            getView()!!.findViewById<TextView>(R.id.tv_title_right).visibility = View.GONE
            getView()!!.findViewById<View>(R.id.include_settlement).visibility = View.GONE
            getView()!!.findViewById<EmptyView>(R.id.empty_view).setEmptyView(2)
            getView()!!.findViewById<EmptyView>(R.id.empty_view).setUnLoginView(getString(R.string.no_login_notice),
                    View.OnClickListener {
                        startActivity(Intent(activity, LoginActivity::class.java))
                    }
            )
        } else {
            // Only type 0 shows the loading dialog; showCartData dismisses it once data arrives.
            if (mType == 0) {
                showLoading("", R.string.data_loading, true)
            }
            getView()!!.findViewById<XExpandableListView>(R.id.expand_list).visibility = View.VISIBLE
            getView()!!.findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
            getView()!!.findViewById<TextView>(R.id.tv_title_right).visibility = View.VISIBLE
            getView()!!.findViewById<View>(R.id.include_settlement).visibility = View.VISIBLE
            requestData()
        }
    }

    private fun requestData() {
        // The list request carries no body, and false is passed through as the presenter's clear
        // flag.
        val map = HttpUtil.createRequestParamMap("mall.order.getMallOrderEntryBillListApiService", null)
        mPresenter.getCartAction(HttpConstant.CART_LIST_CODE, map, false)
    }

    override fun getExtras(bundle: Bundle) {
        mType = bundle.getInt("type", 0)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_cart
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Sticky delivery means an event posted before this fragment registered is still received.
     * Event types 1024 and 1900 both re-run doAction, which repeats the login check and the
     * reload.
     */
    @Subscribe(priority = 1, sticky = true,threadMode = ThreadMode.MAIN)
    fun onReceiveMsg(message: EventMessage) {
        when (message.type) {
            1024, 1900 -> doAction()
        }
    }

    private fun setToolbar() {
        getView()!!.findViewById<Toolbar>(R.id.toolbar).title = ""
        getView()!!.findViewById<TextView>(R.id.tv_title).setText(R.string.home_car)
        (activity as AppCompatActivity?)!!.setSupportActionBar(getView()!!.findViewById(R.id.toolbar))
        if (mType == 0) {
            getView()!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        } else {
            getView()!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_title_back)
            getView()!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.finish() }
        }
    }

    /**
     * Joins the ids of the goods chosen for deletion with commas and drops the trailing comma, so
     * ids 3 and 7 become "3,7". Requires at least one selected item, which the tv_next handler
     * checks before the dialog is shown.
     */
    private fun sendDeleteAction() {
        val builder = StringBuilder()
        for (resp in mAdapter.getSelectProductsForDelete()) {
            builder.append(resp.id)
            builder.append(",")
        }
        val ids = builder.substring(0, builder.length - 1)
        val map = HttpUtil.createRequestParamMap("mall.order.removeMallOrderEntryBillApiService", CommonUtil.toJson(DelCartReq(ids)))
        mPresenter.deleteCartAction(HttpConstant.CART_DEL_CODE, map)
    }

    override fun onClick(v: android.view.View?) {
        when (v?.id) {
            R.id.cb_select -> {
                // Toggles select-all in both the adapter and the icon, then recomputes the totals
                // for the new selection.
                mSelectAll = !mSelectAll
                mAdapter.setSelectAll(mSelectAll)
                getView()!!.findViewById<TextView>(R.id.cb_select).setCompoundDrawablesRelativeWithIntrinsicBounds(if (mSelectAll) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect, 0, 0, 0)
                calculate()
            }
            R.id.tv_title_right -> {
                // Entering edit mode hides the price labels and relabels the buttons. Leaving it
                // restores them, and calculate puts the item count back on tv_next.
                mEditMode = !mEditMode
                if (mEditMode) {
                    getView()!!.findViewById<TextView>(R.id.tv_title_right).setText(R.string.done)
                    getView()!!.findViewById<TextView>(R.id.tv_next).setText(R.string.delete)
                    getView()!!.findViewById<TextView>(R.id.tv_total_notice).visibility = View.GONE
                    getView()!!.findViewById<TextView>(R.id.tv_other_notice).visibility = View.GONE
                    getView()!!.findViewById<TextView>(R.id.tv_total_price).visibility = View.GONE
                } else {
                    getView()!!.findViewById<TextView>(R.id.tv_title_right).setText(R.string.edit)
                    calculate()
                    getView()!!.findViewById<TextView>(R.id.tv_total_notice).visibility = View.VISIBLE
                    getView()!!.findViewById<TextView>(R.id.tv_other_notice).visibility = View.VISIBLE
                    getView()!!.findViewById<TextView>(R.id.tv_total_price).visibility = View.VISIBLE
                }
            }
            R.id.tv_next -> {
                if (mEditMode) {
                    if (mAdapter.getSelectProductsForDelete().size > 0) {
                        showDeleteDialog()
                    }
                } else {
                    var isOk = true
                    val selectProductForOrder = mAdapter.getSelectProductForOrder()
                    // The labeled break leaves both loops at the first product whose quantity
                    // exceeds its stock; for example, stockCount 2 with quantity 3 blocks checkout
                    // for the whole selection.
                    loop@ for (bean in selectProductForOrder) {
                        for (product in bean.goods) {
                            if (product.stockCount < product.quantity) {
                                isOk = false
                                break@loop
                            }
                        }
                    }
                    // The stock check runs first, so an empty selection passes it with isOk still
                    // true and is then caught by the size check.
                    if (isOk) {
                        if (selectProductForOrder.size == 0) {
                            CommonUtil.showToast(activity, R.string.cart_not_select)
                            return
                        }
                        val intent = Intent(activity, ConfirmOrderActivity::class.java)
                        intent.putExtra("data", selectProductForOrder as Serializable)
                        // Request code 2018 is matched in onActivityResult, which reloads the cart
                        // when the order screen returns RESULT_OK.
                        startActivityForResult(intent, 2018)
                    } else {
                        CommonUtil.showToast(activity, R.string.cart_contant_error_products)
                    }
                }
            }
        }
    }

    /**
     * The message is rebuilt on each call with the current selection count, so the reused builder
     * never shows a stale number.
     */
    private fun showDeleteDialog() {
        if (mBuilder == null) {
            mBuilder = AlertDialog.Builder(activity!!)
        }
        mBuilder?.setMessage(getString(R.string.confirm_delete_tips, mAdapter.getSelectProductsForDelete().size))
        mBuilder?.setPositiveButton(R.string.confirm) { _, _ ->
            mDialog?.dismiss()
            sendDeleteAction()
        }
        mBuilder?.setNegativeButton(R.string.cancel) { _, _ ->
            mDialog?.dismiss()
        }
        mDialog = mBuilder?.create()
        mDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2018) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                requestData()
            }
        }
    }

    /**
     * Each load clears the select-all flag and icon and stops the pull-to-refresh indicator before
     * choosing between the empty view and the list.
     */
    override fun showCartData(data: ShoppingCartDataBean) {
        selectAll(false)
        getView()!!.findViewById<XExpandableListView>(R.id.expand_list).stopRefresh()
        if (data.datas.isEmpty()) {
            getView()!!.findViewById<XExpandableListView>(R.id.expand_list).visibility = View.GONE
            getView()!!.findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
            getView()!!.findViewById<View>(R.id.include_settlement).visibility = View.GONE
            // Empty view mode 0 is used for an empty cart, while doAction uses mode 2 for the
            // logged-out prompt.
            getView()!!.findViewById<EmptyView>(R.id.empty_view).setEmptyView(0)
        } else {
            getView()!!.findViewById<XExpandableListView>(R.id.expand_list).visibility = View.VISIBLE
            getView()!!.findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
            getView()!!.findViewById<View>(R.id.include_settlement).visibility = View.VISIBLE
            mAdapter.setData(data.datas)
            // Every group is expanded after setData so all goods are visible, and the group click
            // listener keeps them open.
            for (i in 0 until mAdapter.groupCount) {
                getView()!!.findViewById<XExpandableListView>(R.id.expand_list).expandGroup(i)
            }
            mAdapter.notifyDataSetChanged()
        }
        // The settlement button label follows the current mode, because a reload can arrive while
        // the user is editing.
        if (!mEditMode) {
            calculate()
            getView()!!.findViewById<TextView>(R.id.tv_next).setText(R.string.cart_calculate)
        } else {
            getView()!!.findViewById<TextView>(R.id.tv_next).setText(R.string.delete)
        }
        dismissLoading()
    }

    /**
     * The cart is fetched again after a deletion instead of removing rows locally, so the adapter
     * and totals come from fresh server data.
     */
    override fun deleteSuccess() {
        requestData()
    }

    companion object {
        /**
         * Stores type in the arguments under the key that getExtras reads, with 0 as the default.
         */
        fun newInstance(type: Int = 0): CartFragment {
            val fragment = CartFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun editSuccess(position: Int) {

    }

    /**
     * Called by the adapter and by showCartData. It updates only the flag and the icon, not the
     * adapter's selection, unlike the cb_select click.
     */
    override fun selectAll(isAll: Boolean) {
        mSelectAll = isAll
        getView()!!.findViewById<TextView>(R.id.cb_select).setCompoundDrawablesRelativeWithIntrinsicBounds(if (mSelectAll) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect, 0, 0, 0)
    }

    /**
     * Sums only selected goods with pStatus 1, taking price as an integer in hundredths. For
     * example, price 1250 with quantity 2 adds 2500 to the total, which is shown from 25.0, and
     * adds 2 to the count.
     */
    override fun calculate() {
        var totalPrice = 0
        var count = 0
        for (resp in mAdapter.getSelectProducts()) {
            if (resp.pStatus == 1) {
                totalPrice += resp.price!!.toInt() * resp.quantity
                count += resp.quantity
            }
        }
        getView()!!.findViewById<TextView>(R.id.tv_total_price).text = "¥" + CommonUtil.getFormatString(totalPrice / 100f)
        if (!mEditMode) {
            getView()!!.findViewById<TextView>(R.id.tv_next).text = getString(R.string.cart_with_num, count)
        } else {
            getView()!!.findViewById<TextView>(R.id.tv_next).setText(R.string.delete)
        }
    }

    /**
     * Sends the cart entry to the add service under CART_ADD_CODE and recalculates the totals at
     * once, without waiting for a response.
     */
    override fun updateCartNum(resp: CartResp, quantity: Int) {
        val req = AddCartReq()
        req.id = resp.id
        req.companyId = resp.companyId
        req.vpId = resp.vpId?.toLong()
        req.quantity = resp.quantity
        val map = HttpUtil.createRequestParamMap("mall.order.addMallOrderEntryBillApiService", CommonUtil.toJson(req))
        mPresenter.editCartAction(HttpConstant.CART_ADD_CODE, map, 0)
        calculate()
    }

    /**
     * Failures of the CART_ADD_CODE request are dropped silently; other failures stop the refresh
     * indicator and go to the base handler.
     */
    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        if (requestCode != HttpConstant.CART_ADD_CODE) {
            getView()!!.findViewById<XExpandableListView>(R.id.expand_list).stopRefresh()
            super.getDataFailed(requestCode, errorCode, msg)
        }
    }

    /**
     * The refresh indicator is stopped for every request, but network errors from CART_ADD_CODE
     * skip the base handler.
     */
    override fun networkError(requestCode: Int) {
        getView()!!.findViewById<XExpandableListView>(R.id.expand_list).stopRefresh()
        if (requestCode != HttpConstant.CART_ADD_CODE) {
            super.networkError(requestCode)
        }
    }
}
