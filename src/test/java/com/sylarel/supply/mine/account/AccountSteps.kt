package com.sylarel.supply.mine.account

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.orhanobut.hawk.Hawk
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.TestSupport
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.RegisterReq
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Small steps shared by the account tests. */

fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

/** The page of type [F] the activity shows (in its pager or frame), once it is there. */
inline fun <reified F : Fragment> FragmentActivity.page(): F {
    // Waits for the view too, since `v` calls requireView, which throws until the fragment's view
    // exists.
    TestSupport.waitUntil { supportFragmentManager.fragments.any { it is F && it.view != null } }
    // Takes the first match, so with two pages of type F the one added first is returned.
    return supportFragmentManager.fragments.first { it is F } as F
}

/** Taps the toolbar's back arrow. */
fun Toolbar.back() = (0 until childCount).map { getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()

/** The activity [from] started (for a result), built, with the intent it was started with. */
fun <T : Activity> started(from: Activity, cls: Class<T>): Pair<T, Intent> {
    // Takes the next start off the queue, so calls in a row check the starts in the order they
    // happened.
    val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
    if (intent.component?.className != cls.name) throw AssertionError("started " + intent.component)
    // The child is built from the very intent that was sent, so it sees the same extras the caller
    // put in.
    return Robolectric.buildActivity(cls, intent).setup().get() to intent
}

/** Hands [to] the result [child] finished with, as Android does when a started screen closes. */
fun answer(to: Activity, startedWith: Intent, child: Activity) =
    shadowOf(to).receiveResult(startedWith, shadowOf(child).resultCode, shadowOf(child).resultIntent)

/** A number with a password, as registering gives it; its login stays stored, as after logging in. */
fun withPassword(mobile: String, password: String) {
    // Logged in first so the update call below is made for this number.
    TestSupport.login(mobile)
    // The nickname is "n" and the number, e.g. "n13900050004"; the password is sent twice, as its
    // confirmation too.
    val req = CommonUtil.toJson(RegisterReq("n$mobile", password, password))
    runBlocking { RetrofitSingleton.instant.registerAction(HttpUtil.createRequestParamMap("mall.account.mallAccountUpdateInfoApiService", req)).await() }
}

/**
 * Asks the server directly, with no screen involved; true only when the server reports success.
 */
fun passwordWorks(mobile: String, password: String): Boolean = runBlocking {
    RetrofitSingleton.instant.accountLogin(mapOf("loginName" to mobile, "inputPass" to password)).await().success
}

/** The profile of the stored login, kept as the Mine tab keeps it. */
fun storeUserInfo() = runBlocking {
    val info = RetrofitSingleton.instant.getUserInfoAction(HttpUtil.createRequestParamMap("mall.account.getMallBuyerInfoApiService", null)).await().data
    Hawk.put("user_info", info)
    info
}
