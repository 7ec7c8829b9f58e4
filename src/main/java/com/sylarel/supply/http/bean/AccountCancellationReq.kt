/*
 * Request body carrying a graphic captcha code and a cancellation reason, both required, non-null
 * strings.
 */
package com.sylarel.supply.http.bean

data class AccountCancellationReq(

    /**
     * Description:        图形验证码code
     */
    var ckcode: String,

    /**
     * Description:        注销原因
     */
    var reason: String
) {
    override fun toString(): String {
        return "AccountCancellationReq(ckcode=$ckcode, reason=$reason)"
    }


}
