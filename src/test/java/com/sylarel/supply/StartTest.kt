/*
 * Runs AppStart.walk without a link and collects each screen's text dump under its title. It
 * checks that the consent dialog, home feed, category and empty cart screens show their key views,
 * while the message and mine tabs only have to be reached.
 */
package com.sylarel.supply

import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun startGoesFromConsentThroughTheCountdownToEachTab() {
        val screens = LinkedHashMap<String, String>()
        AppStart.walk(null) { title, tree -> screens[title] = tree }
        assertTrue(screens["LauncherActivity, consent dialog"]!!.contains("#button1 \"Agree\""))
        val home = screens["MainActivity, tab rb_main"]!!
        assertTrue(home, home.contains("Banner #banner_view") && home.contains("#tv_price"))
        assertTrue(screens["MainActivity, tab rb_category"]!!.contains("#tv_main_category"))
        assertTrue(screens["MainActivity, tab rb_cart"]!!.contains("#empty_view"))
        assertTrue(screens.containsKey("MainActivity, tab rb_message") && screens.containsKey("MainActivity, tab rb_mine"))
    }
}
