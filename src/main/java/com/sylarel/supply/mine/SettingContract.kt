/*
 * MVP contract for the settings screen: view callbacks for version results, cleared cache,
 * navigation and logout, plus presenter actions for clearing cache and requesting versions.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.VersionResp

interface SettingContract {

    interface View : IView {

        fun newVersion(version: VersionResp)

        fun clearCacheSuccess()

        fun goAccountSafe()

        fun loginOut()

        fun checkVersion()
    }

    interface Presenter : IPresenter<View> {

        fun clearCache()

        fun checkVersionAction(map: Map<String, Any?>)

    }
}
