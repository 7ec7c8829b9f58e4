/*
 * Fills a row of five home-screen shortcut icons from two parallel arrays, one of drawable ids and
 * one of labels, both indexed by adapter position. The item count comes from the label array, so
 * both arrays must keep the same length and order. Callers set the icon width with setImageWidth
 * before rows are bound. Only the entry at position 2 opens LivingProductActivity and shows the
 * "new" badge; a tap on any other entry shows the coming-soon toast.
 */
package com.sylarel.supply.home

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.widget.CircularImageView
import com.sylarel.supply.R
import com.sylarel.supply.product.LivingProductActivity

class HomeIconAdapter(context: Context) : RecyclerView.Adapter<HomeIconAdapter.HLHolder>() {
    /**
     * Stays 0 until setImageWidth is called, so a row bound earlier gets a frame width of 0.
     */
    private var mImageWidth: Int = 0
    public var mContext: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Index i here pairs with index i of mIconName; the literal holds no nulls, which the !! in
     * onBindViewHolder relies on.
     */
    private val mIconSrc: Array<Int?> = arrayOf(R.drawable.ic_home_icon_yiwu, R.drawable.ic_home_icon_stock,
            R.drawable.ic_home_icon_living_product, R.drawable.ic_home_icon_pdd, R.drawable.ic_home_icon_network)

    private val mIconName: Array<String?> = arrayOf("义乌好货", "地摊精品", "直播优选", "拼多多爆款", "网商学院")

    /**
     * Does not notify the adapter, so rows already on screen keep their old width until they are
     * rebound.
     */
    fun setImageWidth(imageWidth: Int) {
        mImageWidth = imageWidth
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HLHolder {
        val view = mInflater.inflate(R.layout.layout_home_icon_item, parent, false)
        return HLHolder(view)
    }

    override fun getItemCount(): Int {
        return mIconName.size
    }

    override fun onBindViewHolder(holder: HLHolder, position: Int) {
        // A new listener is set on every bind, so a recycled holder loses the listener from its
        // previous position.
        holder.ll_content.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Only the live-product entry is available; the others show a "coming soon" toast
                if (position == 2) {
                    mContext.startActivity(Intent(mContext, LivingProductActivity::class.java))
                } else {
                    CommonUtil.showToast(mContext, R.string.coming_soon)
                }

            }

        })
        holder.fl_content.layoutParams.width = mImageWidth
        holder.iv_icon.setImageResource(mIconSrc[position]!!)
        holder.tv_icon_name.text = mIconName[position]
        // Uses the same position as the click branch above, so the badge and the working shortcut
        // stay on the same item.
        holder.tv_has_new.visibility = if (position == 2) View.VISIBLE else View.GONE
    }

    class HLHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ll_content: LinearLayout = view.findViewById(R.id.ll_content)
        var fl_content: FrameLayout = view.findViewById(R.id.fl_content)
        var iv_icon: CircularImageView = view.findViewById(R.id.iv_icon)
        var tv_icon_name: TextView = view.findViewById(R.id.tv_icon_name)
        var tv_has_new: TextView = view.findViewById(R.id.tv_has_new)

    }
}
