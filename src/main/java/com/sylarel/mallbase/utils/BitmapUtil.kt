package com.sylarel.mallbase.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import androidx.exifinterface.media.ExifInterface

import com.sylarel.mallbase.BaseApplication

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks photos before upload.
 */
object BitmapUtil {

    private const val MAX_SIDE = 1280
    private const val MAX_BYTES = 300 * 1024

    /**
     * Decodes the image at path scaled to at most 1280 px on its longer side, turns it upright,
     * and writes it as a JPEG of at most about 300 KB into the cache folder. Returns the new
     * file's path, or the original path when the file cannot be decoded or written.
     */
    @JvmStatic
    fun compressImage(path: String): String {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path
        }
        var sample = 1
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        var bitmap = BitmapFactory.decodeFile(path, options) ?: return path

        val longer = Math.max(bitmap.width, bitmap.height)
        val matrix = Matrix()
        if (longer > MAX_SIDE) {
            val scale = MAX_SIDE.toFloat() / longer
            matrix.postScale(scale, scale)
        }
        val degrees = readRotation(path)
        if (degrees != 0) {
            matrix.postRotate(degrees.toFloat())
        }
        if (!matrix.isIdentity) {
            val transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (transformed != bitmap) {
                bitmap.recycle()
                bitmap = transformed
            }
        }

        val out = ByteArrayOutputStream()
        var quality = 90
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        while (out.size() > MAX_BYTES && quality > 30) {
            quality -= 10
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        bitmap.recycle()

        val dir = BaseApplication.getInstance()?.cacheDir ?: File(path).parentFile ?: return path
        val target = File(dir, "compress_" + System.currentTimeMillis() + ".jpg")
        return try {
            FileOutputStream(target).use { it.write(out.toByteArray()) }
            target.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            path
        }
    }

    private fun readRotation(path: String): Int {
        return try {
            when (ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }
}
