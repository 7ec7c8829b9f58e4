/*
 * Shows a full-screen, portrait-locked splash screen with a circular countdown, then forwards to
 * MainActivity. onStart decides what comes first. On first entry, a non-cancelable agreement
 * dialog must be accepted, and that choice is saved with Hawk, before permissions are requested.
 * On later entries, permissions are requested straight away. The permission result starts the
 * countdown whether or not access was granted. When the countdown reaches zero, or the user taps
 * it, goMainPage passes a deep-link URI or the launch extras to the main page and finishes the
 * splash.
 */
package com.sylarel.supply

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.widget.CircleProgressBar
import com.sylarel.supply.utils.CLog
import com.sylarel.supply.widget.FirstTipView
import com.orhanobut.hawk.Hawk
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_laucher.*
import rx.functions.Action1
import kotlin.math.roundToInt

class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and fullscreen flags are set before setContentView, because
        // requestWindowFeature throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_laucher)
        // When the activity is recreated, the launch intent is replaced with an empty one.
        // goMainPage then finds no URI and no extras, so the original deep link or extras are not
        // forwarded a second time.
        if (savedInstanceState != null) {
            intent = Intent()
        }
        pb_loading.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: android.view.View) {
                goMainPage()
            }
        })
        // 0 as an ARGB color int is fully transparent.
        pb_loading.outLineColor = 0
        pb_loading.setProgressLineWidth(CommonUtil.dip2px(this, 3f))
        pb_loading.timeMillis = 5000
        // The countdown reaching 0 opens the main page; tapping the progress bar opens it early.
        pb_loading.setCountdownProgressListener(0, object : CircleProgressBar.OnCountdownProgressListener {
            override fun onProgress(what: Int, progress: Int) {
                if (progress == 0) {
                    goMainPage()
                }
            }
        })
    }

    private fun goMainPage() {
        if (isFinishing) return // already opened by the tap or the countdown
        // Any exception while building or starting the intent is caught and shown as a toast. In
        // that case the splash stays open instead of finishing.
        try {
            val mainIntent = Intent(this@LauncherActivity, MainActivity::class.java)
            if (intent != null) {
                val scheme = intent.scheme
                val uri = intent.data
                if (uri != null) {
                    if (!TextUtils.isEmpty(scheme)) {
                        if (TextUtils.equals(scheme, "mssupply")) {
                            mainIntent.putExtra("KEY_SCHEME", "mssupply")
                            mainIntent.putExtra("KEY_SCHEME_URI", uri.toString())
                            startActivity(mainIntent)
                            this@LauncherActivity.finish()
                            // Passing 0 for both animations removes the transition between the
                            // splash and the main page.
                            overridePendingTransition(0, 0)
                            return
                        } else if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
                            mainIntent.putExtra("KEY_SCHEME", "webview")
                            mainIntent.putExtra("KEY_SCHEME_URI", uri.toString())
                            startActivity(mainIntent)
                            this@LauncherActivity.finish()
                            overridePendingTransition(0, 0)
                            return
                        }
                    }
                }
                if (intent.extras != null) {
                    CLog.i(" go extras")
                    val bundle = intent.extras ?: throw NullPointerException()
                    mainIntent.putExtras(bundle)
                }
            }

            startActivity(mainIntent)
            this@LauncherActivity.finish()
            overridePendingTransition(0, 0)
        } catch (e: Exception) {
            CommonUtil.showToast(this, R.string.launcher_error)
        }

    }

    override fun onStart() {
        super.onStart()
        // Hawk returns the default true when the key has never been stored, so a fresh install
        // shows the dialog. onStart runs each time the activity becomes visible, so this check and
        // the permission request repeat whenever it does.
        if (Hawk.get("app_first_entry", true)) {
            showEnterDialog()
        } else {
            requestPermissions()
        }
    }

    private fun showEnterDialog() {
        val view = FirstTipView(this)
        // The dialog cannot be dismissed with back or an outside touch, so the user must either
        // close the app or agree.
        AlertDialog.Builder(this)
                .setTitle(R.string.first_tip_title)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.close_app, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        this@LauncherActivity.finish()
                        dialog.dismiss()
                    }
                })
                .setPositiveButton(R.string.agreement, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        // The flag is cleared before permissions are requested, so later launches
                        // skip the dialog and go straight to the permission request.
                        Hawk.put("app_first_entry", false)
                        requestPermissions()
                    }
                })
                .create()
                .show()
    }

    private fun requestPermissions() {
        // Once the activity is finishing, no permission prompt is shown and the countdown is not
        // started.
        if (isFinishing) {
            return
        }
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(object : Action1<Boolean> {
                    // RxPermissions request emits one combined result, which is true only if all
                    // three permissions are granted. The countdown starts either way, so denying
                    // access does not block entry.
                    override fun call(granted: Boolean) {
                        pb_loading.start()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the progress bar together with the activity, so the countdown does not keep
        // running after destroy.
        pb_loading.stop()
    }

    private fun scaleImage(activity: Activity, view: android.view.View, drawableResId: Int) {
        val outSize = Point()
        val window = activity.window
        val windowManager = window.windowManager
        windowManager.defaultDisplay.getSize(outSize)
        val resourceBitmap = BitmapFactory.decodeResource(activity.resources, drawableResId)
        if (resourceBitmap!=null){
            var scaledHeight = resourceBitmap.height.toFloat() * outSize.x * 1.0f / resourceBitmap.width
            val scaledBitmap = Bitmap.createScaledBitmap(resourceBitmap, outSize.x, scaledHeight.roundToInt(), false)

            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (scaledBitmap.isRecycled) {
                        return true
                    }

                    val viewHeight = view.measuredHeight
                    val cutHeight = scaledBitmap.height - viewHeight
                    val dstBitmap = Bitmap.createBitmap(scaledBitmap, 0, Math.abs(cutHeight / 2), scaledBitmap.width, Math.abs(scaledBitmap.height - Math.abs(cutHeight / 2 * 2)))
                    if (dstBitmap != scaledBitmap) {
                        scaledBitmap.recycle()
                        System.gc()
                    }

                    view.background = BitmapDrawable(activity.resources, dstBitmap)
                    return true
                }
            })
        }

    }

}
