/*
 * Pages by pageNum rather than cpage, with pageSize defaulting to HttpConstant.PAGE_SIZE.
 */
package com.sylarel.supply.http.bean

import com.sylarel.supply.http.HttpConstant

data class MessageReq(var pageNum: Int, var pageSize: Int = HttpConstant.PAGE_SIZE)
