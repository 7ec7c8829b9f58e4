/*
 * View contract for list screens: loading, error and empty states, refresh completion, and paged
 * data.
 */
package com.sylarel.mallbase.base

interface IListView : IView {

    fun showLoadingView()

    fun onRefreshComplete()

    fun showErrorView()

    fun showEmptyView()

    fun setHasMoreItems(hasMoreItems: Boolean)

    fun addData(list: List<*>)

    fun replaceData(list: List<*>)

}
