package com.sylarel.supply.widget

import android.graphics.Canvas
import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header row of the section at the top of the list pinned while its rows scroll under
 * it; the next header pushes it up as it arrives. Positions passed to isStick are positions of the
 * RecyclerView's own adapter, which draws the pinned copy.
 */
class StickHeaderDecoration(private val mStick: StickHeaderInterface) : RecyclerView.ItemDecoration() {

    // One holder per header view type, bound again for the header pinned in each frame
    private val mHolders = SparseArray<RecyclerView.ViewHolder>()

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        // The topmost child decides which section is on screen; with no children nothing is
        // pinned.
        val first = parent.getChildAt(0) ?: return
        val firstPosition = parent.getChildAdapterPosition(first)
        // Positions past itemCount are skipped, because getItemViewType and binding would be asked
        // for a row the adapter no longer has.
        if (firstPosition == RecyclerView.NO_POSITION || firstPosition >= adapter.itemCount) {
            return
        }
        var headerPosition = firstPosition
        // Walks up from the first visible row to the nearest header. When no header lies above it,
        // nothing is drawn.
        while (headerPosition >= 0 && !mStick.isStick(headerPosition)) {
            headerPosition--
        }
        if (headerPosition < 0) {
            return
        }
        val header = getHeaderView(parent, adapter, headerPosition)

        // The next header on screen pushes the pinned one up once it reaches its bottom edge
        var offset = 0
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= adapter.itemCount) {
                continue
            }
            if (position > headerPosition && mStick.isStick(position)) {
                // Only the first header below the pinned one counts. With a 40px header and the
                // next header's top at 25px, the pinned one is drawn 15px higher.
                if (child.top < header.height) {
                    offset = child.top - header.height
                }
                break
            }
        }
        c.save()
        // The header is drawn inside the list's padding, matching where its rows sit.
        c.translate(parent.paddingLeft.toFloat(), (parent.paddingTop + offset).toFloat())
        header.draw(c)
        c.restore()
    }

    @Suppress("UNCHECKED_CAST")
    private fun getHeaderView(
        parent: RecyclerView,
        adapter: RecyclerView.Adapter<*>,
        position: Int
    ): View {
        val viewType = adapter.getItemViewType(position)
        val typed = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The cached holder is never added to the list; it is bound, measured, laid out and drawn
        // only here.
        var holder = mHolders.get(viewType)
        if (holder == null) {
            holder = typed.createViewHolder(parent, viewType)
            mHolders.put(viewType, holder)
        }
        typed.onBindViewHolder(holder!!, position)
        val view = holder.itemView
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        // Width is fixed to the list's inner width; height is unconstrained so the header takes
        // its content height.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, heightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }

    interface StickHeaderInterface {
        /**
         * True when the row at position is a header row.
         */
        fun isStick(position: Int): Boolean
    }
}
