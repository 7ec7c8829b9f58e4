/*
 * Loads product images into ImageViews with Glide, center-cropped and drawn with rounded corners
 * by GlideRoundTransform. The round value is in dp and is changed to pixels before it reaches the
 * transform. Results are kept in the disk cache but not the memory cache. A listener writes the
 * URL into the view's tag once the image is shown, and the check on that tag makes repeat calls
 * with the same URL do nothing.
 */
package com.sylarel.supply.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.widget.GlideRoundTransform

class ImageUtil {
    companion object {
        /**产品等;加载带圆角的ImageView*/
        fun loadProductImage(context: Context, imageView: ImageView, imageUrl: String, round: Int) {
            // DiskCacheStrategy.ALL stores both the source and the rounded result on disk, while
            // skipping the memory cache makes each new load read from disk or the network; the
            // placeholder shows until the load ends.
            var options = RequestOptions.bitmapTransform(GlideRoundTransform(CommonUtil.dip2px(context, round)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .priority(Priority.NORMAL)
                .placeholder(R.drawable.img_default)
            // The tag holds the URL a view has loaded; the view is loaded again only for another
            // imageUrl.
            if (imageView.tag != imageUrl) {
                Glide.with(context)
                    .load(imageUrl)
                    .apply(options)
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide handle the failure itself, and since the
                            // tag is left as it was, the next call with this URL tries again.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The tag is set only here, after success, and returning false still
                            // lets Glide put the drawable into the view.
                            imageView.tag = imageUrl
                            return false
                        }
                    })
                    .into(imageView)
            }
        }
    }
}
