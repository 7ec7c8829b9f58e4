package com.sylarel.supply.product

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.utils.WxShareUtils

/**
 * Product share screen, opened from the product page with the ProductBean as "data": a share card
 * (cover, name, price) that can be saved to the gallery, or shared as a link by copying it or
 * sending it to WeChat chat or Moments.
 */
class ProductShareActivity : BaseActivity<ProductSharePresenter>(), ProductShareContract.View {

    private var mProductBean: ProductBean? = null
    private var mPopView: View? = null
    private var mPopupWindow: PopupWindow? = null
    private var mLlContent: LinearLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_product_share
    }

    override fun initPresenter() {
        mPresenter = ProductSharePresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun getExtras(bundle: Bundle) {
        mProductBean = bundle.getParcelable("data")
        // Decoded lists are not parcelled, so the pictures are decoded again here
        mProductBean?.decodeJsonString()
    }

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        findViewById<TextView>(R.id.tv_title).setText(R.string.product_share_title)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_save).setOnClickListener(mPresenter)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(mPresenter)
    }

    override fun doAction() {
        val bean = mProductBean ?: return
        findViewById<TextView>(R.id.tv_name).text = bean.name
        findViewById<TextView>(R.id.tv_price).text = getString(
            R.string.product_share_price,
            CommonUtil.getFormatString((bean.retailPrice ?: 0L) / 100f)
        )
        Glide.with(this)
            .load(bean.getProductCoverWithCompress(700))
            .apply(RequestOptions().placeholder(R.drawable.img_default))
            .dontAnimate()
            .into(findViewById<ImageView>(R.id.iv_cover))
    }

    private fun shareUrl(): String {
        return "https://h5.supplier-portal.example/productShare.html?vpId=${mProductBean?.id}"
    }

    override fun showSharePopWindown() {
        // Built once and reused; Douyin and Kwai are not offered
        if (mPopView == null) {
            mPopView = LayoutInflater.from(this).inflate(R.layout.layout_share_popwindow, null)
        }
        if (mPopupWindow == null) {
            mPopupWindow = PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            mLlContent = mPopView!!.findViewById(R.id.ll_content)
            mPopView!!.findViewById<View>(R.id.tv_pop_copy).setOnClickListener(mPresenter)
            mPopView!!.findViewById<View>(R.id.tv_pop_wx).setOnClickListener(mPresenter)
            mPopView!!.findViewById<View>(R.id.tv_pop_pyq).setOnClickListener(mPresenter)
            mPopView!!.findViewById<View>(R.id.tv_pop_dy).setOnClickListener(mPresenter)
            mPopView!!.findViewById<View>(R.id.tv_pop_ks).setOnClickListener(mPresenter)
            mPopView!!.findViewById<View>(R.id.tv_pop_cancel).setOnClickListener(mPresenter)
            mPopView!!.findViewById<View>(R.id.tv_pop_dy).visibility = View.GONE
            mPopView!!.findViewById<View>(R.id.tv_pop_ks).visibility = View.GONE
        }
        mPopupWindow!!.isFocusable = true
        // A background plus outside-touchable lets a touch outside close the window
        mPopupWindow!!.setBackgroundDrawable(BitmapDrawable())
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.isTouchable = true
        mPopView!!.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && event.y < mLlContent!!.y) {
                mPopupWindow!!.dismiss()
            }
            false
        }
        mPopupWindow!!.animationStyle = R.style.share_pop_anim_style
        mPopupWindow!!.showAtLocation(findViewById<View>(R.id.toolbar), Gravity.BOTTOM, 0, 0)
    }

    /**
     * Draws the share card into a bitmap and adds it to the gallery.
     */
    override fun saveImage() {
        val card = findViewById<View>(R.id.ll_share_content)
        if (card.width <= 0 || card.height <= 0) {
            return
        }
        val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        try {
            val uri = MediaStore.Images.Media.insertImage(contentResolver, bitmap,
                "product_share_" + System.currentTimeMillis(), mProductBean?.name)
            CommonUtil.showToast(this,
                if (uri != null) R.string.image_download_success else R.string.product_share_save_failed)
        } catch (e: SecurityException) {
            e.printStackTrace()
            CommonUtil.showToast(this, R.string.no_sdcard_permission)
        }
    }

    override fun sharePyq() {
        shareToWx(1)
    }

    override fun shareWeChat() {
        shareToWx(0)
    }

    override fun shareDouyin() {
        dismiss()
        CommonUtil.showToast(this, R.string.coming_soon)
    }

    override fun shareKwai() {
        dismiss()
        CommonUtil.showToast(this, R.string.coming_soon)
    }

    override fun copyLink() {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("Label", shareUrl()))
        dismiss()
        CommonUtil.showToast(this, getString(R.string.share_copy_success))
    }

    override fun dismiss() {
        if (mPopupWindow != null && mPopupWindow!!.isShowing) {
            mPopupWindow!!.dismiss()
        }
    }

    /**
     * shareType 0 sends to a chat, 1 to Moments; the thumbnail is the cover shown on the card, or
     * the app picture while it has not loaded.
     */
    private fun shareToWx(shareType: Int) {
        val bean = mProductBean ?: return
        val thumb = (findViewById<ImageView>(R.id.iv_cover).drawable as? BitmapDrawable)?.bitmap
            ?: BitmapFactory.decodeResource(resources, R.drawable.ic_login_top)
        val price = CommonUtil.getFormatString((bean.retailPrice ?: 0L) / 100f)
        WxShareUtils.shareWeb(this, shareType, shareUrl(), bean.name ?: "",
            getString(R.string.product_share_description, price), thumb)
        dismiss()
    }
}
