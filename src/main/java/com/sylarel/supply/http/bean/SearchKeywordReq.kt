/*
 * Keyword search request with a page number, a page size and an orderBy filter flag.
 */
package com.sylarel.supply.http.bean

data class SearchKeywordReq(
    var keywords: String,
    var cpage: Int,
    var pageSize: Int,
    // 0代表没有筛选 1 有现货
    var orderBy: Int
)
