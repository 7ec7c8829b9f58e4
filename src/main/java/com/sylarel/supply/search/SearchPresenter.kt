/*
 * Keeps the search history in Hawk under one key as a single string of words joined by ";", with
 * the newest word first, and feeds the distinct words to the view.
 */
package com.sylarel.supply.search

import android.content.Context
import android.content.Intent

import com.sylarel.mallbase.base.BasePresenter
import com.orhanobut.hawk.Hawk

class SearchPresenter(context: Context) : BasePresenter<SearchContract.View>(), SearchContract.Presenter {


    private val mContext: Context = context
    /**
     * mAddStr and mAddCnt persist between reads, so words already shown are not added again; only
     * clearHistory resets them.
     */
    private var mAddCnt: Int = 0
    private var mAddStr = ArrayList<String>()

    /**
     * 从硬盘中获取数据
     * 获取历史搜索记录
     */
    override fun getHistorySearchWords() {
        val savedWords: String? = Hawk.get("search_words_supply")
        if (savedWords != null && savedWords.isNotEmpty()) {
            val words = savedWords.split(";")
            var i= 0
            // The mAddCnt <= 30 check lets the list grow to 31 entries. For example, stored
            // "b;a;b" yields ["b","a"], because the repeated "b" is skipped.
            while (i <words.size&&mAddCnt <=30) {
                if (!mAddStr.contains(words[i])) {
                    mAddStr.add(words[i])
                    mAddCnt++
                }
                i++
            }
        }
        if (mAddStr.isNotEmpty()) {
            // Passes the presenter's own list, not a copy.
            mView?.addHistoryWords(mAddStr)
        }
    }

    /**
     * 要保存到硬盘中
     * 记录历史
     */
    override fun saveSearchWords(searchWord: String) {
        var savedWords = Hawk.get<String>("search_words_supply")
        // Empty words are dropped. Otherwise the new word is prepended, so saving "b" over "a"
        // stores "b;a" even if "b" is already stored.
        if (searchWord.isEmpty()) {
            return
        }
        savedWords = if (savedWords != null && savedWords.isNotEmpty()) {
            searchWord + ";" + savedWords
        } else {
            searchWord
        }
        Hawk.put<String>("search_words_supply", savedWords)
    }

    override fun goSearchPage(searchWord: String) {
        val intent = Intent(mContext, SearchResultActivity::class.java)
        intent.putExtra("data", searchWord)
        mContext.startActivity(intent)
    }

    /**
     * 通知view 清空历史记录
     * 清除硬盘中的数据
     */
    override fun clearHistory() {
        // Removes the whole stored history and the words read so far; a later read finds null and
        // shows nothing.
        Hawk.delete("search_words_supply")
        mAddStr.clear()
        mAddCnt = 0
        mView?.clearHistory()
    }
}
