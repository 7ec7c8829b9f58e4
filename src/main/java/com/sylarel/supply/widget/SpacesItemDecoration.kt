/*
 * Applies the four offsets given at construction to each item. Under a GridLayoutManager, a row
 * spanning all columns is left without offsets.
 */
package com.sylarel.supply.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every item the same four offsets. In a grid, full-width rows (headers, footer) get none.
 */
class SpacesItemDecoration(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val manager = parent.layoutManager
        if (manager is GridLayoutManager) {
            val params = view.layoutParams as? GridLayoutManager.LayoutParams
            // With spanCount 2, a cell of spanSize 2 fills the row and keeps zero offsets. Other
            // layout managers skip this check.
            if (params != null && params.spanSize >= manager.spanCount) {
                return
            }
        }
        outRect.set(left, top, right, bottom)
    }
}
