/*
 * Adds space to the right of every item but the last, reading the last position from the adapter's
 * item count.
 */
package com.sylarel.supply.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the horizontal selected-category list: space between items, none after the last.
 */
class SettleInSelectCategoryDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val count = parent.adapter?.itemCount ?: 0
        // With 3 items, positions 0 and 1 get space and position 2 gets none.
        if (position < count - 1) {
            outRect.right = space
        }
    }
}
