package com.sylarel.supply.http.bean

/**
 * Pages are counted by pageNum here, not cpage as in the other requests.
 */
data class MessageReq(var pageNum: Int, var pageSize: Int = 50)
