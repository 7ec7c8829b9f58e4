/*
 * Holds cpage and a pageSize that defaults to HttpConstant.PAGE_SIZE.
 */
package com.sylarel.supply.http.bean

import com.sylarel.supply.http.HttpConstant

data class PagedReq(var cpage: Int, var pageSize: Int = HttpConstant.PAGE_SIZE)
