/*
 * Pairs the search screen with its presenter: the presenter reads, saves and clears stored search
 * words and opens results, and the view shows or empties the word list.
 */
package com.sylarel.supply.search

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

 interface SearchContract {
    interface Presenter : IPresenter<View> {

        /**
         * 获取历史搜索词
         */
        fun getHistorySearchWords()

        fun saveSearchWords(searchWord: String)
        fun goSearchPage(searchWord: String)
        fun clearHistory()
    }

    interface View : IView {

        fun addHistoryWords(words: ArrayList<String>)
        fun clearHistory()
    }
}
