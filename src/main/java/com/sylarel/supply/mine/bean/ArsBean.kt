/*
 * Models a picker tree of named entries, each holding cities whose areas are plain strings; only
 * the top level supplies picker text.
 */
package com.sylarel.supply.mine.bean

import com.contrarywind.interfaces.IPickerViewData

class ArsBean : IPickerViewData {
    val name: String = ""
    val city: MutableList<CityBean> = mutableListOf()


    override fun getPickerViewText(): String {
        return name!!
    }

    class CityBean {
        val name: String = ""
        val area: MutableList<String> = mutableListOf()
    }
}
