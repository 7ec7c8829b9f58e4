/*
 * Tests MainActivity's start-up checks and key handling: the version check with download and
 * install, the notification-permission prompt, back twice to exit, and a chat notification that
 * opens it. Screens start through HomeTestKit, so the launcher's permissions are granted first.
 * updateDialog returns the title view of the latest dialog only while that dialog is still
 * showing, so a closed update dialog reads as null.
 */
package com.sylarel.supply

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.store.MessageStore
import com.sylarel.supply.TestSupport.advance
import com.sylarel.supply.TestSupport.latestDialog
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.utils.InstallUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    private fun updateDialog() = latestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tv_dialog_title)

    @Test
    fun theVersionCheckOffersANewerVersionDownloadsAndInstallsIt() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        HomeTestKit.main() // the app is the server's latest version: nothing to offer
        // The condition holds at once, so this idles the looper, lets 100 ms pass once, then
        // checks that no delayed version answer opened a dialog.
        waitUntil { advance(100); true }
        assertNull(updateDialog())

        // Publishing a higher version on the server makes the next start offer it, with the
        // version number as the dialog title.
        TestSupport.server.publishVersion("1.1.0", "2", "新版本")
        val main = HomeTestKit.startMain()
        waitUntil { updateDialog() != null }
        assertEquals("1.1.0", updateDialog()!!.text.toString())
        latestDialog()!!.findViewById<View>(R.id.btn_upgrade).performClick()
        // The download ends; Android first asks to allow installing from this app.
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        val ask = shadowOf(main).nextStartedActivityForResult
        assertEquals(InstallUtil.UNKNOWN_CODE, ask.requestCode)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Once the permission is granted and the result comes back OK, the activity starts the
        // installer's view intent with the APK type, and the update dialog closes.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null)
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertFalse(latestDialog()!!.isShowing)
    }

    @Test
    fun withNotificationsOffItOffersTheSettings() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val main = HomeTestKit.startMain()
        // Other dialogs may be showing too, so the notification prompt is picked by its message
        // text.
        val dialog = ShadowDialog.getShownDialogs().first {
            (it as AlertDialog).findViewById<TextView>(android.R.id.message)?.text.toString() == main.getString(R.string.no_notification_permission)
        } as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The positive button opens this app's details settings page through a package: URI.
        assertEquals("package:com.sylarel.supply", settings.data.toString())
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = HomeTestKit.startMain()
        val back = { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        // The first back only shows the press-again toast.
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The 2100 ms pass on the real clock, not the looper's, so the exit window follows real
        // time. A back after it counts as a new first press.
        Thread.sleep(2100)
        back() // too late: it asks again
        assertFalse(main.isFinishing)
        // A third press within two seconds of the second one finishes the activity.
        back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aChatNotificationOpensMainActivityWithTheUnreadMark() {
        TestSupport.login("13900010001")
        val first = HomeTestKit.startMain()
        waitUntil { SupplyApplication.nim_init }
        // A chat message delivered while the app runs posts a notification whose text is the
        // message.
        MessageStore.deliver("spyyx_9001", MsgTypeEnum.text, "货已发出", null)
        val nm = first.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(nm).allNotifications.last()
        assertEquals("货已发出", shadowOf(notification).contentText.toString())
        // The notification's pending intent targets MainActivity. Starting it with that intent
        // shows the message-tab mark.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        val main = HomeTestKit.main(opened) // on the home tab, with the mark on the message tab
        waitUntil { main.findViewById<View>(R.id.view_message_point).visibility == View.VISIBLE }
    }
}
