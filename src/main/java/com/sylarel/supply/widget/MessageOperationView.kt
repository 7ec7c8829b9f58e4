/*
 * Shows a dialog built once from an inflated layout, whose delete_operation view runs the caller's
 * listener; the click does not close the dialog, so the caller calls dismiss.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R

class MessageOperationView(
    context: Context
) {
    private var mDialog: AlertDialog? = null
    private var mWidth: Int = 0

    private var delete_operation: TextView? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_message_operation, null, false)
        mDialog = AlertDialog.Builder(context).setView(view).create()
        // Divides before multiplying: a 1082-pixel window gives 1082 / 5 = 216, then 864.
        mWidth = CommonUtil.getWindowWidth(context) / 5 * 4
        delete_operation = view.findViewById(R.id.delete_operation)
    }


    fun showDialog(listener: View.OnClickListener) {
        delete_operation!!.setOnClickListener(listener)
        mDialog!!.show()
        val window = mDialog!!.window
        // Resized after show(), to mWidth wide and as tall as its content.
        window!!.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun dismiss() {
        mDialog!!.dismiss()
    }


}
