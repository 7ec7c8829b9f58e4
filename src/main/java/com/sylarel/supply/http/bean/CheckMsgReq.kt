/*
 * Request payload carrying an mcode, a login name and an optional bizId.
 */
package com.sylarel.supply.http.bean

data class CheckMsgReq(
        var mcode: String,
        var loginName: String,
        var bizId: String?
)
