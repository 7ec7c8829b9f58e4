/*
 * Response holding a bizId and a login name; reading either before it is set throws.
 */
package com.sylarel.supply.http.bean

class SendMsgResp {
    lateinit var bizId: String
    lateinit var loginName: String
}
