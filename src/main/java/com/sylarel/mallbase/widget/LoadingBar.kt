/*
 * Shows and hides one progress dialog that is stored in a companion field and shared by every
 * caller. showLoading reuses the stored dialog unless there is none or its Activity is destroyed;
 * in either case it builds a new one from the given context. dismissDialog and the cancel listener
 * both clear the field, so the next call builds a fresh dialog.
 */
package com.sylarel.mallbase.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.widget.TextView

import com.sylarel.mallbase.R

/**
 * Holds at most one shared dialog for the whole process; the companion field outlives any single
 * Activity, so a dialog whose Activity is destroyed is neither shown nor dismissed again.
 */
class LoadingBar private constructor() {
    companion object {
        private var dialog: Dialog? = null
        fun getDialog(): Dialog? {
            return LoadingBar.dialog
        }

        fun setDialog(dialog: Dialog?) {
            LoadingBar.dialog = dialog
        }

        /**
         * Unwraps the dialog's context by one ContextWrapper level to reach an Activity. This is
         * false when there is no dialog or when the base context is not an Activity.
         */
        private fun ownerDestroyed(): Boolean =
            ((dialog?.context as? ContextWrapper)?.baseContext as? Activity)?.isDestroyed == true

        /**
         * show progress dialog
         *
         * @param text，非空就显示text，否则显示textInt
         */
        fun showLoading(context: Context, text: String, textInt: Int, cancelAble: Boolean) {
            // tvNotice is set only when a new dialog is built. On a reused dialog neither text nor
            // textInt is applied, and the old message stays.
            var tvNotice: TextView? = null
            if (getDialog() == null || ownerDestroyed()) {
                LoadingBar.setDialog(Dialog(context, R.style.MyDialogStyle))
                val v = LayoutInflater.from(context).inflate(R.layout.layout_common_progressbar, null)
                tvNotice = v.findViewById<TextView>(R.id.tv_pb_notice)
                dialog?.setContentView(v)
            }
            if (text.isBlank()) {
                // A blank text with a textInt of 0 leaves the layout's default notice.
                if (textInt != 0 && tvNotice != null) {
                    tvNotice.setText(textInt)
                }
            } else {
                tvNotice?.text = text
            }
            dialog?.setCancelable(cancelAble)
            // Clearing the field on cancel makes the next showLoading build a new dialog.
            dialog?.setOnCancelListener {
                if (dialog != null) {
                    dialog?.dismiss()
                    dialog = null
                }
            }

            dialog?.window?.setDimAmount(0f)
            dialog?.show()
        }

        fun dismissDialog() {
            if (LoadingBar.getDialog() != null) {
                // A dialog that exists but is not showing stays in the field and is reused by the
                // next showLoading.
                if (dialog!!.isShowing) {
                    // When the owner is destroyed, dismiss is skipped but the field is still
                    // cleared.
                    if (!ownerDestroyed()) dialog?.dismiss()
                    LoadingBar.setDialog(null)
                }
            }
        }
    }
}
