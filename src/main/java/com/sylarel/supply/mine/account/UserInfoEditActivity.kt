/*
 * An Android screen that lets the signed-in user edit their avatar, nickname, name and gender,
 * with the phone number shown read-only. It reads the profile from the Hawk key "user_info", and
 * the avatar row and save button hand their clicks to UserInfoPresenter. A new avatar goes popup →
 * camera or gallery → system crop → presenter upload, and uploadHeadImageSuccess stores the
 * returned URL. Saving builds a request from the fields and the held URL and gender, and success
 * writes the profile back to Hawk and posts an EventBus message. The steps share mHeadUrl,
 * mGender, mHeadPath and contentUri, so each step relies on the one before it having set them.
 */
package com.sylarel.supply.mine.account

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CheckPermissionUtils
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.mallbase.widget.CircularImageView
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.UserInfoEditReq
import com.sylarel.supply.http.bean.UserInfoResp
import com.sylarel.supply.widget.SelectImageView
import com.orhanobut.hawk.Hawk

import java.io.File

import org.greenrobot.eventbus.EventBus

class UserInfoEditActivity : BaseActivity<UserInfoPresenter>(), UserInfoContract.View {

    /**
     * Loaded in initView and updated in place on a successful save; being lateinit, any callback
     * that runs before initView throws.
     */
    private lateinit var mUserInfo: UserInfoResp
    /**
     * Gender code: 1 is man and 2 is woman, matching the radio buttons; any other stored value
     * leaves both buttons unchecked and is sent back unchanged.
     */
    private var mGender: Int = 0
    /**
     * Remote avatar URL sent as headPic; it starts as the stored value and is replaced only after
     * an upload succeeds.
     */
    private var mHeadUrl = ""
    /**
     * Local file the crop activity writes into; cropImage sets it and the CROP_IMAGE result
     * uploads it.
     */
    private var mHeadPath = ""
    private var mSelectView: SelectImageView? = null
    private var mPopWindow: PopupWindow? = null
    /**
     * URI of the camera output file, which is also used as the crop input.
     */
    private var contentUri: Uri? = null
    private var mTakePhoto: String? = null

    private val RC_CAMERA_PREM = 1002

    //文件操作相关
    private val TAKE_PHOTO = 1900//拍照
    /**
     * Request codes that onActivityResult uses to tell the three returning activities apart.
     */
    private val SELECT_PHOTO = 1910 //选择照片或文件
    private val CROP_IMAGE = 1930//裁剪返回

    override fun getLayoutId(): Int
        {
            return R.layout.activity_user_info_edit
        }

    override fun initPresenter() {
        mPresenter = UserInfoPresenter()
        // The presenter observes the activity lifecycle before it gets this view attached.
        lifecycle.addObserver(mPresenter!!)
        mPresenter?.attachView(this)
    }

