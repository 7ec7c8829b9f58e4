/*
 * Hosts one of several screens in a single container, chosen by the setting_page_type string read
 * from the extras. getExtras must run before doAction so that settingType is set. doAction then
 * adds the matching fragment to frame_layout and reads from the intent any extra arguments that
 * some screens need. If the type matches no branch, the activity finishes. The routing does not
 * consult the presenter.
 */
package com.sylarel.supply.mine

import android.os.Bundle
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.supply.R
import com.sylarel.supply.home.CartFragment
import com.sylarel.supply.home.CategoryFragment
import com.sylarel.supply.mine.account.RegisterFragment
import com.sylarel.supply.product.CollectionFragment
import com.sylarel.supply.product.DistributionProductFragment
import com.sylarel.supply.product.ProductUploadFragment
import com.sylarel.supply.shop.CategoryInShopFragment
import com.sylarel.supply.shop.ShopExtendInfoFragment

class MineCommonActivity : BaseActivity<MineCommonPresenter>(), MineCommonContract.View {
    /**
     * accountsafe holds only until getExtras runs. When the key is absent, getExtras stores an
     * empty string instead, which falls to the else branch and closes the activity.
     */
    var settingType = "accountsafe"
    override fun initPresenter() {
        mPresenter = MineCommonPresenter()
        lifecycle.addObserver(mPresenter!!)
        mPresenter?.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_common
    }

    override fun initView() {}
    override fun getExtras(bundle: Bundle) {
        // The page type comes from this bundle, while the per-screen arguments in doAction are
        // read from intent.
        settingType = bundle.getString("setting_page_type", "")
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun doAction() {
        // Every branch uses add rather than replace, so calling doAction again would stack a
        // second fragment in frame_layout. commitAllowingStateLoss commits even after the activity
        // state has been saved, and in that case this transaction is not part of the saved state.
        when (settingType) {
            "category" -> supportFragmentManager
                .beginTransaction()
                .add(R.id.frame_layout, CategoryFragment.newInstance())
                .commitAllowingStateLoss()
            "accountsafe" -> supportFragmentManager
                .beginTransaction()
                .add(R.id.frame_layout, AccountSafeFragment.newInstance())
                .commitAllowingStateLoss()
            "shopcategory" -> {
                // shopId is required here: the !! throws if the launching intent did not supply
                // it. from falls back to 0 when it is absent.
                val shopId = intent.getStringExtra("shopId")!!
                val from = intent.getIntExtra("from", 0)
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frame_layout, CategoryInShopFragment.newInstance(shopId, from))
                    .commitAllowingStateLoss()
            }
            "register" -> supportFragmentManager
                .beginTransaction()
                .add(R.id.frame_layout, RegisterFragment.newInstance())
                .commitAllowingStateLoss()
            "address" -> {
                // needSelect falls back to false when the intent lacks it, and is passed straight
                // to the address list.
                val needSelect = intent.getBooleanExtra("needSelect", false)
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frame_layout, AddressListFragment.newInstance(needSelect))
                    .commitAllowingStateLoss()
            }
            "income" -> supportFragmentManager
                .beginTransaction()
                .add(R.id.frame_layout, IncomeFragment.newInstance())
                .commitAllowingStateLoss()
            "incomedetail" -> supportFragmentManager
                .beginTransaction()
                .add(R.id.frame_layout, InComeDetailFragment.newInstance())
                .commitAllowingStateLoss()
            "collection" -> supportFragmentManager
                .beginTransaction()
                .add(R.id.frame_layout, CollectionFragment.newInstance())
                .commitAllowingStateLoss()
            "shopinfo" -> {
                // As with shopcategory, this branch throws when the intent has no shopId.
                val shopId = intent.getStringExtra("shopId")!!
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frame_layout, ShopExtendInfoFragment.newInstance(shopId))
                    .commitAllowingStateLoss()
            }
            "upload" -> supportFragmentManager
                .beginTransaction()
                .add(R.id.frame_layout, ProductUploadFragment.newInstance())
                .commitAllowingStateLoss()
            "selectcountry" -> supportFragmentManager
                .beginTransaction()
                .add(R.id.frame_layout, SelectCountryFragment.newInstance())
                .commitAllowingStateLoss()
            "contactus" -> {
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frame_layout, ContactUsFragment.newInstance())
                    .commitAllowingStateLoss()
            }
            "distribution" -> {
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frame_layout, DistributionProductFragment.newInstance())
                    .commitAllowingStateLoss()
            }
            "shopcart" -> {
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frame_layout, CartFragment.newInstance(1))
                    .commitAllowingStateLoss()
            }
            else -> finish()
        }
    }
}
