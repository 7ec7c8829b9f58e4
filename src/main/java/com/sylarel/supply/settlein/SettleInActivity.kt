/*
 * Runs a shop settle-in application form. The user fills in a shop name, a license image,
 * categories, an online shop URL, a region picked from a three-level province, city and district
 * picker, a detail address, contact details and an agreement tick. The form's controls send their
 * clicks to SettleInPresenter, and the contract methods overridden here make up the view side of
 * that exchange. The license image comes from the camera or the gallery through onActivityResult,
 * is compressed and uploaded by the presenter, and the resulting URL is kept in mLicense.
 * checkData validates the fields and then builds a SettleInReq that goes to the presenter. Region
 * lists are loaded lazily from province.json on a worker thread and are shared between the picker
 * and the final request.
 */
package com.sylarel.supply.settlein

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.BitmapUtil
import com.sylarel.mallbase.utils.CheckPermissionUtils
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CategoryResp
import com.sylarel.supply.http.bean.SettleInReq
import com.sylarel.supply.http.bean.UserInfoResp
import com.sylarel.supply.mine.bean.ArsBean
import com.sylarel.supply.utils.UrlClickableSpan
import com.sylarel.supply.widget.SelectImageView
import com.sylarel.supply.widget.SettleInSelectCategoryDecoration
import com.sylarel.ywcommonview.browseimg.BrowseImgActivity
import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_settle_in.*

import java.io.File
import java.io.Serializable
import java.util.ArrayList

import org.json.JSONArray

