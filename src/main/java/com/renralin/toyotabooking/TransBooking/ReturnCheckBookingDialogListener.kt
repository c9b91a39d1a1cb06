/*
 * Dismisses the held dialog on click; the clicked view is never read.
 */
package com.renralin.toyotabooking.TransBooking

import android.app.Dialog
import android.view.View

class ReturnCheckBookingDialogListener (private val dialog: Dialog) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        dialog.dismiss()
    }
}
