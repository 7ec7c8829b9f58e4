/*
 * Holds a three-level category tree as a flat list of top-level entries plus two maps, keyed by
 * parent id string, that give each parent's children; each entry can be written to and read back
 * from a Parcel.
 */
package com.sylarel.supply.http.bean

import android.os.Parcel
import android.os.Parcelable

class CategoryResp {

    /**
     * 一级分类
     */
    var lev1List: MutableList<CategoryBean> = ArrayList()

    /**
     * 二级分类, key为一级分类id
     */
    var childCatesLev2: HashMap<String, List<CategoryBean>> = HashMap()

    /**
     * 三级分类, key为二级分类id
     */
    var childCatesLev3: HashMap<String, List<CategoryBean>> = HashMap()

    /**
     * Single category node whose level and parentId tie it to the maps above.
     */
    class CategoryBean() : Parcelable {

        // Reads fields in exactly the order writeToParcel writes them (id, name, level, parentId,
        // icon); reordering either side corrupts the others.
        constructor(parcel: Parcel) : this() {
            id = parcel.readLong()
            // A null name read from the parcel throws here rather than falling back to the empty
            // default.
            name = parcel.readString()!!
            level = parcel.readInt()
            parentId = parcel.readLong()
            icon = parcel.readString()
        }

        var id: Long = 0

        var name: String = ""

        var level: Int = 1

        var parentId: Long = 0

        var icon: String? = null

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeString(name)
            parcel.writeInt(level)
            parcel.writeLong(parentId)
            parcel.writeString(icon)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CategoryBean> {
            override fun createFromParcel(parcel: Parcel): CategoryBean {
                return CategoryBean(parcel)
            }

            override fun newArray(size: Int): Array<CategoryBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
