/*
 * Dismisses the wrapped AlertDialog on click; the view parameter may be null.
 */
package com.renralin.toyotabooking.TransBooking

import android.app.AlertDialog
import android.view.View

class SetListSeriesCarListener1 (private val alertDialog: AlertDialog) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        alertDialog.dismiss()
    }
}
