/*
 * Dismisses the wrapped AlertDialog on click, so a null view is harmless.
 */
package com.renralin.toyotabooking.TransBooking

import android.app.AlertDialog
import android.view.View

class SetListSeriesCarListener5 (private val alertDialog: AlertDialog) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        alertDialog.dismiss()
    }
}
