/*
 * Lets the user create a new address, or edit the one passed in the extras, and sends it as JSON
 * to the presenter; when editSuccess is called, the screen closes with RESULT_OK. The region field
 * opens a three-level picker. Its province, city and district lists are parsed from province.json
 * on a background thread the first time the picker is needed, and a Handler on the main thread
 * then marks the data ready and opens the picker. The chosen province, city and district are kept
 * in fields that both the picker and the save step read. The saved detail text is prefixed with
 * these three values, so the edit path strips that prefix again before showing it.
 */
package com.sylarel.supply.mine

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.AddressBean
import com.sylarel.supply.mine.bean.ArsBean
import com.sylarel.supply.utils.CLog
import kotlinx.android.synthetic.main.activity_edit_address.*
import org.json.JSONArray

class EditAddressActivity : BaseActivity<EditAddressPresenter>(), EditAddressContract.View {

    /**
     * Built in initHandler on the thread that calls it, the main thread through the click
     * listener; the loader thread sends it 1 (data ready) or 2 (data ready, open the picker).
     */
    private var mHandler: Handler? = null
    /**
     * Stays false until the city lists are fully built; while it is false, showCityPickView starts
     * loading instead of showing the picker.
     */
    private var canShow = false
    private var mCityLoading = false

    /**
     * These three lists run in parallel: proviceItem[p] is a province, cityItem[p][c] is one of
     * its cities, and areaItem[p][c][a] is an area of that city, so the picker indices (p, c, a)
     * address all three.
     */
    var proviceItem = mutableListOf<String>()
    var cityItem = mutableListOf<MutableList<String>>()
    var areaItem = mutableListOf<MutableList<MutableList<String>>>()

    private var mAddressBean: AddressBean? = null

    private var mDefault = false

    /**
     * Id of the address being edited; 0 means a new address, which is sent with a null id.
     */
    private var mEditId = 0
    /**
     * Status loaded with the edited address; it stays 0 for a new one.
     */
    private var mStatus = 0

    private var province: String? = null //省
    private var city: String? = null //市
    private var district: String? = null //区


    override fun getLayoutId(): Int {
        return R.layout.activity_edit_address
    }

    override fun getExtras(bundle: Bundle) {
        // "data" holds the address to edit; without it the screen is in add mode, and "default"
        // only presets the switch.
        mDefault = bundle.getBoolean("default")
        mAddressBean = bundle.getParcelable("data")
    }

    override fun initPresenter() {
        mPresenter = EditAddressPresenter()
        lifecycle.addObserver(mPresenter!!)
        mPresenter?.attachView(this)

    }

    override fun initView() {

        setToolbar()

        et_area.setOnClickListener {
            showCityPickView()
        }

        tv_title_right.setOnClickListener {
            editAddressAction()
        }

        switch_view.setOnCheckedChangeListener { _, isChecked ->
            mDefault = isChecked
        }

        mAddressBean?.let {
            // Throws if the passed address has no id.
            mEditId = it.id!!
            et_name.setText(it.name)
            et_phone.setText(it.phone)
            province = it.province
            city = it.city
            district = it.district
            et_area.text = "$province-$city-$district"
            // The stored detail begins with "province city district", e.g. "A B Cstreet 5";
            // stripping the prefix "A B C" leaves "street 5" for editing.
            et_detail.setText(it.addressDetail?.let { detail -> getAddressEnd(detail, "${it.province} ${it.city} ${it.district}") })
            switch_view.isChecked = it.status == 1
            mStatus = it.status
        } ?: run {
            tv_title.setText(R.string.add_a_new_address)
            switch_view.isChecked = mDefault
        }
    }

    private fun setToolbar() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun editAddressAction() {
        // loading is set before the request and cleared only in editSuccess, so taps during a
        // pending save are ignored.
        if (loading) {
            return
        }

        val addressName = et_name.text.toString().trim()
        if (addressName.isEmpty()) {
            CommonUtil.showToast(this, R.string.address_people_hint)
            return
        }

        val addressPhone = et_phone.text.toString().trim()
        if (addressPhone.isEmpty()) {
            CommonUtil.showToast(this, R.string.address_mobile_hint)
            return
        }

        // Only the province is required; city and district may be empty when the picker lists had
        // none for that level.
        if (province.isNullOrEmpty()) {
            CommonUtil.showToast(this, R.string.address_select_city)
            return
        }

        val addressDetail = et_detail.text.toString().trim()
        if (addressDetail.isEmpty()) {
            CommonUtil.showToast(this, R.string.address_detail_hint)
            return
        }

        loading = true

        val addressBean = AddressBean().apply {
            id = if (mEditId == 0) null else mEditId
            name = addressName
            phone = addressPhone
            province = this@EditAddressActivity.province
            city = this@EditAddressActivity.city
            district = this@EditAddressActivity.district
            // Joins the region and the detail in the same "province city district" + detail form
            // that getAddressEnd strips when editing.
            this.addressDetail = "${province} ${city} ${district}$addressDetail"
            // With the switch on, the status is 1; with it off, the loaded status is kept, e.g. an
            // address loaded with status 1 stays 1, and a new one gets 0.
            status = if (mDefault) 1 else mStatus
        }

        CLog.i(CommonUtil.toJson(addressBean))

        // Uses request code 0; the presenter reports success through editSuccess.
        mPresenter?.editAddressData(0, CommonUtil.toJson(addressBean))
    }

