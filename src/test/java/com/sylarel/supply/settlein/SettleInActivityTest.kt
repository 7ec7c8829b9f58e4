package com.sylarel.supply.settlein

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.mine.MineFixtures
import com.sylarel.ywcommonview.browseimg.BrowseImgActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class SettleInActivityTest : AppTest() {

    private fun settled(): Boolean = runBlocking {
        RetrofitSingleton.instant.checkHasSettleIn(HttpUtil.createRequestParamMap("mall.shop.getIsRuZhuCompanyApiService", null)).await().data
    }

    /** A photo-sized PNG written to [file]. */
    private fun photo(file: File): File {
        val bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 1600 step 8) for (y in 0 until 1200 step 8) bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, (x + y) % 256))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun chooseInPopup(id: Int) =
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()

    /** Opens the form as the Mine tab does for a logged-in user whose info the tab has stored. */
    private fun openForm(mobile: String): Activity {
        TestSupport.login(mobile)
        Hawk.put("user_info", runBlocking { RetrofitSingleton.instant.getUserInfoAction(
                HttpUtil.createRequestParamMap("mall.account.getMallBuyerInfoApiService", null)).await().data })
        return TestSupport.start(SettleInActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SettleInActivity::class.java)).get()
    }

    private fun licenceFromGallery(form: Activity) {
        form.findViewById<View>(R.id.iv_license).performClick()
        chooseInPopup(R.id.tv_select_image)
        val pick = shadowOf(form).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
        val file = photo(File(form.cacheDir, "licence.png"))
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil { form.findViewById<View>(R.id.iv_close).visibility == View.VISIBLE }
    }

    @Test
    fun applyFromTheMineTab() {
        TestSupport.login("13900060031")
        val main = MineFixtures.openMine()
        main.findViewById<View>(R.id.tv_settle_in).performClick()
        val started = shadowOf(main).nextStartedActivity
        val form = Robolectric.buildActivity(SettleInActivity::class.java, started).setup().get()
        assertEquals("13900060031", form.findViewById<EditText>(R.id.et_username).text.toString())
        licenceFromGallery(form)

        // main categories: a fourth is refused, three come back to the form
        form.findViewById<View>(R.id.tv_add_category).performClick()
        val pick = TestSupport.next(form, SettleInCategoryActivity::class.java).get()
        val list = pick.findViewById<View>(R.id.rv_settle_in_category)
        waitUntil { MineFixtures.texts(list, R.id.tv_settle_in_category).size == 4 }
        val names = MineFixtures.texts(list, R.id.tv_settle_in_category)
        for (name in names) MineFixtures.rowOf(MineFixtures.withText(list, name)!!).performClick()
        assertEquals(pick.getString(R.string.settle_in_category_max_3), ShadowToast.getTextOfLatestToast())
        pick.findViewById<View>(R.id.tv_title_right).performClick()
        assertTrue(pick.isFinishing)
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        waitUntil { TestSupport.advance(20); MineFixtures.texts(form.findViewById(R.id.rv_category), R.id.tv_name) == names.take(3) }

        form.findViewById<View>(R.id.tv_city).performClick()
        MineFixtures.confirmRegionPicker(form)
        assertEquals("北京市-北京市-东城区", form.findViewById<TextView>(R.id.tv_city).text.toString())
        for ((id, text) in listOf(R.id.et_shop_name to "Mine Test Shop", R.id.et_online_shop_url to "https://shop.example/mine",
                R.id.et_detail_addr to "5 Market Road", R.id.et_contact_name to "Wang Wu", R.id.et_contact_phone to "13900060031")) {
            form.findViewById<EditText>(id).setText(text)
        }
        form.findViewById<View>(R.id.tv_settle_in).performClick()
        assertEquals(form.getString(R.string.settle_in_error_no_read_userage), ShadowToast.getTextOfLatestToast())
        form.findViewById<View>(R.id.iv_check).performClick()
        form.findViewById<View>(R.id.tv_settle_in).performClick()
        waitUntil { form.isFinishing }
        assertTrue(settled())
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_settle_in).visibility)

        val success = TestSupport.next(form, SettleInSuccessActivity::class.java).get()
        success.findViewById<View>(R.id.btn_back_home).performClick()
        assertTrue(success.isFinishing)
    }

    @Test
    fun licenceByCameraIsCompressedPreviewedAndRemoved() {
        val form = openForm("13900060032")
        form.findViewById<View>(R.id.iv_license).performClick()
        chooseInPopup(R.id.tv_take_phone)
        // Android asks for the camera; once allowed, the camera opens
        assertEquals(1209, shadowOf(form).lastRequestedPermission.requestCode)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(form).nextStartedActivity.action)
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(form.application).grantPermissions(*perms)
        form.onRequestPermissionsResult(1209, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(form).nextStartedActivity
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val shot = photo(File(Environment.getExternalStorageDirectory(), output.path!!.removePrefix("/external/")))
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null)
        waitUntil { form.findViewById<View>(R.id.iv_close).visibility == View.VISIBLE }

        // preview shows the uploaded licence: a JPEG, smaller than the photo taken
        form.findViewById<View>(R.id.iv_license).performClick()
        val browse = shadowOf(form).nextStartedActivity
        assertEquals(BrowseImgActivity::class.java.name, browse.component!!.className)
        val uploaded = URL((browse.getSerializableExtra("imgs") as List<*>)[0] as String).readBytes()
        assertEquals(0xFF.toByte() to 0xD8.toByte(), uploaded[0] to uploaded[1])
        assertTrue(uploaded.size < shot.length())

        form.findViewById<View>(R.id.iv_close).performClick()
        assertEquals(View.GONE, form.findViewById<View>(R.id.iv_close).visibility)
        form.findViewById<View>(R.id.iv_license).performClick()
        assertNull(shadowOf(form).nextStartedActivity)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
        // tapping the dimmed area above the choices closes them
        chooseInPopup(R.id.iv_top)
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
    }

    @Test
    fun submitWithoutLicenceOrCategoryIsRefused() {
        val form = openForm("13900060033")
        val submit = form.findViewById<View>(R.id.tv_settle_in)
        submit.performClick()
        assertEquals(form.getString(R.string.settle_in_error_no_shopname), ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.et_shop_name).setText("Mine Test Shop")
        submit.performClick()
        assertEquals(form.getString(R.string.settle_in_error_no_license), ShadowToast.getTextOfLatestToast())
        licenceFromGallery(form)
        submit.performClick()
        assertEquals(form.getString(R.string.settle_in_error_no_category), ShadowToast.getTextOfLatestToast())
        // the category screen does not confirm an empty choice
        form.findViewById<View>(R.id.tv_add_category).performClick()
        val pick = TestSupport.next(form, SettleInCategoryActivity::class.java).get()
        pick.findViewById<View>(R.id.tv_title_right).performClick()
        assertEquals(pick.getString(R.string.settle_in_error_no_category), ShadowToast.getTextOfLatestToast())
        assertFalse(pick.isFinishing)
        assertFalse(settled())
    }
}
