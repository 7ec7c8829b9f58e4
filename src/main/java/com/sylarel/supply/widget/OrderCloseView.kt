/*
 * Presents a close-order dialog where the user picks one of three preset reasons or types a custom
 * one, and keeps the chosen text in mReason for getCloseReason. The presets and the select_iv icon
 * act like a radio group: onClick checks the tapped preset and clears the rest, while touching the
 * edit field checks select_iv and clears all presets. The dialog is built on the first showDialog,
 * so dismiss before that does nothing.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R

class OrderCloseView(context: Context) : View.OnClickListener {

    /**
     * Kept after init so showDialog can add the buttons before the dialog is first created.
     */
    private var mBuilder: AlertDialog.Builder? = null
    private var mDialog: AlertDialog? = null

    private var tv_reason_1: TextView? = null
    private var tv_reason_2: TextView? = null
    private var tv_reason_3: TextView? = null
    private var tv_reason_4: EditText? = null

    private var select_iv: ImageView? = null

    private var mWidth: Int = 0
    /**
     * Trimmed text of the current choice; onClick updates it for presets and the text watcher
     * updates it for the custom field.
     */
    private var mReason: String

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_close_order_dialog, null, false)
        mBuilder = AlertDialog.Builder(context).setView(view)
        tv_reason_1 = view.findViewById(R.id.tv_reason_1)
        tv_reason_2 = view.findViewById(R.id.tv_reason_2)
        tv_reason_3 = view.findViewById(R.id.tv_reason_3)
        tv_reason_4 = view.findViewById(R.id.tv_reason_4)
        select_iv = view.findViewById(R.id.select_iv)
        mWidth = CommonUtil.getWindowWidth(context) / 5 * 4
        // The first preset is the starting reason, so getCloseReason returns its text if the user
        // never picks another.
        mReason = tv_reason_1?.text.toString().trim()

        tv_reason_1!!.setOnClickListener(this)
        tv_reason_2!!.setOnClickListener(this)
        tv_reason_3!!.setOnClickListener(this)
        // Touching the field marks the custom option as chosen; mReason itself only follows the
        // field when its text changes.
        tv_reason_4!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                // Only the down event updates the icons, so a tap does it once and not again for
                // each move or up event.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    select_iv!!.setImageResource(R.drawable.ic_checkbox_select)
                    tv_reason_1!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_unselect, 0, 0, 0)
                    tv_reason_2!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_unselect, 0, 0, 0)
                    tv_reason_3!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_unselect, 0, 0, 0)
                }
                // Returning false leaves the event to the EditText, which still takes focus and
                // places the cursor.
                return false
            }
        })

        tv_reason_4!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Strips leading and trailing characters at or below the space character, so "
                // late " becomes "late"; a cleared field leaves an empty reason.
                mReason = editable.toString().trim({ it <= ' ' })
            }
        })

    }

    /**
     * The first call builds the dialog, which holds the inflated view; later calls show it again,
     * with the buttons of the first call. The same listener serves both buttons, so it must tell
     * them apart by the button argument.
     */
    fun showDialog(onClickListener: DialogInterface.OnClickListener) {
        if (null != mBuilder) mBuilder!!.setPositiveButton(R.string.confirm, onClickListener)
        if (null != mBuilder) mBuilder!!.setNegativeButton(R.string.cancel, onClickListener)
        if (null == mDialog) mDialog = mBuilder?.create()
        if (null != mDialog) mDialog!!.show()
    }


    /**
     * Handles taps on the three presets only: the tapped one gets the checked start drawable, the
     * other two and select_iv get unchecked, and its trimmed text becomes mReason. Any other view
     * id leaves everything unchanged.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (null != id && id == R.id.tv_reason_1) {
            mReason = tv_reason_1?.text.toString().trim()
            if (null != tv_reason_1) {
                // The relative variant puts the icon on the start side, so it follows
                // right-to-left layouts; zeros mean no drawable on the other sides.
                tv_reason_1!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_select, 0, 0, 0)
            }
            if (null != tv_reason_2) {
                tv_reason_2!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_unselect, 0, 0, 0)
            }
            if (null != tv_reason_3) {
                tv_reason_3!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_unselect, 0, 0, 0)
            }
            if (null != select_iv) select_iv!!.setImageResource(R.drawable.ic_checkbox_unselect)
        } else if (null != id && id == R.id.tv_reason_2) {
            mReason = tv_reason_2?.text.toString().trim()
            if (null != tv_reason_1) {
                tv_reason_1!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_unselect, 0, 0, 0)
            }
            if (null != tv_reason_2) {
                tv_reason_2!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_select, 0, 0, 0)
            }
            if (null != tv_reason_3) {
                tv_reason_3!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_unselect, 0, 0, 0)
            }
            if (null != select_iv) select_iv!!.setImageResource(R.drawable.ic_checkbox_unselect)
        } else if (null != id && id == R.id.tv_reason_3) {
            mReason = tv_reason_3?.text.toString().trim()
            if (null != tv_reason_1) {
                tv_reason_1!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_unselect, 0, 0, 0)
            }
            if (null != tv_reason_2) {
                tv_reason_2!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_unselect, 0, 0, 0)
            }
            if (null != tv_reason_3) {
                tv_reason_3!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_select, 0, 0, 0)
            }
            if (null != select_iv) select_iv!!.setImageResource(R.drawable.ic_checkbox_unselect)
        }
    }


    fun dismiss() {
        // mDialog exists only after the first showDialog, so earlier calls do nothing.
        if (null != mDialog) mDialog!!.dismiss()
    }

    /**
     * Returns whatever was chosen last, preset or typed, with no check for an empty value.
     */
    fun getCloseReason(): String {
        return mReason
    }
}
