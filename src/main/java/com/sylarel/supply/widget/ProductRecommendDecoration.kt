package com.sylarel.supply.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a horizontal list: edge before the first and after the last item, gap between items.
 */
class ProductRecommendDecoration(private val edge: Int, private val gap: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed or not yet bound has no adapter position; it keeps zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = if (position == 0) edge else gap
        // A single item is both first and last, so it gets edge on both sides.
        if (position == count - 1) {
            outRect.right = edge
        }
    }
}
