/*
 * Shows a three-column grid of image URLs received in extras, lets the user pick some, and saves
 * the picked ones under an external storage folder named by the "name" extra. The download button
 * first needs a non-empty "login_token" in Hawk; without one it opens the login screen and sets
 * mInitDownload, so a later sticky EventMessage of type 1024 resumes the save. Once write
 * permission is granted, saveBitmaps starts one download per selected URL on the shared
 * OkHttpManager, and a progress dialog counts finished files. When the finish count reaches the
 * started count, the dialog closes and every target path goes to the media scanner. getExtras must
 * fill mImgUrls before initView reads it.
 */
package com.sylarel.supply.product

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.king.app.updater.http.IHttpManager
import com.king.app.updater.http.OkHttpManager
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.widget.ImageDownloadDialog
import com.sylarel.supply.widget.SpacesImageDecoration
import com.sylarel.ywcommonview.browseimg.BrowseImgActivity
import com.orhanobut.hawk.Hawk

import java.io.File

import kotlinx.android.synthetic.main.activity_image_download.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ImageDownloadActivity : BaseActivity<ImageDownloadPresenter>(),
    ImageDownloadContract.View, ImageDownloadAdapter.IDImpl {

    /**
     * Number of downloads started by the latest saveBitmaps; the batch counts as complete when
     * mDownloadFsh, the count of onFinish callbacks, equals it.
     */
    private var mDownloadCnt: Int = 0
    private var mDownloadFsh: Int = 0
    /**
     * Set only by goLogin, so a login event restarts the save only when the user was sent to log
     * in from this screen.
     */
    private var mInitDownload = false

    private lateinit var mAdapter: ImageDownloadAdapter
    private lateinit var mImgUrls: ArrayList<String>
    private lateinit var mFolderName: String
    /**
     * Target file paths for the current batch, indexed by slot in the selection array, later
     * passed to the media scanner.
     */
    private lateinit var mFileArray: Array<String>

    private var mImageDownloadDialog: ImageDownloadDialog? = null
    private lateinit var mOkHttpManager: OkHttpManager

    override fun getLayoutId(): Int
        = R.layout.activity_image_download

    override fun isRegisterEventBus(): Boolean
        = true

    override fun initPresenter() {
        mPresenter = ImageDownloadPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.image_download)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun initView() {
        setToolbar()
        // Width left after subtracting 50dp, split over three columns; for example 1080px at
        // density 3 gives (1080 - 150) / 3 = 310px per square.
        val imgW: Int = ((CommonUtil.getWindowWidth(this) - CommonUtil.dip2px(this, 50f)) / 3.0).toInt()
        mAdapter = ImageDownloadAdapter(this)
        mAdapter.setImageWidth(imgW)
        mAdapter.setImageUrls(mImgUrls)
        mAdapter.setIDImpl(this)
        recycler_view.layoutManager = GridLayoutManager(this, 3)
        recycler_view.adapter = mAdapter
        recycler_view.addItemDecoration(SpacesImageDecoration())
        mOkHttpManager = OkHttpManager.getInstance()
        btn_download.setOnClickListener {
            // TextUtils.isEmpty treats a missing (null) token the same as an empty one, so both
            // lead to login.
            val token = Hawk.get<String>("login_token")
            if (TextUtils.isEmpty(token)) {
                goLogin()
            } else {
                checkPermission()
            }
        }
    }

    private fun goLogin() {
        mInitDownload = true
        CommonUtil.showToast(this@ImageDownloadActivity, R.string.no_login_notice)
        startActivity(Intent(this@ImageDownloadActivity, LoginActivity::class.java))
    }

    private fun saveBitmaps() {
        val selectedUrls = mAdapter.getSelectImageUrls()
        // The selection is a SparseArray keyed by adapter position, so its size is the number of
        // ticked images.
        mDownloadCnt = selectedUrls.size()
        showDownloadDialog(mDownloadCnt)
        mFileArray = Array(mDownloadCnt) { "" }
        // With several images the dialog's maximum is the file count and it advances once per
        // file; with one image onProgress sets a byte-level maximum instead.
        if (mDownloadCnt > 1) {
            mImageDownloadDialog?.setMaxProgress(mDownloadCnt)
        }
        // i is a dense index from 0, not the adapter position, so it fits the mFileArray sized
        // above.
        for (i in 0 until selectedUrls.size()) {
            val url = selectedUrls.valueAt(i)
            if (url != null) {
                downloadImage(i, url)
            }
        }
    }

    /**
     * If write permission is already held, the save starts at once; below API 23 without it, no
     * request is made and nothing happens.
     */
    private fun checkPermission() {
        //版本判断
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            saveBitmaps()
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                100
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 100 matches the request code used in checkPermission; any other code, an empty result or
        // a denial shows the permission toast.
        if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveBitmaps()
        } else {
            CommonUtil.showToast(this@ImageDownloadActivity, R.string.no_sdcard_permission)
        }
    }

    private fun showDownloadDialog(maxCnt: Int) {
        if (mImageDownloadDialog == null) mImageDownloadDialog = ImageDownloadDialog(this)
        // The finish counter is reset for each new batch so an earlier batch's count cannot end
        // this one early.
        mDownloadFsh = 0
        mImageDownloadDialog?.setProgress(0)
        // The dialog's cancel action stops downloads on the shared manager and closes the dialog.
        mImageDownloadDialog?.showDialog(maxCnt, View.OnClickListener {
            mOkHttpManager.cancel()
            mImageDownloadDialog?.dismiss()
        })
    }

    /**
     * 下载图片
     */
    private fun downloadImage(position: Int, url: String) {
        // Path is <external root>/sylarel/<folder name>; with an empty name the files go directly
        // into the sylarel folder.
        val folderPath = Environment.getExternalStorageDirectory().toString() + File.separator +
                "sylarel" + File.separator + mFolderName
        val folder = File(folderPath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // The name comes from the URL's hash, so the same URL always maps to the same file and is
        // overwritten on repeat saves; a negative hash gives a name like "-12345.jpg".
        val name = url.hashCode().toString() + ".jpg"
        mFileArray[position] = folderPath + File.separator + name
        mOkHttpManager.download(url, folderPath, name, null, object : IHttpManager.DownloadCallback {
            override fun onFinish(file: File) {
                mDownloadFsh++
                if (mDownloadCnt == mDownloadFsh) {
                    mImageDownloadDialog?.setProgress100()
                    downloadFinish()
                } else {
                    mImageDownloadDialog?.setProgress(mDownloadFsh)
                }
            }

            override fun onProgress(progress: Long, total: Long) {
                //输出进度
                if (mDownloadCnt == 1) {
                    mImageDownloadDialog?.setMaxProgress(total.toInt())
                    mImageDownloadDialog?.setProgress(progress.toInt())
                }
            }

            // A failed download closes the dialog and shows a failure toast.
            override fun onError(e: Exception?) {
                e?.printStackTrace()
                mImageDownloadDialog?.dismiss()
                CommonUtil.showToast(this@ImageDownloadActivity, R.string.image_download_failed)
            }

            override fun onCancel() {
                //取消下载
            }

            override fun onStart(url: String) {
            }
        })
    }

    private fun downloadFinish() {
        mImageDownloadDialog?.dismiss()
        CommonUtil.showToast(this@ImageDownloadActivity, R.string.image_download_success)
        // Scanning the saved paths makes the images visible to gallery apps; no MIME types or
        // callback are given.
        MediaScannerConnection.scanFile(this@ImageDownloadActivity, mFileArray, null, null)
    }

    override fun getExtras(bundle: Bundle) {
        // "data" carries the image URL list and "name" the folder name, defaulting to an empty
        // string.
        mImgUrls = bundle.getStringArrayList("data") as ArrayList<String>
        mFolderName = bundle.getString("name", "")
    }

    override fun doAction() {

    }

    /**
     * Called by the adapter after each toggle; the button is enabled only with at least one
     * selection and shows the selected count.
     */
    override fun selectChange() {
        val urls = mAdapter.getSelectImageUrls()
        btn_download.isEnabled = urls.size() > 0
        btn_download.text = getString(R.string.save_into_phone_with_num, urls.size())
    }

    /**
     * Opens the viewer with the full URL list and the tapped index; the zero transition ids turn
     * off the switch animation.
     */
    override fun previewImage(position: Int) {
        val imageWatcherIntent = Intent(
            this@ImageDownloadActivity,
            BrowseImgActivity::class.java
        )
        imageWatcherIntent.putExtra("imgs", mImgUrls)
        imageWatcherIntent.putExtra("index", position)
        startActivity(imageWatcherIntent)
        overridePendingTransition(0, 0)
    }

    /**
     * Being sticky, the subscription still receives an event posted before this screen registered,
     * such as one sent while the login screen was on top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    fun onReceiveMsg(message: EventMessage) {
        if (message.type == 1024 && mInitDownload) {
            checkPermission()
        }
    }

}
