package com.sylarel.supply.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the home product grid: edge on the outer side of each column, gap between the two
 * columns and below each row. Full-width rows (headers, footer) get no spacing.
 */
class HomeDecoration(private val edge: Int, private val gap: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val spanCount = manager.spanCount
        if (params.spanSize >= spanCount) {
            return
        }
        val column = params.spanIndex
        // Equal share per cell of the two edges and the gaps between columns
        val share = (2 * edge + (spanCount - 1) * gap) / spanCount
        outRect.left = edge + column * (gap - share)
        outRect.right = share - outRect.left
        outRect.bottom = gap
    }
}
