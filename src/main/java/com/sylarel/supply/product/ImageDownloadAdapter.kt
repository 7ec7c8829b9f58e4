/*
 * Binds square thumbnails into a grid and keeps the user's selection as a SparseArray mapping
 * adapter position to URL. The owning screen sets the square size, the URL list and an IDImpl
 * callback. Each tick toggles the entry, updates the icon and overlay at once, then calls
 * selectChange; tapping an image calls previewImage. getSelectImageUrls returns the live map, so
 * the caller sees every later toggle.
 */
package com.sylarel.supply.product

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R

class ImageDownloadAdapter(var context: Context) : RecyclerView.Adapter<ImageDownloadAdapter.IDHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mImgWidth: Int = 0
    private var mImgUrls = arrayListOf<String>()
    /**
     * Key is the adapter position and value its URL; presence of a key is what marks a cell as
     * selected.
     */
    private var mSelect = SparseArray<String>()
    private var mImpl: IDImpl? = null

    /**
     * Callbacks to the owner for selection changes and image taps.
     */
    interface IDImpl {
        fun selectChange()
        fun previewImage(position: Int)
    }

    fun setImageWidth(width: Int) {
        mImgWidth = width
    }

    fun getSelectImageUrls(): SparseArray<String> {
        return mSelect
    }

    fun setImageUrls(imgurls: ArrayList<String>) {
        mImgUrls = imgurls
        notifyDataSetChanged()
    }

    fun setIDImpl(impl: IDImpl) {
        mImpl = impl
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IDHolder {
        val view = mInflater.inflate(R.layout.layout_img_download_item, parent, false)
        return IDHolder(view)
    }

    override fun getItemCount(): Int {
        return mImgUrls.size
    }

    /**
     * Selection icon and overlay are set from the selection on every bind, so a recycled holder
     * shows the state of its new position.
     */
    override fun onBindViewHolder(holder: IDHolder, position: Int) {
        // The image and its selection overlay are both forced to the same square size set through
        // setImageWidth.
        holder.iv_image.layoutParams.width = mImgWidth
        holder.iv_image.layoutParams.height = mImgWidth
        holder.iv_path.layoutParams.width = mImgWidth
        holder.iv_path.layoutParams.height = mImgWidth
        val selected = mSelect.indexOfKey(position) >= 0
        holder.iv_path.visibility = if (selected) View.VISIBLE else View.GONE
        holder.iv_select.setImageResource(if (selected) R.drawable.ic_checkbox_select else R.drawable.ic_image_download_unselect)
        val options = RequestOptions.noTransformation()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)
            .priority(Priority.NORMAL)
            .placeholder(R.drawable.img_default)
        // Loads the URL with the suffix from CommonUtil.getCompressImageSize(400) appended,
        // caching on disk and in memory, with a placeholder until it arrives.
        Glide.with(context)
            .load(mImgUrls[position] + CommonUtil.getCompressImageSize(400))
            .apply(options)
            .dontAnimate()
            .into(holder.iv_image)
        // The tick updates its own views directly rather than rebinding, then tells the owner so
        // the button text follows.
        holder.iv_select.setOnClickListener {
            if (mSelect.indexOfKey(position) >= 0) {
                mSelect.remove(position)
                holder.iv_select.setImageResource(R.drawable.ic_image_download_unselect)
                holder.iv_path.visibility = View.GONE
            } else {
                mSelect.put(position, mImgUrls[position])
                holder.iv_select.setImageResource(R.drawable.ic_checkbox_select)
                holder.iv_path.visibility = View.VISIBLE
            }
            mImpl?.selectChange()
        }

        // A tap on the picture itself opens the preview at this position instead of toggling
        // selection.
        holder.iv_image.setOnClickListener {
            mImpl?.previewImage(position)
        }
    }

    class IDHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_image: ImageView = view.findViewById(R.id.iv_image)
        val iv_select: ImageView = view.findViewById(R.id.iv_select)
        val iv_path: ImageView = view.findViewById(R.id.iv_path)
    }

}
