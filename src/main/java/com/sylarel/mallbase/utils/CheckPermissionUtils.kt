package com.sylarel.mallbase.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

/**
 * Runtime permission checks.
 */
object CheckPermissionUtils {

    /**
     * Permissions the camera flow needs (the camera, and storage for the photo file) that are not
     * granted yet; empty when all are granted.
     */
    @JvmStatic
    fun checkPermissionCamera(context: Context): Array<String> {
        val needed = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return needed.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
    }
}
