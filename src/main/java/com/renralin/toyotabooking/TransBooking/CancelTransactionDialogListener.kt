/*
 * Closes the held dialog whenever the view it is attached to is clicked.
 */
package com.renralin.toyotabooking.TransBooking

import android.app.Dialog
import android.view.View

class CancelTransactionDialogListener (private val dialog: Dialog) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        dialog.dismiss()
    }
}
