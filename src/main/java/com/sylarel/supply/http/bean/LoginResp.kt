package com.sylarel.supply.http.bean

/**
 * Result of the mobile, account and WeChat logins: the token sent as Authorization, and the user
 * it belongs to. Stored whole in Hawk under "login_user_info".
 */
class LoginResp {
    var token: String? = null
    var userInfo: UserInfo = UserInfo()

    class UserInfo {
        // The IM account is "spyyx_" + userId
        var userId: String? = null
        // IM token; empty means the account was cancelled
        var yxToken: String? = null
        var phone: String? = null
        // A new user goes on to the register page
        var isNew: Boolean = false
        var wxopenid: String? = null
    }
}
