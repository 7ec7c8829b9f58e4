/*
 * Inflates a layout with a take-photo option, a select-image option, a cancel option and a top
 * view into this LinearLayout. showDialog does not display anything; it only attaches the caller's
 * click handlers.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.sylarel.supply.R

class SelectImageView(context: Context) : LinearLayout(context) {

    private val iv_top: View
    private val tv_take_phone: TextView
    private val tv_select_image: TextView
    private val tv_cancel: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_select_image, this)

        iv_top = view.findViewById(R.id.iv_top)
        tv_take_phone = view.findViewById(R.id.tv_take_phone)
        tv_select_image = view.findViewById(R.id.tv_select_image)
        tv_cancel = view.findViewById(R.id.tv_cancel)

    }

    /**
     * Both iv_top and tv_cancel get cancelListener, so a tap on either one runs the same handler;
     * passing null leaves that view without a click handler.
     */
    fun showDialog(takePhoto: View.OnClickListener?, selectImage: View.OnClickListener?, cancelListener: View.OnClickListener?) {
        tv_take_phone.setOnClickListener(takePhoto)
        tv_select_image.setOnClickListener(selectImage)
        iv_top.setOnClickListener(cancelListener)
        tv_cancel.setOnClickListener(cancelListener)
    }
}
