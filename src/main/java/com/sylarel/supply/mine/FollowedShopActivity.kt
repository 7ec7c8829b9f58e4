/*
 * Shows the user's followed shops as a paged, pull-to-refresh list, with a drop-down filter by
 * shop state and an edit mode for selecting and unfollowing several shops at once. Refresh,
 * load-more and filter choices set mPage and mSelectStatus, then call doAction, which sends the
 * list request through the presenter. Results come back through addFollowedShops, and failures
 * through getDataFailed or networkError. Deleting goes from tv_delete to a confirm dialog, then
 * sendDeleteFollow and presenter.operationShop, and ends in the deleteShop callback. The adapter
 * reports row clicks and selection changes back through the FSImpl methods.
 */
package com.sylarel.supply.mine

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.util.valueIterator
import androidx.recyclerview.widget.LinearLayoutManager

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.FollowShopOptReq
import com.sylarel.supply.http.bean.FollowShopReq
import com.sylarel.supply.http.bean.ShopInfoResp
import com.sylarel.supply.shop.ShopDetailActivity
import com.sylarel.supply.widget.FollowShopStatePop
import com.sylarel.supply.widget.MallFootView
import com.netease.nim.uikit.impl.NimUIKitImpl

import kotlinx.android.synthetic.main.activity_followed_shop.*

import org.greenrobot.eventbus.EventBus

