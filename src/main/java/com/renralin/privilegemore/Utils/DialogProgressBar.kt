/*
 * Wraps a loading dialog built from dialog_load_data that the caller shows and dismisses
 * explicitly.
 */
package com.renralin.privilegemore.Utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window

import com.renralin.privilegemore.R

class DialogProgressBar(context: Context) {
    private val dialog: Dialog

    init {
        dialog = Dialog(context)
        setUpDialog()
    }


    /**
     * Neither back nor an outside touch closes it, so callers must call dismiss. The transparent
     * window background leaves only the layout visible.
     */
    private fun setUpDialog() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_load_data)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.getWindow()
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