    override fun initView() {
        setToolbar()
        mUserInfo = Hawk.get("user_info")
        mGender = mUserInfo.gender
        findViewById<ConstraintLayout>(R.id.cl_head).setOnClickListener(mPresenter)
        findViewById<Button>(R.id.btn_save).setOnClickListener(mPresenter)
        // A null headPic becomes an empty string, so the save request never carries null here.
        mHeadUrl = mUserInfo.headPic ?: ""
        setHeadImage(mUserInfo.headPic)
        findViewById<EditText>(R.id.et_nickname).setText(mUserInfo.nickName)
        findViewById<EditText>(R.id.et_name).setText(mUserInfo.name)
        findViewById<TextView>(R.id.tv_mobile).text = mUserInfo.phone

        // The radios are set before the listener is attached, so this initial check doesn't pass
        // through it; mGender already holds the value.
        if (mGender == 1) {
            findViewById<RadioGroup>(R.id.rg_sex).check(R.id.rb_man)
        } else if (mGender == 2) {
            findViewById<RadioGroup>(R.id.rg_sex).check(R.id.rb_woman)
        }

        findViewById<RadioGroup>(R.id.rg_sex).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_man -> mGender = 1
                R.id.rb_woman -> mGender = 2
            }
        }
    }

    private fun setToolbar() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.tv_title).setText(R.string.user_info)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Circle-crops the avatar and skips the memory cache, so a replaced image at the same URL is
     * fetched again and not served from memory.
     */
    private fun setHeadImage(head: String?) {
        val options = RequestOptions
                .circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_defalut_head)
        Glide.with(this).load(head).apply(options).into(findViewById<CircularImageView>(R.id.iv_head))
    }


    /**
     * The select view and popup are built once and reused, so the presenter is wired as the three
     * listeners only on first creation. The title view only supplies the window token, and the
     * popup sits at x 0, y 80 in window coordinates.
     */
    override fun showSelectImage() {
        if (mSelectView == null) {
            mSelectView = SelectImageView(this)
            mSelectView?.showDialog(mPresenter, mPresenter, mPresenter)
        }
        if (mPopWindow == null)
            mPopWindow = PopupWindow(mSelectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mPopWindow?.animationStyle = R.style.share_pop_anim_style
        mPopWindow?.showAtLocation(findViewById<TextView>(R.id.tv_title), Gravity.NO_GRAVITY, 0, 80)
    }

    override fun uploadHeadImageSuccess(imgUrl: String) {
        dismissLoading()
        mHeadUrl = imgUrl
        // The corner radius is dip2px of 28 dp, so the uploaded avatar shows rounded corners,
        // while initView shows a circle crop.
        var ivHeadOptions = RequestOptions
                .bitmapTransform(RoundedCorners(CommonUtil.dip2px(this, 4f * 7)))
                .placeholder(R.mipmap.ic_launcher)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
        Glide.with(this).load(mHeadUrl).apply(ivHeadOptions).into(findViewById<CircularImageView>(R.id.iv_head))
    }

    override fun getUpdateInfo() {
        val userInfoEditReq = UserInfoEditReq()
        userInfoEditReq.id = mUserInfo.id
        userInfoEditReq.name = findViewById<EditText>(R.id.et_name).text.toString()
        userInfoEditReq.nickName = findViewById<EditText>(R.id.et_nickname).text.toString()
        userInfoEditReq.headPic = mHeadUrl
        userInfoEditReq.gender = mGender
        // The service name and the JSON body go together into the parameter map that the presenter
        // sends.
        val map = HttpUtil.createRequestParamMap(
                "mall.account.mallAccountUpdateInfoAllApiService",
                CommonUtil.toJson(userInfoEditReq))
        mPresenter?.updateUserInfo(HttpConstant.UPDATE_USER_INFO_CODE, map)
    }

    override fun updateUserInfoSuccess() {
        // The text fields are read again at success time, so any edits typed while the request was
        // in flight get cached locally but were never sent.
        mUserInfo.name = findViewById<EditText>(R.id.et_name).text.toString()
        mUserInfo.nickName = findViewById<EditText>(R.id.et_nickname).text.toString()
        mUserInfo.headPic = mHeadUrl
        mUserInfo.gender = mGender
        Hawk.put("user_info", mUserInfo)
        CommonUtil.showToast(this, R.string.user_info_edit_success)
        val eventMessage = EventMessage()
        // Type 2000 is for other subscribers; this activity returns false from isRegisterEventBus
        // and does not receive it.
        eventMessage.type = 2000
        EventBus.getDefault().post(eventMessage)
    }

    override fun goTakePic() {
        dismissPopwindow()
        // Any missing camera permissions are requested with code 1209; the camera opens directly
        // only when none are missing.
        val missingPermissions = CheckPermissionUtils.checkPermissionCamera(this@UserInfoEditActivity)
        if (missingPermissions.isNotEmpty()) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(missingPermissions, 1209)
            } else
                ActivityCompat.requestPermissions(this@UserInfoEditActivity, missingPermissions, 1209)
        } else goTakePicture()
    }

    private fun goTakePicture() {
        //1.跳转到系统相机
        val intent = Intent("android.media.action.IMAGE_CAPTURE")

        var sdPath =
                Environment.getExternalStorageDirectory().absolutePath
        sdPath = sdPath + File.separator + "sylarel"
        val flag = CommonUtil.isFileExist(sdPath)
        if (!flag) {
            //创建文件目录
            CommonUtil.createSDDirs(sdPath)
        }
        // The millisecond timestamp keeps each shot in a new file in the shared "sylarel"
        // folder.
        mTakePhoto = sdPath + File.separator + System.currentTimeMillis() + ".jpg"
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//添加这一句表示对目标应用临时授权该Uri所代表的文件
            contentUri = FileProvider.getUriForFile(
                    this@UserInfoEditActivity, packageName + ".provider", File(mTakePhoto))
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        } else {
            contentUri = Uri.fromFile(File(mTakePhoto))
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        }
        //3.跳转到系统相机
        startActivityForResult(intent, TAKE_PHOTO)
    }

    override fun goSelectImage() {
        dismissPopwindow()
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, SELECT_PHOTO)
    }

    override fun dismissPopwindow() {
        mPopWindow?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // Picker results are cropped straight away from the returned content URI.
            cropImage(data.data!!)
        } else if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // contentUri can be null if the activity was recreated while the camera was open, and
            // then the photo is dropped.
            if (contentUri != null) {
                // Asks the media scanner to index the new photo so it shows up in the gallery.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri))
                cropImage(contentUri!!)
            }
        } else if (requestCode == CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            showLoading("", R.string.data_loading, true)
            // Uploads the crop output file, not the camera file or the picked image.
            mPresenter?.uploadHeadImage(HttpConstant.UPLOAD_HEAD_IAMGE_CODE, mHeadPath)
        }
    }

    /**
     * Asks a crop activity for a square cut (aspect 100:100), scaled to 500×500 JPEG. With
     * return-data false, the result is written to mHeadPath instead of coming back in the intent.
     * If no activity handles the action, the exception is printed and the flow simply stops.
     */
    private fun cropImage(uri: Uri) {
        try {
            var sdPath =
                    Environment.getExternalStorageDirectory().absolutePath
            sdPath = sdPath + File.separator + "sylarel"
            val flag = CommonUtil.isFileExist(sdPath)
            if (!flag) {
                //创建文件目录
                CommonUtil.createSDDirs(sdPath)
            }
            mHeadPath = sdPath + File.separator + System.currentTimeMillis() + ".jpg"
            val portraitUri = Uri.fromFile(File(mHeadPath))
            val intent = Intent("com.android.camera.action.CROP")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(uri, "image/*")
            intent.putExtra("crop", "true")
            intent.putExtra("aspectX", 100)
            intent.putExtra("aspectY", 100)
            intent.putExtra("outputX", 500)
            intent.putExtra("outputY", 500)
            intent.putExtra("scale", true)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, portraitUri)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            intent.putExtra("noFaceDetection", true)
            intent.putExtra("return-data", false)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent.putExtra("orientation", 0)
            }
            startActivityForResult(intent, CROP_IMAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun doAction() {

    }

    override fun getExtras(bundle: Bundle) {

    }

    /**
     * This screen only posts events and does not receive them.
     */
    override fun isRegisterEventBus(): Boolean {
        return false
    }

    /**
     * The request code is not checked. The flag stays true unless some grant is denied: [GRANTED,
     * DENIED] gives false, so a toast appears and the settings page opens. An empty result, as
     * when the request is cancelled, counts as granted and opens the camera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var flag = true
        if (grantResults.isNotEmpty()) {
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED)
                    flag = false
            }
        }
        if (flag) {
            goTakePicture()
        } else {
            CommonUtil.showToast(this, R.string.some_permission_denied)
            CommonUtil.goSettingPage(this)
        }
    }
}
