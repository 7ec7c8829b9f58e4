/*
 * Shows the search screen: a keyword field in the toolbar and a flexbox of past search words
 * loaded through SearchPresenter. doAction asks the presenter for the stored history, and the
 * presenter answers through addHistoryWords or clearHistory. Submitting a non-blank keyword saves
 * it, then goSearchAction opens SearchResultActivity with the word under "data" and closes this
 * screen. History chips get this activity as their SearchAction. The clear icon asks for
 * confirmation before the presenter wipes the history.
 */
package com.sylarel.supply.search

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.google.android.flexbox.FlexboxLayout
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.widget.SearchHistoryItemLayout

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity<SearchPresenter>(), SearchContract.View, SearchHistoryItemLayout.SearchAction {

    private var mDialog: AlertDialog? = null
    private var mDialogBuilder: AlertDialog.Builder? = null
    // Shared by both dialog buttons: cancel only dismisses, while confirm clears the stored and
    // shown history through the presenter and then dismisses.
    private val mDialogListener = DialogInterface.OnClickListener { dialogInterface, which ->
        when(which){
            //cancel confirm
            DialogInterface.BUTTON_NEGATIVE  -> mDialog?.dismiss()
            DialogInterface.BUTTON_POSITIVE  -> {
                mPresenter?.clearHistory()
                mDialog?.dismiss()
            }
        }


    }
    override fun initPresenter() {
        mPresenter = SearchPresenter(this)
        mPresenter?.attachView(this)
        // Adding the presenter as a lifecycle observer lets it follow this activity's lifecycle;
        // the !! relies on the assignment two lines above.
        lifecycle.addObserver(mPresenter!!)
    }

    override fun initView() {
        toolbar.inflateMenu(R.menu.menu_search_title_right)
        toolbar.setOnMenuItemClickListener { item -> //点击了搜索
            if (item.itemId == R.id.action_search) {
                CommonUtil.hideSoftKeyboard(this@SearchActivity)
                val input = et_title.text.toString()
                // Blank or whitespace-only input is neither saved nor searched, though the
                // keyboard has already been hidden.
                if (input.isNotBlank()) {
                    mPresenter?.saveSearchWords(input)
                    goSearchAction(input)
                }
            }
            true
        }
        toolbar.setNavigationOnClickListener {
            finish()
        }
        iv_clear.setOnClickListener {
            showConfirmDialog()
        }

    }


    override fun doAction() {
        mPresenter?.getHistorySearchWords()
    }

    override fun getExtras(bundle: Bundle) {}

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun goSearchAction(keyWord: String) {
        // Sets RESULT_OK for a caller waiting on a result, then replaces this screen with the
        // results screen without a transition animation.
        setResult(RESULT_OK)
        val intent = Intent(this, SearchResultActivity::class.java)
        intent.putExtra("data", keyWord)
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    override fun addHistoryWords(words: ArrayList<String>) {
        fl_history?.removeAllViews()
        // Every chip shares this one LayoutParams instance, and the old chips are removed first so
        // repeated calls don't duplicate them.
        val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        for (item in words) {
            val chip = SearchHistoryItemLayout(this)
            chip.setSearchAction(this)
            chip.setText(item)
            chip.setLayoutParams(params)
            fl_history.addView(chip)
        }
    }

    override fun clearHistory() {
        fl_history.removeAllViews()
    }
    private fun showConfirmDialog() {
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
        // The builder is created once and reused, but each call builds and shows a fresh dialog
        // after dismissing any visible one.
        if (mDialogBuilder == null) {
            mDialogBuilder = AlertDialog.Builder(this@SearchActivity)
        }
        mDialogBuilder!!.setMessage(R.string.confirm_delete_all_search_history)
                .setNegativeButton(R.string.cancel, mDialogListener)
                .setPositiveButton(R.string.confirm, mDialogListener)
        mDialog = mDialogBuilder!!.create()
        mDialog!!.show()
    }
}
