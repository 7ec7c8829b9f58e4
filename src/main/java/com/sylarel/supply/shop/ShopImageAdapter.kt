/*
 * Shows shop images in a RecyclerView. Each cell is a square sized by the width given to
 * setImageWidth, with rounded corners and a placeholder while Glide loads the URL. setImageUrls
 * appends URLs and redraws the list. onBindViewHolder sizes the cell, loads the image only when
 * the view's tag differs from its URL, and sets a click that opens BrowseImgActivity at that index
 * with the full URL list. The click requires the hosting Context to be an AppCompatActivity.
 */
package com.sylarel.supply.shop

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.sylarel.supply.R
import com.sylarel.supply.widget.GlideRoundTransform
import com.sylarel.ywcommonview.browseimg.BrowseImgActivity

import java.io.Serializable

class ShopImageAdapter(var mContext: Context) :
    RecyclerView.Adapter<ShopImageAdapter.ImageHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Nothing here removes URLs, so each call to setImageUrls adds to what is already shown.
     */
    private var mImageUrls = ArrayList<String>()
    /**
     * Side length in pixels for both width and height; it stays 0 until setImageWidth is called.
     */
    private var mImageWidth = 0;

    fun setImageUrls(urls: List<String>) {
        // Appends to the current URLs rather than replacing them, then redraws every row.
        mImageUrls.addAll(urls)
        notifyDataSetChanged()
    }

    fun setImageWidth(width: Int) {
        // Does not notify the adapter, so call it before the first bind; rows already bound keep
        // their old size until they are bound again.
        mImageWidth = width
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = mInflater.inflate(R.layout.layout_shop_factory_image_item, parent, false)
        return ImageHolder(view)
    }

    override fun getItemCount(): Int {
        return mImageUrls.size
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        // Using the same value for width and height keeps each cell square.
        holder.iv_image.layoutParams.width=mImageWidth
        holder.iv_image.layoutParams.height=mImageWidth
        // Skipping the memory cache makes each load come from the disk cache, which keeps all
        // versions, or from the network; the placeholder shows until the load ends.
        val options = RequestOptions.bitmapTransform(GlideRoundTransform())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .priority(Priority.NORMAL)
            .placeholder(R.drawable.img_default)
        val url = mImageUrls[position]
        // The tag holds the URL a view has loaded, so a view is only loaded once for each URL
        if (holder.iv_image.tag != url) {
            Glide.with(mContext).load(url).apply(options)
                .addListener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Set only on success, so after a failed load the next bind tries again.
                        holder.iv_image.tag = url
                        // Returning false lets Glide still put the drawable into the view.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false leaves the failure to Glide's usual handling, and the
                        // tag keeps its old value.
                        return false
                    }
                })
                .into(holder.iv_image)
        }
        holder.iv_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(mContext, BrowseImgActivity::class.java)
                // position is captured at bind time, so the viewer opens at the index this row had
                // when it was bound.
                intent.putExtra("index", position)
                // ArrayList is Serializable, so the whole URL list travels in the extra.
                intent.putExtra("imgs", mImageUrls as Serializable)
                // The cast after starting the activity requires mContext to be an
                // AppCompatActivity; passing zero for both transitions makes the viewer appear
                // without animation.
                mContext.startActivity(intent)
                (mContext as AppCompatActivity).overridePendingTransition(0, 0)
            }
        })
    }


    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_image = view.findViewById<ImageView>(R.id.iv_image)
    }
}
