/*
 * Holds income-detail records for a RecyclerView. New pages are appended with range-insert
 * notices, and clearData sends a range-removal notice. The fragment calls clearData before
 * appending whenever the presenter flags a fresh load.
 */
package com.sylarel.supply.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.InComeDetailResp

class InComeDetailAdapter(var context: Context) : RecyclerView.Adapter<InComeDetailAdapter.ICDHolder>() {

    private var mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Backing list; the positions in every notification index into it.
     */
    private var mDatas = ArrayList<InComeDetailResp>()

    /**
     * Appends a page. The insert range starts at the old size, e.g. 3 existing plus 2 new
     * notifies positions 3 and 4.
     */
    fun setInComeList(list: List<InComeDetailResp>) {
        // Read before addAll so it marks where the new range starts.
        var size = mDatas.size
        mDatas.addAll(list)
        notifyItemRangeInserted(size, list.size)
    }

    /**
     * Notifies removal of the old items 0..size-1.
     */
    fun clearData(){
        val size = mDatas.size
        mDatas.clear()
        notifyItemRangeRemoved(0, size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ICDHolder {
        val view = mInflater.inflate(R.layout.layout_detail_sku_attrubute_item, parent, false)
        return ICDHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: ICDHolder, position: Int) {
    }

    class ICDHolder(view: View) : RecyclerView.ViewHolder(view)
}
