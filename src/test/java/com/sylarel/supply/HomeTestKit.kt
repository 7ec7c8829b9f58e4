package com.sylarel.supply

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.supply.product.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Helpers of the launcher, home, category and search tests. */
object HomeTestKit {

    /** The launcher as Android starts it, from the home screen or from [link]. */
    fun launch(link: String? = null): LauncherActivity {
        // Without a link this is a home-screen start; with one, a tapped link.
        val intent = Intent(if (link == null) Intent.ACTION_MAIN else Intent.ACTION_VIEW)
        if (link != null) intent.data = Uri.parse(link)
        intent.setClassName("com.sylarel.supply", LauncherActivity::class.java.name)
        return TestSupport.start(LauncherActivity::class.java, intent).get()
    }

    /** The person allows what Android asks and taps Agree in the consent dialog. */
    fun agree(launcher: LauncherActivity) {
        shadowOf(launcher.application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        (TestSupport.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** MainActivity as it starts once the person has allowed what the launcher asked. */
    fun startMain(intent: Intent? = null): MainActivity {
        // Permissions are granted before the start, so MainActivity finds them allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        return TestSupport.start(MainActivity::class.java, intent).get()
    }

    /** MainActivity on the home tab, once the feed (banners, categories, products) has come. */
    fun main(intent: Intent? = null): MainActivity {
        val main = startMain(intent)
        val rv = main.findViewById<RecyclerView>(R.id.recycler_view)
        // Both checks must hold: more than 6 rows, and a bound tv_price, which shows that product
        // rows came from the feed.
        TestSupport.waitUntil { rv.adapter!!.itemCount > 6 && find(rv) { it.id == R.id.tv_price } != null }
        return main
    }

    /**
     * Depth-first, root before its children, children in order. The first match wins, and it
     * returns null when nothing matches.
     */
    fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Taps the shown text [text] under [root] (its nearest clickable view). */
    fun clickText(root: View, text: String) {
        // Only shown TextViews with exactly this text count. If none matches, the test fails
        // naming the text.
        var v = find(root) { it is TextView && it.isShown && it.text.toString() == text } ?: throw AssertionError("no $text")
        // Climbs to the nearest ancestor with a click listener. If none has one, the cast fails at
        // the root's parent.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        // Idles the main looper once, so the work the tap posted runs.
        TestSupport.waitUntil { true }
    }

    /** The row at adapter position [pos], scrolled into view. */
    fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        // Each pass moves the app's clock 20 ms so the scroll can lay out. The holder exists only
        // once the row is laid out.
        TestSupport.waitUntil { TestSupport.advance(20); rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** In a two-column grid the first product (after the refresh header) opens the first row, at the left. */
    fun assertFirstAtLeft(rv: RecyclerView) {
        val first = row(rv, 1)
        val second = row(rv, 2)
        // Same top and a smaller left mean rows 1 and 2 share a line, with row 1 on the left.
        assertEquals(first.top, second.top)
        assertTrue(first.left < second.left)
    }

    /** A finger pulls the list down from its top and lets go. */
    fun pullToRefresh(rv: View) {
        // All events share the down time t, and the moves are 10 ms apart.
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // Twelve moves of 60 px each take the finger from y 100 to 820, a 720 px pull.
        for (y in 1..12) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + y * 10, MotionEvent.ACTION_MOVE, 100f, 100f + y * 60f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100f, 820f, 0))
    }

    /**
     * Opens the ProductDetailActivity [intent] names and checks it loads that product from the server: the shop
     * name comes only with the server's product detail.
     */
    fun assertOpensProduct(intent: Intent?, shopName: String? = null) {
        // Fails first if the intent is null or aims at another screen.
        assertEquals(ProductDetailActivity::class.java.name, intent?.component?.className)
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        val shown = detail.findViewById<TextView>(R.id.tv_shop_name)
        // A non-empty shop name means the detail came. With [shopName] given, it must also be that
        // exact name.
        TestSupport.waitUntil { shown.text.isNotEmpty() && (shopName == null || shown.text.toString() == shopName) }
    }
}
