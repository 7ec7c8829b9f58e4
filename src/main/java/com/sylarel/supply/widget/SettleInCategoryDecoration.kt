package com.sylarel.supply.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.sylarel.mallbase.utils.CommonUtil

/**
 * Spacing of the wrapping settle-in category chips: 10dp to the right of and below each chip.
 */
class SettleInCategoryDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Converted on every call so the 10dp follows the list's density; left and top stay 0.
        val space = CommonUtil.dip2px(parent.context, 10f)
        outRect.right = space
        outRect.bottom = space
    }
}
