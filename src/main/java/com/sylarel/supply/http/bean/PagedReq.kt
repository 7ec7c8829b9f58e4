package com.sylarel.supply.http.bean

/**
 * cpage has no default and must be passed; pageSize defaults to 50.
 */
data class PagedReq(var cpage: Int, var pageSize: Int = 50)
