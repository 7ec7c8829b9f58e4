/*
 * Every field is nullable and starts null, so any field never assigned stays null.
 */
package com.sylarel.supply.http.bean

class GeTuiTokenUpdateReq {
    var targetValue: String? = null
    var appVersion: Long? = null
    var sysVersion: String? = null
    var sysType: String? = null
    var status: Int? = null
}
