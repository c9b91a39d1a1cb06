/*
 * Dismisses the wrapped dialog on any click, without reading the clicked view.
 */
package com.renralin.toyotabooking.TransBooking

import android.app.Dialog
import android.view.View

class ConfirmTransDialogListener (private val dialog: Dialog) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        dialog.dismiss()
    }
}
