/*
 * Puts a 10dp left offset, converted to pixels on each call, before every item after the first.
 */
package com.sylarel.supply.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.sylarel.mallbase.utils.CommonUtil

/**
 * Spacing of the horizontal hot-product row: 10dp between items.
 */
class SpacesLivingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // NO_POSITION is -1, so a view without a position gets no offset, just as position 0 gets
        // none.
        if (position > 0) {
            outRect.left = CommonUtil.dip2px(parent.context, 10f)
        }
    }
}
