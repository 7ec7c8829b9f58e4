/*
 * A popup of the given width showing previously used login accounts in a vertical list. Callers
 * set a callback and the account list, and both are handed on to HistoryAccountAdapter, which
 * reports a tapped account and its country code. Focus, outside touch and an empty background let
 * touches outside close the popup.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.supply.R
import com.sylarel.supply.mine.bean.AccountHistoryBean

class HistoryAccountPop(context: Context, width: Int) :
    PopupWindow(context) {
    private val mRecyclerView: RecyclerView
    /**
     * Created with the popup and attached to the list in init, so setAccounts can be called right
     * after construction.
     */
    private val mAdapter = HistoryAccountAdapter(context)
    private var mCallback: ChooseCallback? = null

    init {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.layout_history_account_pop, null)
        setWidth(width)
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable())
        isFocusable = true
        isOutsideTouchable = true
        update()
        setContentView(contentView)
        mRecyclerView =
            contentView.findViewById<View>(R.id.rv_account) as RecyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
    }

    fun setCallBack(callback: ChooseCallback) {
        mCallback = callback
        // The adapter invokes the callback on row taps, so it must get the same object.
        mAdapter.setCallBack(callback)
    }

    fun setAccounts(accounts: List<AccountHistoryBean>) {
        mAdapter.setAccounts(accounts)
    }

    interface ChooseCallback {
        fun onChoose(mobile: String,countryCode: String)
    }
}
