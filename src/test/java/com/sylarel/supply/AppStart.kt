package com.sylarel.supply

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.supply.TestSupport.advance
import com.sylarel.supply.TestSupport.dump
import com.sylarel.supply.TestSupport.waitUntil
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): the app as a person starts it, against the mall server replacement. Not a test
 * (Surefire's default includes skip the name): `mvn -q test -Dtest=AppStart [-Dstart.link=mssupply://...]`.
 * Prints each screen it reaches.
 */
class AppStart : AppTest() {

    @Test
    fun start() {
        walk(System.getProperty("start.link")) { title, tree -> println("== $title\n$tree") }
    }

    companion object {
        /** Launcher, consent, countdown, MainActivity with the home feed, then each bottom tab; [screen] gets each one. */
        fun walk(link: String?, screen: (String, String) -> Unit) {
            val intent = Intent(Intent.ACTION_MAIN)
            // With a link, the launcher gets ACTION_VIEW and the link as data, as when a link is
            // tapped. Without one, it is a home-screen start.
            if (!link.isNullOrEmpty()) intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(link)
            intent.setClassName("com.sylarel.supply", LauncherActivity::class.java.name)
            val launcher = TestSupport.start(LauncherActivity::class.java, intent).get()
            val dialog = TestSupport.latestDialog() as AlertDialog
            screen("LauncherActivity, consent dialog", dump(dialog.window!!.decorView))
            // The person allows the permissions Android asks for next.
            shadowOf(launcher.application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            // Permissions are granted before Agree is tapped, so no system prompt stops the walk.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // 6000 ms of the app's clock lets the countdown end and MainActivity be started.
            advance(6000)
            screen("LauncherActivity after the countdown", dump(launcher.window.decorView))
            val main = TestSupport.next(launcher, MainActivity::class.java).get()
            // The `?: 0` keeps the wait going while the list or its adapter is not there yet. More
            // than 3 rows means the feed has come.
            waitUntil { (main.findViewById<View>(R.id.recycler_view) as? RecyclerView)?.adapter?.itemCount ?: 0 > 3 }
            screen("MainActivity, tab rb_main", dump(main.window.decorView))
            // A link is opened from MainActivity. Without a link nothing is started and nothing is
            // printed.
            shadowOf(main).nextStartedActivity?.let { screen("MainActivity opened " + it.component?.shortClassName, it.toUri(0)) }
            for (tab in listOf(R.id.rb_category, R.id.rb_cart, R.id.rb_message, R.id.rb_mine)) {
                main.findViewById<RadioButton>(tab).performClick()
                advance(500)
                // Idles the main looper once more, so work the tab posted is done before the dump.
                waitUntil { true }
                screen("MainActivity, tab " + main.resources.getResourceEntryName(tab), dump(main.window.decorView))
            }
        }
    }
}
