/*
 * Request payload carrying a login name and a ckcode string.
 */
package com.sylarel.supply.http.bean

data class ChangeBindPhoneReq(
        var loginName: String,
        var ckcode: String
)
