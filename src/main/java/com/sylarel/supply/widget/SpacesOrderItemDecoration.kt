package com.sylarel.supply.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the order-status grid: left on the outer edges, twice margin between columns, and
 * margin below each row.
 */
class SpacesOrderItemDecoration(private val left: Int, private val margin: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val gap = 2 * margin
        val column = position % spanCount
        // Equal share per cell of the two edges and the gaps between columns
        val share = (2 * left + (spanCount - 1) * gap) / spanCount
        // With left 20, margin 10 and 4 columns, share is 25, so left/right are 20/5, 15/10,
        // 10/15, 5/20. When the total does not divide by spanCount, the last right edge comes out
        // short by the remainder (under spanCount pixels).
        outRect.left = left + column * (gap - share)
        outRect.right = share - outRect.left
        outRect.bottom = margin
    }
}
