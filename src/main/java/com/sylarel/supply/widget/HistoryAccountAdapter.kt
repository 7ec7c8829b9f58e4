/*
 * Backs the account list in HistoryAccountPop. It keeps its own list of saved accounts and shows
 * each account in a row, hiding the divider on the last row. When a row is tapped, it passes that
 * row's account and country code to the popup's callback.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.supply.R
import com.sylarel.supply.mine.bean.AccountHistoryBean

class HistoryAccountAdapter(context: Context) :
    RecyclerView.Adapter<HistoryAccountAdapter.AHHolder>() {
    private val mInflater = LayoutInflater.from(context)
    private var mCallback: HistoryAccountPop.ChooseCallback? = null
    private val mAccounts = ArrayList<AccountHistoryBean>()

    fun setCallBack(callback: HistoryAccountPop.ChooseCallback) {
        mCallback = callback
    }

    /**
     * Copies the given entries into the adapter's own list and redraws every row, so an empty list
     * clears the popup.
     */
    fun setAccounts(accounts: List<AccountHistoryBean>) {
        mAccounts.clear()
        mAccounts.addAll(accounts)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AHHolder {
        return AHHolder(mInflater.inflate(R.layout.layout_account_history_item, parent, false))
    }

    override fun getItemCount(): Int {
        return mAccounts.size
    }

    override fun onBindViewHolder(holder: AHHolder, position: Int) {
        holder.tv_account.text = mAccounts[position].account
        // Example: with 3 accounts, rows 0 and 1 show the divider and row 2 hides it.
        holder.view_div.visibility =
            if (position == itemCount - 1) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            // Each entry must have both account and countryCode set, or the !! calls throw when
            // its row is tapped.
            if (mCallback != null) {
                mCallback!!.onChoose(
                    mAccounts[position].account!!,
                    mAccounts[position].countryCode!!
                )
            }
        }
    }

    class AHHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_account = view.findViewById<TextView>(R.id.tv_account)
        /**
         * The divider id is taken from com.netease.nim.uikit.R, so the item layout has to use that
         * id.
         */
        val view_div = view.findViewById<View>(com.netease.nim.uikit.R.id.view_div)
    }
}
