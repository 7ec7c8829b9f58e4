package com.sylarel.supply

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.sylarel.supply.TestSupport.advance
import com.sylarel.supply.TestSupport.dump
import com.sylarel.supply.TestSupport.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start (README): the app as a person starts it, against the mall server replacement. Not a test
 * (Surefire's default includes skip the name): `mvn -q test -Dtest=AppStart [-Dstart.link=mssupply://...]`.
 * Prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppStart {

    @Test
    fun start() {
        val link = System.getProperty("start.link")
        val intent = Intent(Intent.ACTION_MAIN)
        if (!link.isNullOrEmpty()) intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(link)
        intent.setClassName("com.sylarel.supply", LauncherActivity::class.java.name)
        val launcher = TestSupport.start(LauncherActivity::class.java, intent).get()
        val dialog = TestSupport.latestDialog() as AlertDialog
        println("== LauncherActivity, consent dialog\n" + dump(dialog.window!!.decorView))
        // The person allows the permissions Android asks for next.
        shadowOf(launcher.application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        advance(6000)
        println("== LauncherActivity after the countdown\n" + dump(launcher.window.decorView))
        val main = TestSupport.next(launcher, MainActivity::class.java).get()
        waitUntil { main.findViewById<android.view.View>(R.id.recycler_view)?.let { (it as androidx.recyclerview.widget.RecyclerView).adapter?.itemCount ?: 0 } ?: 0 > 1 }
        println("== MainActivity, Home\n" + dump(main.window.decorView))
        for (tab in listOf(R.id.rb_category, R.id.rb_cart, R.id.rb_message, R.id.rb_mine)) {
            main.findViewById<RadioButton>(tab).performClick()
            advance(500)
            waitUntil { true }
            println("== MainActivity, tab " + main.resources.getResourceEntryName(tab) + "\n" + dump(main.window.decorView))
        }
    }
}
