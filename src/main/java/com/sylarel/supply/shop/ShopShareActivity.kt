/*
 * Screen that shows the shop share layout with a toolbar whose back arrow closes it. initPresenter
 * creates the ShopSharePresenter, attaches this activity as its view and registers it for
 * lifecycle events.
 */
package com.sylarel.supply.shop

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.supply.R

class ShopShareActivity : BaseActivity<ShopSharePresenter>(), ShopShareContract.View {
    override fun getExtras(bundle: Bundle) {

    }

    override fun initView() {
        setToolbar()
    }

    private fun setToolbar() {
        // The toolbar's own title is cleared so that only tv_title shows the screen's name.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.tv_title).setText(R.string.shop_share_title)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    override fun doAction() {

    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initPresenter() {
        mPresenter = ShopSharePresenter()
        mPresenter?.attachView(this)
        // Registering the presenter as a lifecycle observer lets it receive this activity's
        // lifecycle events.
        lifecycle.addObserver(mPresenter!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_shop_share
    }
}
