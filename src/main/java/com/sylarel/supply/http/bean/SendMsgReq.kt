/*
 * Request carrying only a login name.
 */
package com.sylarel.supply.http.bean

data class SendMsgReq(
    var loginName: String
)