class FollowedShopActivity : BaseActivity<FollowedShopPresenter>(), FollowedShopContract.View, View.OnClickListener,
        FollowedShopAdapter.FSImpl {

    private lateinit var mAdapter: FollowedShopAdapter
    /**
     * One-based page number. It goes back to 1 on refresh or filter change and up by one on
     * load-more. A failed load steps it back down.
     */
    private var mPage = 1
    private var mEditMode = false
    /**
     * Set both by the select-all control and by the adapter through checkSelectAll, so it follows
     * the rows' real selection.
     */
    private var mSelectAll = false

    private var mFollowStatePop: FollowShopStatePop? = null
    /**
     * Null means no state filter. Otherwise it holds the status that the popup choice sends with
     * the request.
     */
    private var mSelectStatus: Int? = null

    /**
     * The builder is reused, so showDeleteDialog sets its message and buttons again on every show.
     */
    private var mBuilder: AlertDialog.Builder? = null
    private var mDialog: AlertDialog? = null

    companion object {
        /**
         * Request codes let the failure callbacks tell a list load from a delete. Only
         * REQUEST_CODE_FOLLOW gets the extra list handling there.
         */
        const val REQUEST_CODE_FOLLOW = 5200
        const val REQUEST_CODE_DELETE_FOLLOW = 5204

        /**
         * Page size. A reply shorter than this ends paging: with 50 per page, a reply of 37 shops
         * turns load-more off.
         */
        const val PAGE_CAPACITY = 50
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initPresenter() {
        mPresenter = FollowedShopPresenter()
        mPresenter?.attachView(this)

        lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolBar() {
        // Blanks the toolbar's own title, because the heading text goes into tv_title.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        tv_title.setText(R.string.follow_shop_title)
        tv_title_right.visibility = View.VISIBLE
        tv_title_right.setText(R.string.manage)
        tv_title_right.setOnClickListener(this)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun initView() {
        setToolBar()
        iv_select_all.setOnClickListener(this)
        tv_select_all.setOnClickListener(this)
        tv_delete.setOnClickListener(this)

        tv_show_select_status.setOnClickListener(this)

        mAdapter = FollowedShopAdapter(this)
        mAdapter.setFSImpl(this)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
        val footView = MallFootView(this)
        recycler_view.setFootView(footView, footView)
        // Refresh restarts at page 1, while load-more raises mPage before the request, so doAction
        // always asks for the current page.
        recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                mPage = 1
                doAction()
            }

            override fun onLoadMore() {
                mPage++
                doAction()
            }
        })

        empty_view.setEmptyView(0)
    }

    override fun doAction() {
        val param = HttpUtil.createRequestParamMap("mall.follow.getMyFollowCompanyListApiService",
                CommonUtil.toJson(FollowShopReq(mPage, PAGE_CAPACITY, mSelectStatus)))
        // mPage == 1 marks the request as a first-page load.
        mPresenter?.getFollowedShop(REQUEST_CODE_FOLLOW, param, mPage == 1)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_title_right -> {
                // Edit mode shows the bottom select and delete bar and puts the adapter into
                // selection mode. Leaving it hides the bar again.
                mEditMode = !mEditMode
                if (mEditMode) {
                    tv_title_right.setText(R.string.done)
                    cl_bottom.visibility = View.VISIBLE
                } else {
                    tv_title_right.setText(R.string.manage)
                    cl_bottom.visibility = View.GONE
                }
                mAdapter.setEditMode(mEditMode)
            }
            R.id.iv_select_all,
            R.id.tv_select_all -> {
                mSelectAll = !mSelectAll
                mAdapter.setSelectAll(mSelectAll)
                iv_select_all.setImageResource(
                        if (mSelectAll) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect)
            }
            R.id.tv_delete -> {
                // Deleting needs at least one selected shop. This check is the only way into
                // showDeleteDialog, so sendDeleteFollow never sees an empty selection.
                if (mAdapter.getSelectData().size() > 0) {
                    showDeleteDialog()
                }
            }
            R.id.tv_show_select_status -> {
                showFollowStatePop()
            }
        }
    }

    private fun showFollowStatePop() {
        // The popup is made once, using the anchor's measured width.
        if (mFollowStatePop == null) {
            mFollowStatePop = FollowShopStatePop(this, tv_show_select_status.measuredWidth)
        }
        // Returns early so that a second tap does not show the popup again while it is already
        // open.
        if (mFollowStatePop!!.isShowing) return

        mFollowStatePop?.setCallBack(object : FollowShopStatePop.ChooseCallback {
            override fun onChoose(type: Int) {
                // Choices 0, 1 and 2 set the filter to null, 1 or 6. Any choice then reloads from
                // page 1, so choosing 2 requests page 1 with status 6.
                when (type) {
                    0 -> {
                        tv_show_select_status.setText(R.string.follow_state_all)
                        mSelectStatus = null
                    }
                    1 -> {
                        tv_show_select_status.setText(R.string.follow_state_open)
                        // 正常
                        mSelectStatus = 1
                    }
                    2 -> {
                        tv_show_select_status.setText(R.string.follow_state_close)
                        // 关店
                        mSelectStatus = 6
                    }
                }
                mPage = 1
                doAction()
                mFollowStatePop?.dismiss()
            }
        })
        mFollowStatePop?.showAsDropDown(tv_show_select_status)
    }

    private fun showDeleteDialog() {
        if (mBuilder == null) {
            mBuilder = AlertDialog.Builder(this)
        }
        // The message is rebuilt each time so the count matches the current selection.
        mBuilder?.setMessage(getString(R.string.follow_confirm_delete_tips, mAdapter.getSelectData().size()))
        mBuilder?.setPositiveButton(R.string.confirm) { _, _ ->
            mDialog?.dismiss()
            sendDeleteFollow()
        }
        mBuilder?.setNegativeButton(R.string.cancel) { _, _ ->
            mDialog?.dismiss()
        }
        // Kept in a field so both button handlers can dismiss it.
        mDialog = mBuilder?.create()
        mDialog?.show()
    }

    private fun sendDeleteFollow() {
        val selectData = mAdapter.getSelectData()
        val sb = StringBuilder()
        // Joins the selected followIds with commas. Ids 11 and 12 give "11,12,", and the substring
        // below leaves "11,12".
        for (shopInfo in selectData.valueIterator()) {
            sb.append(shopInfo.followId)
            sb.append(",")
        }
        // drop the trailing comma
        val followIds = sb.substring(0, sb.lastIndex)
        val param = HttpUtil.createRequestParamMap("mall.follow.removeFollowCompanyApiService",
                CommonUtil.toJson(FollowShopOptReq(followIds)))
        mPresenter?.operationShop(REQUEST_CODE_DELETE_FOLLOW, param)
    }

    override fun chatSeller(sellerId: String) {
        // The seller id gets a fixed prefix to form the chat account to open.
        NimUIKitImpl.startP2PSession(this, "spyyx_$sellerId")
    }

    override fun goShopPage(shopId: String) {
        val intent = Intent(this, ShopDetailActivity::class.java)
        // ShopDetailActivity gets the shop id under the key "shopId".
        intent.putExtra("shopId", shopId)
        startActivity(intent)
    }

    /**
     * Only updates the flag and the icon. It does not call setSelectAll back, so the adapter's row
     * selection stays as it is.
     */
    override fun checkSelectAll(selectAll: Boolean) {
        mSelectAll = selectAll
        iv_select_all.setImageResource(
                if (mSelectAll) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect)
    }

    override fun addFollowedShops(shops: MutableList<ShopInfoResp>, refresh: Boolean) {
        // Both indicators are stopped because either a refresh or a load-more may have made this
        // request.
        recycler_view.loadMoreComplete()
        recycler_view.refreshComplete()
        if (refresh) {
            // On a refresh, the old rows are cleared before the new page is added.
            mAdapter.clearData()
        }
        mAdapter.addShops(shops)
        // A full page keeps load-more on, and a short page marks the list as finished.
        if (shops.size < PAGE_CAPACITY) {
            recycler_view.setNoMore(true)
        } else {
            recycler_view.setLoadingMoreEnabled(true)
        }
        checkIsEmpty()
    }

    private fun checkIsEmpty() {
        if (mAdapter.itemCount > 0) {
            empty_view.visibility = View.GONE
        } else {
            empty_view.visibility = View.VISIBLE
        }
    }

    override fun deleteShop() {
        // Removes the selected rows locally once the delete request has succeeded. The sticky
        // event stays with EventBus, so a subscriber that registers later still gets it.
        mAdapter.deleteSelect()
        val message = EventMessage()
        message.type = 2020
        EventBus.getDefault().postSticky(message)

        checkIsEmpty()
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // Only list-load failures roll back the page and stop the indicators. A failed delete is
        // left to the base class.
        if (requestCode == REQUEST_CODE_FOLLOW) {
            // A failed load-more gives its page back, so the next load-more asks for it again.
            if (mPage > 1) mPage--
            recycler_view.loadMoreComplete()
            recycler_view.refreshComplete()
            checkIsEmpty()
        }
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        // Same rollback as getDataFailed, for a request that never reached the server.
        if (requestCode == REQUEST_CODE_FOLLOW) {
            if (mPage > 1) mPage--
            recycler_view.loadMoreComplete()
            recycler_view.refreshComplete()
            checkIsEmpty()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_followed_shop
    }

    /**
     * This screen reads no extras.
     */
    override fun getExtras(bundle: Bundle) {
    }
}