    /**
     * Returns the text after the last occurrence of prefix, or the whole address when prefix does
     * not occur.
     */
    private fun getAddressEnd(address: String, prefix: String): String {

        return address.substringAfterLast(prefix)
    }


    /**
     * handler防止初始化数据阻塞主线程
     */
    private fun initHandler() {

        mHandler = Handler(Handler.Callback { message ->
            if (message.what == 1)
                canShow = true
            if (message.what == 2) {
                canShow = true
                showCityPickView()
            }
            false
        })
    }

    /**
     * 初始化城市数据
     *
     * @param show 是否通过点击事件显示选择器
     */
    private fun initCityData(show: Boolean) {
        // Each load appends to the item lists. mCityLoading stops a second load while one runs,
        // and canShow once one has finished.
        if (mCityLoading) return
        mCityLoading = true
        initHandler()
        // Parsing runs off the main thread; the lists are filled there and are only read after the
        // Handler message sets canShow.
        Thread {
            if (initCityJson())
                mHandler?.sendEmptyMessage(if (show) 2 else 1)
        }.start()
    }

    private fun initCityJson(): Boolean {
        //获取json文件数据
        val cityJson = CommonUtil.getJson(this, "province.json")
        val data = parseData(cityJson)

        // Province names come first; then, for each province, one list of city names and one list
        // of area lists are appended at the same index.
        for (aData in data) {
            proviceItem.add(aData.name)
        }
        for (i in data.indices) {
            val cityNames = java.util.ArrayList<String>()
            val cityAreas = java.util.ArrayList<MutableList<String>>()
            for (c in 0 until data[i].city.size) {
                cityNames.add(data[i].city[c].name)
                val areaList = java.util.ArrayList<String>()
                areaList.addAll(data[i].city[c].area)
                cityAreas.add(areaList)
            }
            cityItem.add(cityNames)
            areaItem.add(cityAreas)
        }
        return true
    }


    /**
     * Decodes each element of the JSON array into an ArsBean; any error ends the loop and returns
     * the provinces decoded so far, so bad input gives an empty or partial list.
     */
    private fun parseData(result: String): MutableList<ArsBean> {
        val provinces = mutableListOf<ArsBean>()
        try {
            val dataJson = JSONArray(result)
            val gson = Gson()
            for (i in 0 until dataJson.length()) {
                val entity = gson.fromJson<ArsBean>(dataJson.optJSONObject(i).toString(), ArsBean::class.java)
                provinces.add(entity)
            }
        } catch (e: Exception) {
        }
        return provinces
    }

    private fun showCityPickView() {
        if (!canShow) {
            // The first tap only starts loading with show = true; the picker opens when message 2
            // arrives.
            initCityData(true)
        } else {
            val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
                province = if (proviceItem.size > 0) proviceItem[options1] else ""
                city = if (cityItem.size > 0 && cityItem[options1].size > 0) cityItem[options1][options2] else ""
                district = if (cityItem.size > 0 && areaItem[options1].size > 0 && areaItem[options1][options2].size > 0) areaItem[options1][options2][options3] else ""
                et_area.text = "$province-$city-$district"
            })
                    .setTitleText(getString(R.string.address_area_hint))
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setContentTextSize(16)
                    .setSubCalSize(16)
                    .setTitleSize(17)
                    .setLineSpacingMultiplier(2.8f)
                    .isAlphaGradient(true) //透明度
                    .setSubmitColor(Color.parseColor("#333333"))
                    .setSubmitText(getString(R.string.done))
                    .setCancelColor(Color.parseColor("#999999"))
                    .setCancelText(getString(R.string.cancel))
                    .setBgColor(Color.WHITE)
                    .setContentTextSize(16)
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .isDialog(true)//是否显示为对话框样式
                    .build<Any>()

            pvOptions.setPicker(proviceItem, cityItem, areaItem)

            val dialog = pvOptions.dialog
            if (dialog != null) {

                // In dialog mode, the picker's container spans the full width and sits at the
                // bottom of the screen.
                val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM)
                params.leftMargin = 0
                params.rightMargin = 0
                pvOptions.dialogContainerLayout.layoutParams = params

                val dialogWindow = dialog.window
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                    dialogWindow.setDimAmount(0.3f) //设置灰色背景遮罩透明度
                }
            }
            pvOptions.show()
        }
    }

    /**
     * Called by the presenter after the save; clears the busy flag and returns RESULT_OK to the
     * caller.
     */
    override fun editSuccess() {
        loading = false
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun doAction() {

    }
}
