/*
 * Declares the country-list pair: the presenter is asked for countries with a request code, and
 * the view receives them through showCountryData.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.CountryResp

interface SelectCountryContract {
    interface View : IView {

        fun showCountryData(countrys : MutableList<CountryResp>)
    }

    interface Presenter : IPresenter<View> {
        fun getCountryList(requestCode: Int)
    }
}
