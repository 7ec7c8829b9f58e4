/*
 * Calls the user-info service twice through RetrofitSingleton. With the token stored by the login,
 * it answers with that user's phone and id. After that token is deleted from Hawk, the same
 * request map is refused with success false and code 401.
 */
package com.sylarel.supply.http

import com.orhanobut.hawk.Hawk
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.supply.AppTest
import com.sylarel.supply.TestSupport
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RetrofitSingletonTest : AppTest() {

    /** The "/m" protocol through the app's own Api and HttpUtil, with the stored token read on every request. */
    @Test
    fun theStoredTokenGoesWithEachRequestAndAClearedOneNoLonger() = runBlocking {
        val login = TestSupport.login("13900070001")
        val map = HttpUtil.createRequestParamMap("mall.account.getMallBuyerInfoApiService", null)
        val info = RetrofitSingleton.instant.getUserInfoAction(map).await()
        assertTrue(info.msg, info.success)
        assertEquals("13900070001", info.data.phone)
        assertEquals(login.userInfo.userId, info.data.id)

        // The same map is reused, so the removed login_token entry is the only difference between
        // the two calls.
        Hawk.delete("login_token")
        val anonymous = RetrofitSingleton.instant.getUserInfoAction(map).await()
        assertFalse(anonymous.success)
        assertEquals("401", anonymous.code)
    }
}
