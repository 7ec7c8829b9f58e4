/*
 * Paging request whose pageSize falls back to HttpConstant.PAGE_SIZE when it is omitted.
 */
package com.sylarel.supply.http.bean

import com.sylarel.supply.http.HttpConstant

data class HomeSubRecommendReq(var cateLev1Id: Long, var cpage: Int, var pageSize: Int = HttpConstant.PAGE_SIZE)
