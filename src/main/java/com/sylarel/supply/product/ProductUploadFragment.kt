/*
 * Shows a fixed upload result screen that loads no data and takes no arguments. Its only setup is
 * the toolbar, which shows the app name in tv_title. Tapping back on the toolbar closes the host
 * activity.
 */
package com.sylarel.supply.product

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.supply.R
import kotlinx.android.synthetic.main.fragment_upload_success.*

class ProductUploadFragment : BaseFragment<ProductUploadPresenter>(), ProductUploadContract.View {

    // This screen sends no requests.
    override fun doAction() {
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initView(view: View) {
        setToolBar()
    }

    override fun getExtras(bundle: Bundle) {

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_upload_success
    }

    override fun initPresenter() {
        mPresenter = ProductUploadPresenter()
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    private fun setToolBar() {
        // An empty toolbar title leaves tv_title as the only heading shown.
        toolbar.title = ""
        tv_title.setText(R.string.app_name)
        (activity as AppCompatActivity?)?.setSupportActionBar(toolbar)
        // Navigation finishes the host activity, and nothing happens if the fragment has no
        // activity.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activity?.finish()
            }
        })
    }

    companion object {

        fun newInstance(): ProductUploadFragment {
            return ProductUploadFragment()
        }
    }
}
