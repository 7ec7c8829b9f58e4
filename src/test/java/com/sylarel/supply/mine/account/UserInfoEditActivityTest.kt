/*
 * Walks the profile edit screen through an avatar from the gallery, an avatar from the camera and
 * a save, against the test server. Both avatar paths end in crop. It stands in for the system
 * cropper by writing a JPEG to the crop intent's output Uri and answering OK, then waits for the
 * upload dialog to close. The camera path first has its permissions refused, then granted. The
 * saved profile is read back with storeUserInfo and compared field by field.
 */
package com.sylarel.supply.mine.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.latestDialog
import com.sylarel.supply.TestSupport.start
import com.sylarel.supply.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream

class UserInfoEditActivityTest : AppTest() {

    /**
     * Writes a 40x40 bitmap as a JPEG at quality 90 and closes the stream. Any decodable image
     * will do.
     */
    private fun jpeg(out: OutputStream) = out.use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

    /** The system cropper: writes its square where it is told and answers OK; then the upload runs. */
    private fun crop(edit: Activity, from: Uri) {
        val crop = shadowOf(edit).nextStartedActivity
        // Comparing action and data as one pair checks that the crop was asked for the exact Uri
        // just picked or shot.
        assertEquals("com.android.camera.action.CROP" to from, crop.action to crop.data)
        // The output extra is a file Uri, so its path is written to directly.
        jpeg(File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).outputStream())
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null)
        // A null dialog makes the test false, so the wait ends only once a dialog exists and is no
        // longer showing.
        waitUntil { latestDialog()?.isShowing == false }
    }

    @Test
    fun profileTakesAnAvatarFromGalleryOrCameraAndIsSaved() {
        TestSupport.login("13900050015")
        // Puts the profile in Hawk first, where the edit screen reads it when it starts.
        storeUserInfo()
        val edit = start(UserInfoEditActivity::class.java).get()

        edit.findViewById<View>(R.id.cl_head).performClick()
        // The same popup content is reused for later taps on the head row, so it is looked up only
        // once.
        val choices = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        choices.findViewById<View>(R.id.tv_select_image).performClick()
        val pick = shadowOf(edit).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
        val picked = File(edit.cacheDir, "picked.jpg").also { jpeg(it.outputStream()) }
        // The authority must be the app's provider, or getUriForFile throws.
        val pickedUri = FileProvider.getUriForFile(edit, "com.sylarel.supply.provider", picked)
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(pickedUri))
        crop(edit, pickedUri)

        // the camera first asks for its permissions; refused, the user is sent to the settings
        edit.findViewById<View>(R.id.cl_head).performClick()
        choices.findViewById<View>(R.id.tv_take_phone).performClick()
        val asked = shadowOf(edit).lastRequestedPermission
        // Two results are given, one for each of the two permissions the camera asks for; both are
        // denied.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("Some permissions were denied; please allow them in Settings", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(edit).nextStartedActivity.action!!.startsWith("android.settings."))
        // With both permissions granted on the application, the next tap opens the camera
        // directly.
        shadowOf(edit.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        edit.findViewById<View>(R.id.cl_head).performClick()
        choices.findViewById<View>(R.id.tv_take_phone).performClick()
        val shot = shadowOf(edit).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        val shotUri = shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the camera writes the shared file behind the app's content Uri
        jpeg(File(Environment.getExternalStorageDirectory(), shotUri.path!!.removePrefix("/external")).outputStream())
        shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, null)
        crop(edit, shotUri)

        edit.findViewById<EditText>(R.id.et_nickname).setText("Nick")
        edit.findViewById<EditText>(R.id.et_name).setText("Li Lei")
        edit.findViewById<View>(R.id.rb_woman).performClick()
        edit.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Profile saved" }
        val saved = storeUserInfo()
        // Gender 2 is what the woman radio button saves.
        assertEquals(listOf("Nick", "Li Lei", 2), listOf(saved.nickName, saved.name, saved.gender))
        // Passes the URL itself as the message, so a failure shows it. The upload must sit under
        // /files on the local test server.
        assertTrue(saved.headPic!!, saved.headPic!!.matches(Regex("http://127.0.0.1:\\d+/files/up\\d+\\.jpg")))
    }
}