class SettleInActivity :
    BaseActivity<SettleInPresenter>(),
    SettleInContract.View {

    /**
     * Request codes for the camera and gallery results that onActivityResult tells apart; they
     * have to differ from each other and from 1896, which the category screen uses.
     */
    private val TAKE_PHOTO = 1900
    private val SELECT_PHOTO = 1910

    /**
     * Assigned in initView; checkData and uploadSettleInData read its categorys, so they depend on
     * initView having run.
     */
    private lateinit var mAdapter: SettleInSelectCategoryAdapter

    /**
     * The image-source chooser and its popup are built once in showSelectImage and then reused;
     * dismissPopWindow hides the popup before the camera or gallery is launched.
     */
    private var mSelectView: SelectImageView? = null
    private var mPopWindow: PopupWindow? = null

    /**
     * mCheck is toggled by setReadLicense. mLicense holds the uploaded license URL and is null or
     * empty when there is none, which decides whether a tap on the image opens the chooser or the
     * viewer.
     */
    private var mCheck = false
    private var mLicense: String? = null

    /**
     * Both are set in goTakePicture before the camera starts, and the TAKE_PHOTO result reads them
     * back.
     */
    private var contentUri: Uri? = null
    private var mTakePhoto: String? = null

    /**
     * Parallel lists for the picker: cityItem[i] holds the cities of province i, and
     * areaItem[i][k] holds the districts of city k in that province. Their positions must stay
     * aligned, because the picker's three selected positions index all three lists at once.
     */
    var proviceItem: MutableList<String> = ArrayList()
    var cityItem: MutableList<MutableList<String>> = ArrayList()
    var areaItem: MutableList<MutableList<MutableList<String>>> = ArrayList()
    private var mHandler: Handler? = null
    /**
     * canShow becomes true once the region lists are filled, and cityLoading stays true from the
     * first load onwards. province, city and district hold the last picker choice and are null
     * until the user picks.
     */
    private var canShow: Boolean = false
    private var cityLoading: Boolean = false
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null

    /**
     * A message with what 1 means the data is ready, and what 2 means it is ready and the picker
     * was asked for, so the picker opens. Returning false also lets the Handler's own
     * handleMessage run, and that method has no override here.
     */
    private fun initHandler() {
        mHandler = Handler(Handler.Callback {
            if (it.what == 1) {
                canShow = true
            }

            if (it.what == 2) {
                canShow = true
                showCityPickView()
            }
            false
        })
    }

    private fun initCityData(show: Boolean) {
        // The Handler binds to the looper of the calling thread. This must therefore run on the
        // main thread, so that the callback, which opens the picker, runs there even though the
        // JSON is read on a worker thread. A tap while the data is still loading starts no second
        // load, which would append to the same lists.
        if (cityLoading) return
        cityLoading = true
        initHandler()
        object : Thread() {
            override fun run() {
                // initCityJson returns true once it finishes, so a message follows every completed
                // load; show chooses between just marking the data ready and also opening the
                // picker.
                if (initCityJson()) {
                    mHandler?.sendEmptyMessage(if (show) 2 else 1)
                }
            }
        }.start()
    }

    /**
     * Reads province.json through CommonUtil.getJson, parses it and appends to the three lists
     * rather than replacing them, so a second run would duplicate entries. For example, a province
     * with two cities, the first having three districts, adds one name to proviceItem, a two-name
     * list to cityItem and a list of two lists to areaItem, the first of size 3.
     */
    private fun initCityJson(): Boolean {
        val json = CommonUtil.getJson(this, "province.json")
        val list = parseData(json)
        for (item in list) {
            proviceItem.add(item.name)
        }

        for (i in list.indices) {
            val cityItemTemp: MutableList<String> = ArrayList()
            val areaItemTemp: MutableList<MutableList<String>> = ArrayList()
            for (k in list[i].city.indices) {
                cityItemTemp.add(list[i].city[k].name)
                val areaTemp: MutableList<String> = ArrayList()
                areaTemp.addAll(list[i].city[k].area)
                areaItemTemp.add(areaTemp)
            }
            cityItem.add(cityItemTemp)
            areaItem.add(areaItemTemp)
        }
        return true
    }

    /**
     * Each array element is turned into an ArsBean with Gson. Any exception is swallowed, so the
     * result holds the beans parsed before the failure, or is empty, and the picker then gets
     * short or empty lists.
     */
    private fun parseData(json: String): List<ArsBean> {
        var arsBeans: MutableList<ArsBean> = ArrayList()
        try {
            val jsonArray = JSONArray(json)
            val gson = Gson()
            for (i in 0 until jsonArray.length()) {
                val arsBean = gson.fromJson(
                    jsonArray.optJSONObject(i).toString(),
                    ArsBean::class.java
                )
                arsBeans.add(arsBean)
            }
        } catch (e: Exception) {

        }
        return arsBeans
    }

    /**
     * When the data is not ready yet, this starts a load with show set to true, so the Handler
     * reopens the picker once loading is done. After that, every call builds a new picker.
     */
    private fun showCityPickView() {
        if (!canShow) return initCityData(true)
        val pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                province = if (proviceItem.size > 0) proviceItem[options1] else ""
                city = if (cityItem.size > 0 && cityItem[options1].size > 0) cityItem[options1][options2] else ""
                district = if (cityItem.size > 0 && areaItem[options1].size > 0 && areaItem[options1][options2].size > 0)
                    areaItem[options1][options2][options3] else ""
                tv_city.text = "$province-$city-$district"
            })
            .setTitleText(getString(R.string.settle_in_select_addr_hint))
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(16)
            .setSubCalSize(16)
            .setTitleSize(17)
            .setLineSpacingMultiplier(2.8f)
            .isAlphaGradient(true)
            .setSubmitColor(Color.parseColor("#333333"))
            .setSubmitText(getString(R.string.done))
            .setCancelColor(Color.parseColor("#999999"))
            .setCancelText(getString(R.string.cancel))
            .setBgColor(Color.WHITE)
            .setContentTextSize(16).isCenterLabel(false).isDialog(true).build<String>()
        // Linked data: picking province i makes the second column show cityItem[i], and the third
        // column then shows areaItem[i][k].
        pvOptions.setPicker(proviceItem, cityItem, areaItem)
        val dialog = pvOptions.dialog //如果设置了dialog，可以获取到当前的dialog
        // In dialog mode the container is widened to the full width and pinned to the bottom,
        // slides in, and dims what lies behind it to 0.3 on the 0 to 1 scale.
        if (dialog != null) {
            //重置params为MATCH_PARENT
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            val dialogContainerLayout = pvOptions
                .getDialogContainerLayout()
            dialogContainerLayout.layoutParams = params

            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                //修改动画样式
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
                //改成Bottom,底部显示
                dialogWindow.setGravity(Gravity.BOTTOM)
                dialogWindow.setDimAmount(0.3f)
            }
        }
        pvOptions.show()
    }

    /**
     * mPresenter was assigned two lines earlier, so !! finds it non-null; registering it as a
     * lifecycle observer passes the activity's lifecycle events on to it.
     */
    override fun initPresenter() {
        mPresenter = SettleInPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settle_in
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun getExtras(bundle: Bundle) {

    }

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.settle_in)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * The presenter handles clicks on the license image, the add-category prompt, the city field,
     * submit, the close icon and the agreement tick. The adapter's edit callback reopens the
     * category screen with the current selection under "data". Without a "user_info" entry in Hawk
     * the screen finishes and skips the rest of setup; otherwise the username is filled in and
     * locked.
     */
    override fun initView() {
        setToolbar()
        iv_license.setOnClickListener(mPresenter)
        tv_add_category.setOnClickListener(mPresenter)
        tv_city.setOnClickListener(mPresenter)
        tv_settle_in.setOnClickListener(mPresenter)
        iv_close.setOnClickListener(mPresenter)
        iv_check.setOnClickListener(mPresenter)
        tv_check.setOnClickListener(mPresenter)
        mAdapter = SettleInSelectCategoryAdapter(this)
        rv_category.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_category.adapter = mAdapter
        rv_category.addItemDecoration(
            SettleInSelectCategoryDecoration(
                CommonUtil.dip2px(this, 5f)
            )
        )
        mAdapter.setCategoryImpl(object : SettleInSelectCategoryAdapter.SettleCategoryImpl {
            override fun editCategory() {
                val intent = Intent(this@SettleInActivity, SettleInCategoryActivity::class.java)
                intent.putExtra("data", mAdapter.categorys as Serializable)
                startActivityForResult(intent, 1896)
            }
        })
        val userInfo = Hawk.get<UserInfoResp>("user_info")
        if (userInfo == null) {
            finish()
            return
        }
        et_username.setText(userInfo.loginName)
        et_username.isEnabled = false
        // Creates mHandler up front; initCityData makes a new one when a load starts.
        initHandler()
        setClickText()
    }

    /**
     * The clickable span covers the first occurrence of settle_in_service_sub inside
     * settle_in_service, so the sub-string has to appear in the full text. LinkMovementMethod is
     * what lets taps reach the span.
     */
    private fun setClickText() {
        val tempStr = getString(R.string.settle_in_service)
        val clickStr = getString(R.string.settle_in_service_sub)
        val spanString = SpannableString(tempStr)
        spanString.setSpan(
            UrlClickableSpan("https://about.example/yhxy/index.html"),
            tempStr.indexOf(clickStr),
            tempStr.indexOf(clickStr) + clickStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tv_check.movementMethod = LinkMovementMethod.getInstance()
        tv_check.text = spanString
    }

    /**
     * With no license, this shows the camera or gallery chooser popup. With one, it opens
     * BrowseImgActivity with a single-image list and no transition animation.
     */
    override fun showSelectImage() {
        if (mLicense.isNullOrEmpty()) {
            if (null == mSelectView) {
                mSelectView = SelectImageView(this)
                mSelectView?.showDialog(mPresenter, mPresenter, mPresenter)
            }
            if (null == mPopWindow) {
                mPopWindow = PopupWindow(mSelectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            mPopWindow?.animationStyle = R.style.share_pop_anim_style
            mPopWindow?.showAtLocation(tv_title, Gravity.NO_GRAVITY, 0, Gravity.BOTTOM)
        } else {
            val intent = Intent(this, BrowseImgActivity::class.java)
            val imgs = ArrayList<String>()
            imgs.add(mLicense!!)
            intent.putExtra("imgs", imgs as Serializable)
            intent.putExtra("index", 1)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    override fun doAction() {

    }

    /**
     * Handles three results. A gallery pick turns its URI into a path, compresses it and uploads
     * it. A camera shot compresses the file at mTakePhoto and uploads it. A category result swaps
     * between the add prompt and the category list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            val imagePath = BitmapUtil.compressImage(
                CommonUtil.getPathFromUri(this, data.data!!)
            )
            mPresenter?.uploadLicenseImage(2000, imagePath)
        }
        if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (contentUri != null) {

                // The scan broadcast lets the media store index the new photo file.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri))
                val imagePath = BitmapUtil.compressImage(mTakePhoto!!)
                mPresenter?.uploadLicenseImage(2000, imagePath)
            }
        }
        if (1896 == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            val categorys = data.getParcelableArrayListExtra<CategoryResp.CategoryBean>("data")
            Log.i("=====", "categorys size " + categorys.size)
            // An empty returned list brings the add prompt back and hides the category row.
            if (categorys.isNotEmpty()) {
                tv_add_category.visibility = View.GONE
                ll_category.visibility = View.VISIBLE
                mAdapter.setCategorys(categorys)
            } else {
                tv_add_category.visibility = View.VISIBLE
                ll_category.visibility = View.GONE
            }
        }
    }

    override fun showSelectCity() {
        //高级选取器
        showCityPickView()
    }

    /**
     * Opens the category screen with no prior selection, unlike the adapter's edit path, which
     * passes the current categories.
     */
    override fun showSelectCategory() {
        val intent = Intent(this, SettleInCategoryActivity::class.java)
        startActivityForResult(intent, 1896)
    }

    /**
     * Requests any missing camera permissions under code 1209; onRequestPermissionsResult then
     * continues to the camera. Both branches ask for the same set.
     */
    override fun goTakePic() {
        dismissPopWindow()
        val needPermissions = CheckPermissionUtils.checkPermissionCamera(this)
        if (needPermissions.isNotEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(needPermissions, 1209)
            } else {
                ActivityCompat.requestPermissions(this, needPermissions, 1209)
            }
        } else {
            goTakePicture()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The camera starts only when every requested permission is granted; a denial, or an empty
        // result from a cancelled request, does nothing.
        if (requestCode == 1209 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            goTakePicture()
        }
    }

    private fun goTakePicture() {
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        // Photos are written to a "sylarel" folder on external storage, which is created on
        // first use.
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val path =
            externalStorageDirectory.absolutePath + File.separator + "sylarel"
        if (!CommonUtil.isFileExist(path)) {
            CommonUtil.createSDDirs(path)
        }
        // The current time in milliseconds names the file, so each capture gets a new name inside
        // the folder.
        mTakePhoto = path + File.separator + System.currentTimeMillis() + ".jpg"
        // From Android N, file URIs may not be passed to other apps, so the path is wrapped by a
        // FileProvider under the authority packageName plus ".provider" and read access is
        // granted; older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            contentUri = FileProvider.getUriForFile(
                this,
                packageName + ".provider",
                File(mTakePhoto)
            )

            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        } else {//7.0以下版本
            contentUri = Uri.fromFile(File(mTakePhoto))
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        }

        startActivityForResult(intent, TAKE_PHOTO)
    }

    override fun goSelectImage() {
        dismissPopWindow()

        val intent = Intent(
            Intent.ACTION_PICK,
            null
        )// 调用android的图库
        // This picks from the user's image store, filtered to any image type.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, SELECT_PHOTO)
    }

    /**
     * Each call flips the agreement state and swaps the tick icon to match; checkData refuses to
     * submit while it is off.
     */
    override fun setReadLicense() {
        mCheck = !mCheck
        if (mCheck) {
            iv_check.setImageResource(R.drawable.ic_settle_in_select)
        } else {
            iv_check.setImageResource(R.drawable.ic_settle_in_unselect)
        }
    }

    override fun dismissPopWindow() {
        mPopWindow?.dismiss()
    }

    /**
     * Stores the URL, which allows submitting and switches the image tap to viewing, shows the
     * close icon and loads the image with Glide.
     */
    override fun uploadSuccess(url: String) {
        mLicense = url
        iv_close.visibility = View.VISIBLE
        Glide.with(this).load(url).into(iv_license)
    }

    /**
     * Clearing mLicense makes the next tap on the image open the chooser again and blocks
     * submitting until a new upload succeeds.
     */
    override fun deleteImage() {
        mLicense = null
        iv_close.visibility = View.GONE
    }

    override fun settleIn() {
        // The caller sees a successful result after this screen finishes.
        setResult(Activity.RESULT_OK)
        val intent = Intent(this, SettleInSuccessActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: shop name, license,
     * categories, URL, city plus detail address, contact name, phone, agreement. Only city is
     * checked from the picker, and the optional et_addr is not checked at all.
     */
    override fun checkData() {
        if (et_shop_name.text.toString().isEmpty()) {
            CommonUtil.showToast(this, R.string.settle_in_error_no_shopname)
            return
        }
        if (mLicense.isNullOrEmpty()) {
            CommonUtil.showToast(this, R.string.settle_in_error_no_license)
            return
        }
        if (mAdapter.categorys.isEmpty()) {
            CommonUtil.showToast(this, R.string.settle_in_error_no_category)
            return
        }
        if (et_online_shop_url.text.toString().isEmpty()) {
            CommonUtil.showToast(this, R.string.settle_in_error_no_online_url)
            return
        }
        if (city.isNullOrEmpty() || et_detail_addr.text.toString().isEmpty()) {
            CommonUtil.showToast(this, R.string.settle_in_error_no_city)
            return
        }
        if (et_contact_name.text.toString().isEmpty()) {
            CommonUtil.showToast(this, R.string.settle_in_error_no_contact_name)
            return
        }
        if (et_contact_phone.text.toString().isEmpty()) {
            CommonUtil.showToast(this, R.string.settle_in_error_on_contact_phone)
            return
        }
        if (!mCheck) {
            CommonUtil.showToast(this, R.string.settle_in_error_no_read_userage)
            return
        }
        uploadSettleInData()
    }

    /**
     * Fills a SettleInReq from the form. The shop address is set only when et_addr has text, and
     * the chosen categories become a list of their ids.
     */
    private fun uploadSettleInData() {
        val settleInReq = SettleInReq()
        settleInReq.companyName = et_shop_name.text.toString()
        if (!et_addr.text.isNullOrEmpty()) {
            settleInReq.setShopAddress(et_addr.text.toString())
        }
        // Parts are joined with spaces; for example, province "P", city "C", an empty district and
        // detail "No. 5" give "P C  No. 5" with a double space.
        settleInReq.address = "$province $city $district ${et_detail_addr.text.toString().trim()}"
        val industry = ArrayList<Long>()
        for (item in mAdapter.categorys) {
            industry.add(item.id)
        }
        settleInReq.industry = industry
        settleInReq.license = mLicense
        settleInReq.shopUrl = et_online_shop_url.text.toString()
        settleInReq.linkman = et_contact_name.text.toString()
        settleInReq.phone = et_contact_phone.text.toString()

        //创建请求
        val paramMap =
            HttpUtil.createRequestParamMap("mall.shop.ruZhuCompanyApiService", CommonUtil.toJson(settleInReq))
        mPresenter?.doSettleInRequest(0, paramMap)
    }

}
