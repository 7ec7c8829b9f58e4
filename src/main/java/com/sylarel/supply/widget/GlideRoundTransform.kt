/*
 * A Glide transformation that center-crops a bitmap to the target size and then redraws it with
 * rounded corners. The constructor value, 4 by default, is used as the radius without any
 * conversion; ImageUtil passes a value it has already changed to pixels. Because the radius is
 * part of the cache key, the same image rounded with different radii is cached separately.
 */
package com.sylarel.supply.widget

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class GlideRoundTransform @JvmOverloads constructor(dp: Int = 4) : BitmapTransformation() {

    /**
     * Set once in init and used as-is for both corner radii.
     */
    private var radius: Float = 0f

    init {
        radius = dp.toFloat()
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // The !! relies on centerCrop returning a bitmap, since roundCrop returns null only for a
        // null source.
        return roundCrop(pool, bitmap, radius)!!
    }

    /**
     * The class name and the radius, so images rounded with another radius get other disk cache
     * keys.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((javaClass.name + radius).toByteArray(Key.CHARSET))
    }

    companion object {
        private fun roundCrop(pool: BitmapPool, source: Bitmap?, radius: Float): Bitmap? {
            if (source == null) {
                return null
            }
            // A pooled bitmap of the same size is reused if one is available; if not, a new one is
            // made. ARGB_8888 keeps an alpha channel, so the cut-off corners can stay transparent.
            var result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
            if (result == null) {
                result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            }
            val canvas = Canvas(result!!)
            val paint = Paint()
            // With a CLAMP bitmap shader, the shapes drawn below are filled with the source pixels
            // at the same positions instead of with a flat color.
            paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.isAntiAlias = true
            val rectF = RectF(0f, 0f, source.getWidth().toFloat(), source.getHeight().toFloat())
            canvas.drawRoundRect(rectF, radius, radius, paint)
            // Example: for a 300x300 source, the round rect rounds all four corners, then this
            // rect covers y 100 to 300 and squares the bottom corners again, so only the top two
            // stay round; if the height is 100 or less, this rect is empty and all four stay
            // round.
            canvas.drawRect(
                RectF(0f, 100f, source.getWidth().toFloat(), source.getHeight().toFloat()), paint
            )
            return result
        }
    }
}
