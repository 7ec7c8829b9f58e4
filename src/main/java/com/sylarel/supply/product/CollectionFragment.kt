/*
 * Shows the user's collected products as a paged list with pull-to-refresh and load-more, plus an
 * edit mode for selecting and deleting items and a popup that filters them by status. doAction
 * sends the request for the page in mPage, and page 1 asks for the list to be cleared first.
 * setCollectProducts decodes each page, filters it locally by mStatus, and then updates paging and
 * the empty state. Failed loads roll mPage back. Deleting joins the selected ids into one request,
 * and deleteSuccess removes those rows and posts a sticky event.
 */
package com.sylarel.supply.product

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.valueIterator
import androidx.recyclerview.widget.LinearLayoutManager

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.mallbase.widget.EmptyView
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.CollectResp
import com.sylarel.supply.http.bean.DelCollectionReq
import com.sylarel.supply.http.bean.PagedReq
import com.sylarel.supply.widget.CollectionStatusView
import com.sylarel.supply.widget.MallFootView

import kotlinx.android.synthetic.main.fragment_collection.*

import org.greenrobot.eventbus.EventBus

class CollectionFragment : BaseFragment<CollectionPresenter>(), CollectionContract.View, View.OnClickListener,
        CollectionAdapter.CollectionSelectAllImpl, CollectionStatusView.StatusItemImpl {

    /**
     * One-based page the next list request asks for; refresh and a status change reset it to 1.
     */
    private var mPage = 1

    private var mPopWindow: PopupWindow? = null

    /**
     * Holds both the rows and the current selection (selectData), which the delete path reads.
     */
    private lateinit var mAdapter: CollectionAdapter

    /**
     * Toggled by the title button; it controls the bottom bar and the adapter's checkboxes
     * together.
     */
    private var mEditMode: Boolean = false

    /**
     * Mirrors the select-all checkbox; the adapter can also set it through selectAll().
     */
    private var mSelectAll: Boolean = false

    /** Status filter of the popup: 0 all, 1 on sale (status 1), 2 off the shelf. */
    private var mStatus = 0

    /**
     * The popup content and the popup itself are built on first use and reused afterwards.
     */
    private var mItemSelectView: CollectionStatusView? = null

    /**
     * Reused across deletes, but a new dialog is created each time so the message count is
     * current.
     */
    private var mBuilder: AlertDialog.Builder? = null

    private var mDialog: AlertDialog? = null

    override fun initView(view: View) {
        setToolBar()
        // The adapter is given this fragment so that it can report select-all changes back through
        // selectAll().
        mAdapter = CollectionAdapter(activity!!)
        mAdapter.setSelectAllImpl(this)
        recycler_view.layoutManager = LinearLayoutManager(activity)
        recycler_view.adapter = mAdapter
        val footView = MallFootView(activity)
        // The footer view is passed twice, once for each role XRecyclerView takes it in.
        recycler_view.setFootView(footView, footView)
        empty_view.setEmptyView(0)
        // Stays hidden until a loaded page leaves the adapter empty.
        empty_view.visibility = View.GONE
        iv_select_all.setOnClickListener(this)
        tv_select_all.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                mPage = 1
                doAction()
            }

            override fun onLoadMore() {
                // The page is incremented before the request is sent; a failed request gives it
                // back, so the next load-more asks for the same page again.
                mPage++
                doAction()
            }
        })
        tv_show_select_status.setOnClickListener(this)
    }

    private fun setToolBar() {
        toolbar.title = ""
        tv_title.setText(R.string.home_mine_collection_title)
        tv_title_right.visibility = View.VISIBLE
        tv_title_right.setText(R.string.manage)
        tv_title_right.setOnClickListener(this)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { activity?.finish() }
    }

    /**
     * The presenter is attached to this view and registered as a lifecycle observer, so it follows
     * the fragment's lifecycle.
     */
    override fun initPresenter() {
        mPresenter = CollectionPresenter()
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_collection

    override fun isRegisterEventBus(): Boolean = false

    override fun getExtras(bundle: Bundle) {
    }

    /**
     * Only the page number goes into the request; status filtering happens locally in
     * setCollectProducts.
     */
    override fun doAction() {
        val paramMap = HttpUtil.createRequestParamMap("mall.collect.mallCollectGetCollectListApiService",
                CommonUtil.toJson(PagedReq(mPage)))
        mPresenter.getCollectionAction(HttpConstant.GET_COLLECT_LIST_CODE, paramMap, mPage == 1)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_title_right -> {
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
            // The icon and the label both toggle the same flag, so either tap selects or clears
            // every row.
            R.id.iv_select_all, R.id.tv_select_all -> {
                mSelectAll = !mSelectAll
                mAdapter.setSelectAll(mSelectAll)
                iv_select_all.setImageResource(if (mSelectAll) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect)
            }
            R.id.tv_delete -> {
                // This check also guards sendDeleteCollection, whose id string assumes at least
                // one selected item.
                if (mAdapter.selectData.size() > 0) {
                    showDeleteDialog()
                }
            }
            R.id.tv_show_select_status -> {
                showOrderItem()
            }
        }
    }

    private fun showDeleteDialog() {
        if (mBuilder == null) {
            mBuilder = AlertDialog.Builder(activity!!)
        }
        // The message and buttons are set again on each call so the count matches the current
        // selection.
        mBuilder?.setMessage(getString(R.string.confirm_delete_tips, mAdapter.selectData.size()))
        mBuilder?.setPositiveButton(R.string.confirm,  DialogInterface.OnClickListener { di, i ->
            mDialog?.dismiss()
            sendDeleteCollection()
        })
        mBuilder?.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { di, i ->
            mDialog?.dismiss()
        })
        mDialog = mBuilder?.create()
        mDialog?.show()
    }

    private fun showOrderItem() {
        // The arrow points up while the popup is open; the dismiss listener turns it back down.
        tv_show_select_status.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_order_up, 0)
        if (mItemSelectView == null) {
            mItemSelectView = CollectionStatusView(activity!!)
            mItemSelectView?.setStatusImpl(this)
        }
        if (mPopWindow == null) {
            mPopWindow = PopupWindow(mItemSelectView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // A second tap on the trigger closes the open popup
        if (mPopWindow?.isShowing == true) {
            mPopWindow?.dismiss()
            return
        }
        mPopWindow?.setOnDismissListener {
            tv_show_select_status.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_order_down, 0)
        }
        mPopWindow?.isOutsideTouchable = true
        mPopWindow?.showAsDropDown(tv_show_select_status, 0, 0)
    }

    /**
     * A callback from the adapter; it updates only the flag and icon and does not write back to
     * the adapter, which avoids a loop.
     */
    override fun selectAll(all: Boolean) {
        mSelectAll = all
        iv_select_all.setImageResource(if (all) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect)
    }

    /**
     * Choosing a status entry reloads from page 1 and shows only the products of that status.
     */
    override fun select(position: Int) {
        mStatus = position
        // The position must be 0 to 2; it indexes this three-entry array and also becomes mStatus.
        tv_show_select_status.setText(arrayOf(R.string.collection_status_all, R.string.b_collection_on_sale, R.string.b_collection_off_shelf)[position])
        mPage = 1
        doAction()
        mPopWindow?.dismiss()
    }

    override fun setCollectProducts(products: MutableList<CollectResp>, clear: Boolean) {
        // A page-1 result clears the rows and the select-all state before new rows are added.
        if (clear) {
            mSelectAll = false
            mAdapter.clearData()
            iv_select_all.setImageResource(if (mSelectAll) R.drawable.ic_checkbox_select else R.drawable.ic_checkbox_unselect)
        }
        for (product in products) {
            // Each item is decoded before filtering, so the status test sees the decoded data.
            product.decodeJsonString()
        }
        // mStatus 0 keeps everything, 1 keeps status 1, and 2 keeps any other status. For example,
        // an item with status 3 passes for mStatus 2 because false == false.
        mAdapter.addCollectionDatas(products.filter { mStatus == 0 || (it.status == 1) == (mStatus == 1) })
        // When select-all is on, rows added by load-more are selected too.
        if (mSelectAll) {
            mAdapter.setSelectAll(mSelectAll)
        }
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
        // A full page means more items may follow
        if (products.size >= HttpConstant.PAGE_SIZE) {
            recycler_view.setLoadingMoreEnabled(true)
        } else {
            recycler_view.setNoMore(true)
        }
        // The count is taken after filtering, so a page with no matches can show the empty view.
        if (mAdapter.itemCount > 0) {
            empty_view.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE
            tv_title_right.visibility = View.VISIBLE
        } else {
            empty_view.visibility = View.VISIBLE
            recycler_view.visibility = View.GONE
            cl_bottom.visibility = View.GONE
            tv_title_right.visibility = View.GONE
        }
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        // The page is stepped back only for list requests and never below 1, undoing the increment
        // from onLoadMore.
        if (requestCode == HttpConstant.GET_COLLECT_LIST_CODE && mPage > 1) mPage--
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        // This is the same rollback as for a server failure, applied to network errors.
        if (requestCode == HttpConstant.GET_COLLECT_LIST_CODE && mPage > 1) mPage--
        recycler_view.refreshComplete()
        recycler_view.loadMoreComplete()
    }

    private fun sendDeleteCollection() {
        val selectArray = mAdapter.selectData
        // Ids are appended with trailing commas and the last comma is cut off. For example, ids 5
        // and 9 build "5,9," and send "5,9".
        var sb = StringBuilder()
        for (value in selectArray.valueIterator()) {
            sb.append(value.id).append(",")
        }
        val ids = sb.substring(0, sb.lastIndex)
        val delCollectionReq = HttpUtil.createRequestParamMap("mall.collect.mallCollectDeleteCollectApiService",
                CommonUtil.toJson(DelCollectionReq(ids)))
        mPresenter.deleteCollectionAction(4003, delCollectionReq)
    }

    override fun deleteSuccess() {
        // The selected rows are removed locally only after the server confirms the delete, and the
        // select-all checkbox is then cleared.
        mAdapter.deleteSelect()
        selectAll(false)
        // Posting sticky lets a subscriber that registers later still receive this event.
        EventBus.getDefault().postSticky(EventMessage().apply { type = 2020 })
    }

    companion object {
        /**
         * This is the factory for the fragment; it takes no arguments, which matches the empty
         * getExtras.
         */
        fun newInstance(): CollectionFragment = CollectionFragment()
    }
}
