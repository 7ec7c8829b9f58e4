package com.sylarel.supply.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylarel.mallbase.utils.CommonUtil

/**
 * Spacing of the image grid: 12.5dp on the outer edges, between the columns and between the rows,
 * so a 3-column grid gives up 50dp of the width in all.
 */
class SpacesImageDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // The column is position % spanCount, which holds only while every item takes one span.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val space = CommonUtil.dip2px(parent.context, 12.5f)
        val column = position % spanCount
        // Left and right of each cell add up to space + space/spanCount, so all columns keep the
        // same width. With 3 columns and space 30px, left/right are 30/10, 20/20, 10/30, so
        // neighbours meet at 30.
        outRect.left = space - column * space / spanCount
        outRect.right = (column + 1) * space / spanCount
        // Only the first row gets a top offset; each later row is spaced by the bottom offset of
        // the row above.
        if (position < spanCount) {
            outRect.top = space
        }
        outRect.bottom = space
    }
}
