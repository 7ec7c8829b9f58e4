/*
 * Three nullable filters plus paging, where pageSize defaults to HttpConstant.PAGE_SIZE unless it
 * is passed.
 */
package com.sylarel.supply.http.bean

import com.sylarel.supply.http.HttpConstant

data class InComeDetailReq(var status: Int?, var changeType: Int?, var changeReason: Int?, var cpage: Int, var pageSize: Int = HttpConstant.PAGE_SIZE)
