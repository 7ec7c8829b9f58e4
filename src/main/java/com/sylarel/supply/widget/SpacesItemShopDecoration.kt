package com.sylarel.supply.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the shop product grid: the same space on the outer edges, between the columns and
 * below each row. Full-width rows (header, footer) get none.
 */
class SpacesItemShopDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Outside a GridLayoutManager, or without its LayoutParams, no offsets are set at all.
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val spanCount = manager.spanCount
        if (params.spanSize >= spanCount) {
            return
        }
        // spanIndex, not position, so columns stay right after full-width header rows. Left/right
        // use the same split as the image grid; the first row gets no top offset.
        val column = params.spanIndex
        outRect.left = space - column * space / spanCount
        outRect.right = (column + 1) * space / spanCount
        outRect.bottom = space
    }
}
