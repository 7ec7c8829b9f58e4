/*
 * Writes info and error messages to Logcat under one shared tag, but only when the build's
 * DEBUG_MODE flag is true.
 */
package com.sylarel.supply.utils

import android.util.Log
import com.sylarel.supply.BuildConfig

const val TAG = "========"

class CLog {

    companion object {
        fun i(message: String) {
            if(BuildConfig.DEBUG_MODE){
                Log.i(TAG, message)
            }
        }

        fun e(message: String) {
            if(BuildConfig.DEBUG_MODE){
                Log.e(TAG, message)
            }
        }
    }
}
