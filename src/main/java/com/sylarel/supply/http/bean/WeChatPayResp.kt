/*
 * Holds WeChat Pay order parameters; backticks let a field be named package, a Kotlin keyword.
 */
package com.sylarel.supply.http.bean

class WeChatPayResp {
    var appid: String? = null
    var partnerid: String? = null
    var `package`: String? = null
    var prepayid: String? = null
    var noncestr: String? = null
    var timestamp: String? = null
    var sign: String? = null

}
