package com.sylarel.mallbase.utils

import android.content.Context
import android.os.Environment

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Size and clearing of the app's caches (internal and external cache folders, Glide's disk cache
 * among them).
 */
object AppDataUtil {

    /**
     * Total size of the cache folders, e.g. "1.2M"; "0.0M" when they are empty.
     */
    @JvmStatic
    fun getTotalCacheSize(context: Context): String {
        var size = folderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            size += folderSize(context.externalCacheDir)
        }
        return formatSize(size)
    }

    @JvmStatic
    fun clearAllCache(context: Context) {
        deleteChildren(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteChildren(context.externalCacheDir)
        }
    }

    private fun folderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        if (file.isFile) return file.length()
        var size = 0L
        file.listFiles()?.forEach { size += folderSize(it) }
        return size
    }

    /**
     * Empties the folder but keeps the folder itself.
     */
    private fun deleteChildren(dir: File?) {
        if (dir == null || !dir.isDirectory) return
        dir.listFiles()?.forEach { deleteRecursively(it) }
    }

    private fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursively(it) }
        }
        file.delete()
    }

    private fun formatSize(bytes: Long): String {
        val mb = BigDecimal(bytes).divide(BigDecimal(1024 * 1024), 1, RoundingMode.HALF_UP)
        if (mb < BigDecimal(1024)) {
            return mb.toPlainString() + "M"
        }
        val gb = BigDecimal(bytes).divide(BigDecimal(1024L * 1024 * 1024), 1, RoundingMode.HALF_UP)
        return gb.toPlainString() + "G"
    }
}
