/*
 * Shows an error message dialog as soon as it is constructed. It has no title and a transparent
 * window, so only dialog_alert_error's own layout shows.
 */
package com.renralin.privilegemore.Utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import com.renralin.privilegemore.R

class DialogError(context: Context, message: String) {
    private val dialog: Dialog = Dialog(context)

    init {
        setUpDialog(message)
    }

    /**
     * The message goes into textView_message, and tapping rela_alert or outside the dialog closes
     * it. show runs here, so callers need keep no reference.
     */
    protected fun setUpDialog(message: String) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_alert_error)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val text = dialog.findViewById<View>(R.id.textView_message) as TextView
        val rela = dialog.findViewById<View>(R.id.rela_alert) as RelativeLayout
        text.text = message
        rela.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
