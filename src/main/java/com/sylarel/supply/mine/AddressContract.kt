/*
 * Declares the calls between the address-list screen and its presenter; in setAddressInfos a true
 * clear flag means the shown addresses are dropped before the new list is added.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.AddressBean

interface AddressContract {
    interface View : IView {
        fun setAddressInfos(clear: Boolean, addressList: MutableList<AddressBean>)

        fun editAddressInfo(address: AddressBean)
    }

    interface Presenter : IPresenter<View> {
        fun getAddressList(clear: Boolean, requestCode: Int)
    }
}
