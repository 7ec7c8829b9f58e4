package com.sylarel.supply.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the shop home grid: product cells get the four offsets; full-width rows (factory
 * pictures, footer) get none.
 */
class SpacesShopHomeDecoration(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Outside a GridLayoutManager, or without its LayoutParams, a view gets no offsets;
        // neither do views spanning the whole row.
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        if (params.spanSize >= manager.spanCount) {
            return
        }
        outRect.set(left, top, right, bottom)
    }
}
